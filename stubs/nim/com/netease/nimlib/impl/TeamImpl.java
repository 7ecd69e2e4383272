// Stand-in for the NetEase IM SDK: a stored team.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamImpl implements Team {

    public String id;
    public String name;
    public String icon;
    public String announcement;
    public String extension;
    public String creator;
    public long createTime;
    public VerifyTypeEnum verifyType = VerifyTypeEnum.Apply;
    public TeamUpdateModeEnum updateMode = TeamUpdateModeEnum.Manager;
    /** filled when handed out, for the signed-in account */
    public int memberCount;
    public TeamMessageNotifyTypeEnum notifyType = TeamMessageNotifyTypeEnum.All;
    public boolean myTeam;
    /** dismissed by its owner: kept, with no members, and no longer found or joined */
    public boolean dismissed;

    /** A copy as account sees it. */
    public TeamImpl view(String account) {
        TeamImpl view = new TeamImpl();
        view.id = id;
        view.name = name;
        view.icon = icon;
        view.announcement = announcement;
        view.extension = extension;
        view.creator = creator;
        view.createTime = createTime;
        view.verifyType = verifyType;
        view.updateMode = updateMode;
        view.memberCount = TeamData.memberAccounts(id).size();
        TeamMemberImpl member = TeamData.member(id, account);
        view.myTeam = member != null && member.inTeam;
        view.notifyType = member != null ? member.notifyType : TeamMessageNotifyTypeEnum.All;
        return view;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getAnnouncement() {
        return announcement;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int getMemberCount() {
        return memberCount;
    }

    @Override
    public VerifyTypeEnum getVerifyType() {
        return verifyType;
    }

    @Override
    public TeamUpdateModeEnum getTeamUpdateMode() {
        return updateMode;
    }

    @Override
    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return notifyType;
    }

    @Override
    public boolean isMyTeam() {
        return myTeam;
    }
}
