// Stand-in for the NetEase IM SDK: a stored team membership.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;

public class TeamMemberImpl implements TeamMember {

    public String tid;
    public String account;
    public TeamMemberType type = TeamMemberType.Normal;
    public String teamNick;
    public long joinTime;
    public boolean inTeam = true;
    public TeamMessageNotifyTypeEnum notifyType = TeamMessageNotifyTypeEnum.All;

    public TeamMemberImpl(String tid, String account) {
        this.tid = tid;
        this.account = account;
        this.joinTime = System.currentTimeMillis();
    }

    public TeamMemberImpl copy() {
        TeamMemberImpl copy = new TeamMemberImpl(tid, account);
        copy.type = type;
        copy.teamNick = teamNick;
        copy.joinTime = joinTime;
        copy.inTeam = inTeam;
        copy.notifyType = notifyType;
        return copy;
    }

    @Override
    public String getTid() {
        return tid;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public TeamMemberType getType() {
        return type;
    }

    @Override
    public String getTeamNick() {
        return teamNick;
    }

    @Override
    public long getJoinTime() {
        return joinTime;
    }

    @Override
    public boolean isInTeam() {
        return inTeam;
    }
}
