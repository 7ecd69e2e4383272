package com.valsavik.businessfastcircle.event;

/**
 * @description 申请群回调
 */

public class UpdateApplyTeamEvent {
}
