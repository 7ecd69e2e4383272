// Stand-in for the NetEase IM UI kit: teams and their members, read from the IM SDK (the blocking
// calls read what is stored; the fetch calls answer on the main thread).
package com.netease.nim.uikit.api.model.team;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class TeamProvider {
    private static final int CODE_SUCCESS = 200;
    /** 请求出了异常 */
    private static final int CODE_EXCEPTION = 1000;

    public Team getTeamById(String tid) {
        return NIMClient.getService(TeamService.class).queryTeamBlock(tid);
    }

    public List<Team> getAllTeams() {
        return NIMClient.getService(TeamService.class).queryTeamListBlock();
    }

    public List<TeamMember> getTeamMemberList(String tid) {
        return NIMClient.getService(TeamService.class).queryMemberListBlock(tid);
    }

    public TeamMember getTeamMember(String tid, String account) {
        List<TeamMember> members = getTeamMemberList(tid);
        if (members != null && account != null) {
            for (TeamMember member : members) {
                if (account.equals(member.getAccount())) {
                    return member;
                }
            }
        }
        return null;
    }

    public void fetchTeamById(String tid, SimpleCallback<Team> callback) {
        NIMClient.getService(TeamService.class).searchTeam(tid).setCallback(new Forward<Team>(callback));
    }

    public void fetchTeamMemberList(String tid, SimpleCallback<List<TeamMember>> callback) {
        NIMClient.getService(TeamService.class).queryMemberList(tid).setCallback(new Forward<List<TeamMember>>(callback));
    }

    private static class Forward<T> implements RequestCallback<T> {
        private final SimpleCallback<T> mCallback;

        Forward(SimpleCallback<T> callback) {
            mCallback = callback;
        }

        @Override
        public void onSuccess(T result) {
            mCallback.onResult(true, result, CODE_SUCCESS);
        }

        @Override
        public void onFailed(int code) {
            mCallback.onResult(false, null, code);
        }

        @Override
        public void onException(Throwable exception) {
            mCallback.onResult(false, null, CODE_EXCEPTION);
        }
    }
}
