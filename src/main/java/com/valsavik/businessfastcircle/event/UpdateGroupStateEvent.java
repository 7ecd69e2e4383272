package com.valsavik.businessfastcircle.event;

/**
 * @description 群的状态改变
 */

public class UpdateGroupStateEvent {
}
