package com.valsavik.businessfastcircle.event;

/**
 * @description 合伙人更新备注状态
 */

public class UpdateNoteEvent {
}
