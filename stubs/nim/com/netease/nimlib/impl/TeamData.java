// Stand-in for the NetEase IM SDK: the stored teams, their members (past members kept with inTeam false) and pending join applications.
package com.netease.nimlib.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TeamData {

    public static final Map<String, TeamImpl> TEAMS = new LinkedHashMap<>();
    public static final Map<String, Map<String, TeamMemberImpl>> MEMBERS = new HashMap<>();
    public static final Map<String, Set<String>> APPLICATIONS = new HashMap<>();

    private TeamData() {
    }

    public static TeamMemberImpl member(String tid, String account) {
        Map<String, TeamMemberImpl> members = MEMBERS.get(tid);
        return members == null || account == null ? null : members.get(account);
    }

    public static boolean isMember(String tid, String account) {
        TeamMemberImpl member = member(tid, account);
        return member != null && member.inTeam;
    }

    /** The accounts now in the team, in joining order. */
    public static List<String> memberAccounts(String tid) {
        List<String> accounts = new ArrayList<>();
        Map<String, TeamMemberImpl> members = MEMBERS.get(tid);
        if (members != null) {
            for (TeamMemberImpl member : members.values()) {
                if (member.inTeam) {
                    accounts.add(member.account);
                }
            }
        }
        return accounts;
    }

    public static Set<String> applications(String tid) {
        Set<String> set = APPLICATIONS.get(tid);
        if (set == null) {
            set = new LinkedHashSet<>();
            APPLICATIONS.put(tid, set);
        }
        return set;
    }
}
