// Stand-in for the NetEase IM SDK: teams and their members, kept in memory; changes are told to the
// team observers when they concern the signed-in account.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.impl.CallFuture;
import com.netease.nimlib.impl.Nim;
import com.netease.nimlib.impl.TeamData;
import com.netease.nimlib.impl.TeamImpl;
import com.netease.nimlib.impl.TeamMemberImpl;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamService {

    /** codes the app tells apart */
    private static final int NO_PERMISSION = 802;
    private static final int NO_TEAM = 803;
    private static final int APPLIED = 808;
    private static final int ALREADY_IN = 809;

    private long mNextId = 100000L;

    TeamService() {
    }

    /** A team owned by the signed-in account, with fields (Name, ...) and these members. */
    public synchronized InvocationFuture<Team> createTeam(Map<TeamFieldEnum, Serializable> fields, List<String> members) {
        String me = Nim.sAccount;
        if (me == null) {
            return CallFuture.failure(1000);
        }
        TeamImpl team = new TeamImpl();
        team.id = String.valueOf(mNextId++);
        team.creator = me;
        team.createTime = System.currentTimeMillis();
        TeamData.TEAMS.put(team.id, team);
        TeamData.MEMBERS.put(team.id, new LinkedHashMap<String, TeamMemberImpl>());
        if (fields != null) {
            for (Map.Entry<TeamFieldEnum, Serializable> field : fields.entrySet()) {
                setField(team, field.getKey(), field.getValue());
            }
        }
        join(team.id, me).type = TeamMemberType.Owner;
        for (String account : members) {
            join(team.id, account);
        }
        teamChanged(team.id);
        return CallFuture.success(view(team.id));
    }

    // ---------------------------------------------------------------- queries

    /** The teams the signed-in account is in. */
    public synchronized List<Team> queryTeamListBlock() {
        List<Team> teams = new ArrayList<>();
        for (TeamImpl team : TeamData.TEAMS.values()) {
            if (TeamData.isMember(team.id, Nim.sAccount)) {
                teams.add(team.view(Nim.sAccount));
            }
        }
        return teams;
    }

    /** The team, or null when there is none with this id. */
    public synchronized Team queryTeamBlock(String tid) {
        return view(tid);
    }

    /** Any team by id, member or not (as when joining by its id or QR code); not a dismissed one. */
    public synchronized InvocationFuture<Team> searchTeam(String tid) {
        TeamImpl team = TeamData.TEAMS.get(tid);
        return team == null || team.dismissed ? CallFuture.<Team>failure(NO_TEAM) : CallFuture.success(view(tid));
    }

    public synchronized InvocationFuture<List<TeamMember>> queryMemberList(String tid) {
        if (!TeamData.TEAMS.containsKey(tid)) {
            return CallFuture.failure(NO_TEAM);
        }
        return CallFuture.success(queryMemberListBlock(tid));
    }

    /** The team's present members. */
    public synchronized List<TeamMember> queryMemberListBlock(String tid) {
        List<TeamMember> members = new ArrayList<>();
        for (String account : TeamData.memberAccounts(tid)) {
            members.add(TeamData.member(tid, account).copy());
        }
        return members;
    }

    /** The account's membership, also after it left (isInTeam false); 404 when it never joined. */
    public synchronized InvocationFuture<TeamMember> queryTeamMember(String tid, String account) {
        TeamMemberImpl member = TeamData.member(tid, account);
        return member == null ? CallFuture.<TeamMember>failure(404) : CallFuture.success((TeamMember) member.copy());
    }

    // ---------------------------------------------------------------- members

    /** Adds the accounts; answers the accounts that were already in. */
    public synchronized InvocationFuture<List<String>> addMembers(String tid, List<String> accounts) {
        if (!TeamData.TEAMS.containsKey(tid)) {
            return CallFuture.failure(NO_TEAM);
        }
        if (!TeamData.isMember(tid, Nim.sAccount)) {
            return CallFuture.failure(NO_PERMISSION);
        }
        List<String> already = new ArrayList<>();
        List<TeamMember> added = new ArrayList<>();
        for (String account : accounts) {
            if (TeamData.isMember(tid, account)) {
                already.add(account);
            } else {
                added.add(join(tid, account).copy());
                TeamData.applications(tid).remove(account);
            }
        }
        membersChanged(tid, added);
        return CallFuture.success(already);
    }

    /** addMembers with an invitation text and the app's own data about the invitation. */
    public InvocationFuture<List<String>> addMembersEx(String tid, List<String> accounts, String msg, String customInfo) {
        return addMembers(tid, accounts);
    }

    /** Owner and managers only; the owner can't be removed. */
    public synchronized InvocationFuture<Void> removeMembers(String tid, List<String> accounts) {
        if (!TeamData.TEAMS.containsKey(tid)) {
            return CallFuture.failure(NO_TEAM);
        }
        if (!isManager(tid, Nim.sAccount)) {
            return CallFuture.failure(NO_PERMISSION);
        }
        for (String account : accounts) {
            TeamMemberImpl member = TeamData.member(tid, account);
            if (member != null && member.type == TeamMemberType.Owner) {
                return CallFuture.failure(NO_PERMISSION);
            }
        }
        List<TeamMember> removed = new ArrayList<>();
        for (String account : accounts) {
            TeamMemberImpl member = TeamData.member(tid, account);
            if (member != null && member.inTeam) {
                member.inTeam = false;
                removed.add(member.copy());
            }
        }
        if (!removed.isEmpty() && Nim.sAccount != null) {
            TeamServiceObserver.MEMBER_REMOVE.fire(removed);
            teamChanged(tid);
        }
        return CallFuture.success(null);
    }

    /**
     * Joins at once a team anyone may join; for a team that approves its members, files an
     * application (808) that passApply or rejectApply settles; a private team refuses (802).
     */
    public synchronized InvocationFuture<Team> applyJoinTeam(String tid, String postscript) {
        TeamImpl team = TeamData.TEAMS.get(tid);
        String me = Nim.sAccount;
        if (team == null || team.dismissed) {
            return CallFuture.failure(NO_TEAM);
        }
        if (me == null) {
            return CallFuture.failure(1000);
        }
        if (TeamData.isMember(tid, me)) {
            return CallFuture.failure(ALREADY_IN);
        }
        if (team.verifyType == VerifyTypeEnum.Private) {
            return CallFuture.failure(NO_PERMISSION);
        }
        if (team.verifyType == VerifyTypeEnum.Apply) {
            TeamData.applications(tid).add(me);
            return CallFuture.failure(APPLIED);
        }
        List<TeamMember> added = new ArrayList<>();
        added.add(join(tid, me).copy());
        membersChanged(tid, added);
        return CallFuture.success(view(tid));
    }

    /** A manager lets an applicant in. */
    public synchronized InvocationFuture<Void> passApply(String tid, String account) {
        if (!isManager(tid, Nim.sAccount)) {
            return CallFuture.failure(NO_PERMISSION);
        }
        if (!TeamData.applications(tid).remove(account)) {
            return CallFuture.failure(404);
        }
        List<TeamMember> added = new ArrayList<>();
        added.add(join(tid, account).copy());
        membersChanged(tid, added);
        return CallFuture.success(null);
    }

    /** A manager turns an applicant down. */
    public synchronized InvocationFuture<Void> rejectApply(String tid, String account, String reason) {
        if (!isManager(tid, Nim.sAccount)) {
            return CallFuture.failure(NO_PERMISSION);
        }
        return TeamData.applications(tid).remove(account) ? CallFuture.<Void>success(null) : CallFuture.<Void>failure(404);
    }

    /** The owner hands the team to another member, and leaves it too when quit is set. */
    public synchronized InvocationFuture<List<TeamMember>> transferTeam(String tid, String account, boolean quit) {
        TeamMemberImpl owner = TeamData.member(tid, Nim.sAccount);
        TeamMemberImpl next = TeamData.member(tid, account);
        if (!TeamData.TEAMS.containsKey(tid)) {
            return CallFuture.failure(NO_TEAM);
        }
        if (owner == null || owner.type != TeamMemberType.Owner || next == null || !next.inTeam || next == owner) {
            return CallFuture.failure(NO_PERMISSION);
        }
        owner.type = TeamMemberType.Normal;
        next.type = TeamMemberType.Owner;
        TeamData.TEAMS.get(tid).creator = account;
        if (quit) {
            owner.inTeam = false;
        }
        List<TeamMember> changed = new ArrayList<>();
        changed.add(owner.copy());
        changed.add(next.copy());
        TeamServiceObserver.MEMBER_UPDATE.fire(changed);
        teamChanged(tid);
        return CallFuture.success(changed);
    }

    /** The owner can't quit before handing the team over. */
    public synchronized InvocationFuture<Void> quitTeam(String tid) {
        TeamMemberImpl member = TeamData.member(tid, Nim.sAccount);
        if (member == null || !member.inTeam) {
            return CallFuture.failure(NO_PERMISSION);
        }
        if (member.type == TeamMemberType.Owner) {
            return CallFuture.failure(NO_PERMISSION);
        }
        member.inTeam = false;
        TeamServiceObserver.TEAM_REMOVE.fire(view(tid));
        return CallFuture.success(null);
    }

    /**
     * The owner ends the team for everyone. As the SDK does, the team stays known (queryTeamBlock; the conversation
     * lists of its members still show it), no longer anyone's (isMyTeam false), and can't be found or joined.
     */
    public synchronized InvocationFuture<Void> dismissTeam(String tid) {
        TeamMemberImpl member = TeamData.member(tid, Nim.sAccount);
        if (member == null || member.type != TeamMemberType.Owner || !member.inTeam) {
            return CallFuture.failure(NO_PERMISSION);
        }
        TeamData.TEAMS.get(tid).dismissed = true;
        for (TeamMemberImpl m : TeamData.MEMBERS.get(tid).values()) {
            m.inTeam = false;
        }
        TeamData.APPLICATIONS.remove(tid);
        TeamServiceObserver.TEAM_REMOVE.fire(view(tid));
        return CallFuture.success(null);
    }

    // ---------------------------------------------------------------- data and settings

    /** Name and announcement: managers, or everyone when the update mode is All; the rest: managers. */
    public synchronized InvocationFuture<Void> updateTeam(String tid, TeamFieldEnum field, Serializable value) {
        TeamImpl team = TeamData.TEAMS.get(tid);
        if (team == null) {
            return CallFuture.failure(NO_TEAM);
        }
        boolean everyone = team.updateMode == TeamUpdateModeEnum.All
                && (field == TeamFieldEnum.Name || field == TeamFieldEnum.Announcement);
        if (!isManager(tid, Nim.sAccount) && !(everyone && TeamData.isMember(tid, Nim.sAccount))) {
            return CallFuture.failure(NO_PERMISSION);
        }
        setField(team, field, value);
        teamChanged(tid);
        return CallFuture.success(null);
    }

    public synchronized InvocationFuture<Void> updateMyTeamNick(String tid, String nick) {
        TeamMemberImpl member = TeamData.member(tid, Nim.sAccount);
        if (member == null || !member.inTeam) {
            return CallFuture.failure(NO_PERMISSION);
        }
        member.teamNick = nick;
        List<TeamMember> changed = new ArrayList<>();
        changed.add(member.copy());
        TeamServiceObserver.MEMBER_UPDATE.fire(changed);
        return CallFuture.success(null);
    }

    /** The signed-in account's notify setting for the team. */
    public synchronized InvocationFuture<Void> muteTeam(String tid, TeamMessageNotifyTypeEnum notifyType) {
        TeamMemberImpl member = TeamData.member(tid, Nim.sAccount);
        if (member == null || !member.inTeam) {
            return CallFuture.failure(NO_PERMISSION);
        }
        member.notifyType = notifyType;
        teamChanged(tid);
        return CallFuture.success(null);
    }

    /** Tells observeTeamMessageReceipt how many members have read these messages. */
    public void refreshTeamMessageReceipt(List<IMMessage> messages) {
        NIMClient.getService(MsgService.class).refreshTeamMessageReceipt(messages);
    }

    // ---------------------------------------------------------------- helpers

    private static void setField(TeamImpl team, TeamFieldEnum field, Serializable value) {
        switch (field) {
            case Name:
                team.name = (String) value;
                break;
            case Announcement:
                team.announcement = (String) value;
                break;
            case VerifyType:
                team.verifyType = (VerifyTypeEnum) value;
                break;
            case TeamUpdateMode:
                team.updateMode = (TeamUpdateModeEnum) value;
                break;
            default:
                break;
        }
    }

    private static TeamMemberImpl join(String tid, String account) {
        TeamMemberImpl member = new TeamMemberImpl(tid, account);
        TeamData.MEMBERS.get(tid).put(account, member);
        return member;
    }

    private static boolean isManager(String tid, String account) {
        TeamMemberImpl member = TeamData.member(tid, account);
        return member != null && member.inTeam
                && (member.type == TeamMemberType.Owner || member.type == TeamMemberType.Manager);
    }

    private static Team view(String tid) {
        TeamImpl team = TeamData.TEAMS.get(tid);
        return team == null ? null : team.view(Nim.sAccount);
    }

    private static void membersChanged(String tid, List<TeamMember> changed) {
        if (!changed.isEmpty()) {
            TeamServiceObserver.MEMBER_UPDATE.fire(changed);
            teamChanged(tid);
        }
    }

    private static void teamChanged(String tid) {
        List<Team> teams = new ArrayList<>();
        teams.add(view(tid));
        TeamServiceObserver.TEAM_UPDATE.fire(teams);
    }
}
