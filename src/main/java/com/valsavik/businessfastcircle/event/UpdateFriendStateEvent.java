package com.valsavik.businessfastcircle.event;

/**
 * @description 更新好友状态
 */

public class UpdateFriendStateEvent {
}
