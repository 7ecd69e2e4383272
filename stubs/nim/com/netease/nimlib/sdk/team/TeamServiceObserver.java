// Stand-in for the NetEase IM SDK: events when teams or their members change.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.impl.ObserverList;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class TeamServiceObserver {

    static final ObserverList<List<Team>> TEAM_UPDATE = new ObserverList<>();
    static final ObserverList<Team> TEAM_REMOVE = new ObserverList<>();
    static final ObserverList<List<TeamMember>> MEMBER_UPDATE = new ObserverList<>();
    static final ObserverList<List<TeamMember>> MEMBER_REMOVE = new ObserverList<>();

    TeamServiceObserver() {
    }

    /** a team's data or member count changed */
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        TEAM_UPDATE.register(observer, register);
    }

    /** a team was dismissed, or the signed-in account left it */
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        TEAM_REMOVE.register(observer, register);
    }

    /** members joined or their role, nickname or setting changed */
    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        MEMBER_UPDATE.register(observer, register);
    }

    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
        MEMBER_REMOVE.register(observer, register);
    }
}
