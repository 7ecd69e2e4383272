package com.valsavik.businessfastcircle.event;

/**
 * @description 更新购物车状态，删除，加减
 */

public class UpdateShopCartEvent {
}
