package com.valsavik.businessfastcircle.event;

/**
 * @description 成员信息变化回调
 */

public class UpdateTeamMemberEvent {
}
