// Stand-in for the NetEase IM SDK: whether a member is told of the team's new messages.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMessageNotifyTypeEnum {
    All,
    Manager,
    Mute
}
