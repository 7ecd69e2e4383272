package com.valsavik.businessfastcircle.event;

/**
 * @description 退款状态变化
 */

public class UpdateRefundEvent {
}
