package com.valsavik.businessfastcircle.event;

/**
 * @description 看过， 标记备注
 */

public class FinishWatchNoteEvent {
}
