package com.valsavik.businessfastcircle.event;

/**
 * @description 更新订单详情状态
 */

public class UpdateOrderDetailEvent {
}
