// Stand-in for the NetEase IM SDK: one account's membership of a team.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

public interface TeamMember {

    String getTid();

    String getAccount();

    TeamMemberType getType();

    /** the member's nickname within this team */
    String getTeamNick();

    long getJoinTime();

    /** false once the member has left or been removed */
    boolean isInTeam();
}
