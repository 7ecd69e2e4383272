package com.valsavik.businessfastcircle.global.constant;

/**
 * 商品常量
 */
public class ProductConstant {
    // 隐藏的价格
    public static final double HIDDEN_PRICE = -2;
}
