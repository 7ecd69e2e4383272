// Stand-in for the NetEase IM SDK: who may change a team's data: managers only, or everyone.
package com.netease.nimlib.sdk.team.constant;

public enum TeamUpdateModeEnum {
    Manager,
    All
}
