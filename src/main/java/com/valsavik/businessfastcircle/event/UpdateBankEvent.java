package com.valsavik.businessfastcircle.event;

/**
 * @description 银行卡更新
 */

public class UpdateBankEvent {
}
