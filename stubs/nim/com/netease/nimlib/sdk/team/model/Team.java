// Stand-in for the NetEase IM SDK: a team (group chat) as the signed-in account sees it.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

public interface Team {

    String getId();

    String getName();

    String getIcon();

    String getAnnouncement();

    String getExtension();

    String getCreator();

    long getCreateTime();

    int getMemberCount();

    VerifyTypeEnum getVerifyType();

    TeamUpdateModeEnum getTeamUpdateMode();

    /** the signed-in account's notify setting for this team */
    TeamMessageNotifyTypeEnum getMessageNotifyType();

    /** whether the signed-in account is a member */
    boolean isMyTeam();
}
