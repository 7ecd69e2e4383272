package com.valsavik.businessfastcircle.event;

/**
 * @description 收藏变化回调
 */

public class UpdateCollectEvent {
}
