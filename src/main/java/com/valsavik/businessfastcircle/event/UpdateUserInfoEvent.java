package com.valsavik.businessfastcircle.event;

/**
 * @description 我的个人页面更新
 */

public class UpdateUserInfoEvent {
}
