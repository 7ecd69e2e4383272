// Stand-in for the NetEase IM SDK: how an account gets into a team: freely, after approval, or only when invited.
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    Free,
    Apply,
    Private
}
