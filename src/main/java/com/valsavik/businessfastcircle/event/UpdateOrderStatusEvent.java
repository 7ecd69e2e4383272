package com.valsavik.businessfastcircle.event;

/**
 * @description 更新订单状态
 */
public class UpdateOrderStatusEvent {
}
