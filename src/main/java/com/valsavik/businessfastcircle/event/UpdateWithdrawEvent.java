package com.valsavik.businessfastcircle.event;

/**
 * @description 提现更新
 */
public class UpdateWithdrawEvent {
}
