package com.valsavik.businessfastcircle.event;

/**
 * 系统通知 回调
 */

public class UpdateSystemNoticeEvent {
}
