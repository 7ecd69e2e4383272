package com.valsavik.businessfastcircle.event;

/**
 * @description 钱包更新
 */

public class UpdateWalletEvent {
}
