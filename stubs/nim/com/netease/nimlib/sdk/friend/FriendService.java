// Stand-in for the NetEase IM SDK: each account's blacklist and the accounts it muted.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.impl.CallFuture;
import com.netease.nimlib.impl.Nim;
import com.netease.nimlib.sdk.InvocationFuture;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FriendService {

    /** account → accounts it blacklisted */
    private static final Map<String, Set<String>> sBlacklists = new HashMap<>();
    /** account → accounts whose messages it is not told of */
    private static final Map<String, Set<String>> sMuted = new HashMap<>();

    FriendService() {
    }

    /** Whether owner blacklisted account, so that account's messages to owner are refused. */
    public static synchronized boolean isBlacklisted(String owner, String account) {
        return set(sBlacklists, owner).contains(account);
    }

    /** The accounts owner blacklisted, as the app's back end hands them over (TokenRegistry.updateBlacklist). */
    public static synchronized void setBlacklist(String owner, Collection<String> accounts) {
        set(sBlacklists, owner).clear();
        set(sBlacklists, owner).addAll(accounts);
    }

    public synchronized boolean isInBlackList(String account) {
        return set(sBlacklists, Nim.sAccount).contains(account);
    }

    public synchronized InvocationFuture<Void> addToBlackList(String account) {
        if (Nim.sAccount == null) {
            return CallFuture.failure(1000);
        }
        set(sBlacklists, Nim.sAccount).add(account);
        return CallFuture.success(null);
    }

    public synchronized InvocationFuture<Void> removeFromBlackList(String account) {
        if (Nim.sAccount == null) {
            return CallFuture.failure(1000);
        }
        set(sBlacklists, Nim.sAccount).remove(account);
        return CallFuture.success(null);
    }

    public synchronized boolean isNeedMessageNotify(String account) {
        return !set(sMuted, Nim.sAccount).contains(account);
    }

    public synchronized InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        if (Nim.sAccount == null) {
            return CallFuture.failure(1000);
        }
        if (notify) {
            set(sMuted, Nim.sAccount).remove(account);
        } else {
            set(sMuted, Nim.sAccount).add(account);
        }
        return CallFuture.success(null);
    }

    private static Set<String> set(Map<String, Set<String>> map, String owner) {
        Set<String> set = map.get(owner);
        if (set == null) {
            set = new HashSet<>();
            if (owner != null) {
                map.put(owner, set);
            }
        }
        return set;
    }
}
