// Stand-in for the NetEase IM SDK: the team data TeamService.updateTeam changes.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name,
    Announcement,
    VerifyType,
    TeamUpdateMode
}
