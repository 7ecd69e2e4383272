// Stand-in for the app's HTTP back end: business centre list, friends (search, requests, remarks, star, blacklist,
// delete) and contact groups.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ContactApi extends Api {
    private static final String[] SYSTEM_GROUPS = {"供货商", "经销商", "零售客户", "企业内部人员"};

    @Override
    void routes(Map<String, Handler> r) {
        r.put("chat/getAllMerchant.do", q -> {
            String me = q.s("userId");
            List<JSONObject> shops = new ArrayList<>();
            for (String id : friendIds(me)) {
                if ("2".equals(user(id).getString("type"))) {
                    shops.add(user(id));
                }
            }
            boolean shop = "2".equals(user(me).getString("type"));
            return obj("userFriend", shop ? merchant(user(me), me) : null,
                    "userFriendList", merchants(q.page(shops, 10), me));
        });
        r.put("chat/getMerchantBySearch.do", q -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : mStore.filter(mStore.users, "type", "2")) {
                if ((u.getString("name") + "," + u.getString("merchantName")).contains(q.s("content"))) {
                    found.add(u);
                }
            }
            return obj("resultList", merchants(found, q.s("userId")));
        });
        r.put("chat/getUserFriendInfo.do", this::friendInfo);
        r.put("chat/setUserFriend.do", q -> {
            if (q.sent("laheiflag") && !q.has("laheiflag")) {
                // chat settings' blacklist switch: friendId is the current user, userId the partner, and the app
                // reads code 1 as success
                friend(q.s("friendId"), q.s("userId")).put("laheiflag", "1");
                shareImBlacklist(q.s("friendId"));
                return new Coded(1);
            }
            JSONObject f = friend(q.s("userId"), q.s("friendId"));
            for (String key : new String[]{"laheiflag", "starflag", "remark", "remarkPhone"}) {
                if (q.has(key)) {
                    f.put(key, q.s(key));
                }
            }
            shareImBlacklist(q.s("userId"));
            return null;
        });
        r.put("chat/delUserFriend.do", q -> {
            friend(q.s("userId"), q.s("friendId"));
            mStore.friends.removeIf(f -> pair(f, q.s("userId"), q.s("friendId")) || pair(f, q.s("friendId"), q.s("userId")));
            shareImBlacklist(q.s("userId"));
            shareImBlacklist(q.s("friendId"));
            return null;
        });
        r.put("chat/getMyAllFriend.do", q -> {
            JSONArray star = new JSONArray();
            JSONArray all = new JSONArray();
            for (JSONObject f : mStore.filter(mStore.friends, "userId", q.s("userId"))) {
                JSONObject u = user(f.getString("friendId"));
                JSONObject o = pick(u, "id", "name", "headPic", "typeLevel", "type", "phone", "createTime");
                o.put("nickName", f.getString("remark").isEmpty() ? u.getString("name") : f.getString("remark"));
                all.add(o);
                if ("1".equals(f.getString("starflag"))) {
                    star.add(o);
                }
            }
            return obj("starFriendList", star, "allFriendList", all);
        });
        r.put("chat/getFriendBySearch.do", q -> {
            JSONArray found = new JSONArray();
            for (JSONObject f : mStore.filter(mStore.friends, "userId", q.s("userId"))) {
                JSONObject u = user(f.getString("friendId"));
                if ((u.getString("name") + "," + f.getString("remark") + "," + u.getString("phone")).contains(q.s("content"))) {
                    JSONObject o = pick(u, "id", "name", "headPic", "phone");
                    o.put("nickName", f.getString("remark").isEmpty() ? u.getString("name") : f.getString("remark"));
                    found.add(o);
                }
            }
            return obj("resultList", found);
        });
        r.put("chat/searchAllUser.do", q -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : mStore.users) {
                if (q.has("content") && (u.getString("id").equals(q.s("content")) || u.getString("phone").equals(q.s("content"))
                        || u.getString("name").contains(q.s("content")))) {
                    found.add(u);
                }
            }
            return obj("userList", people(found, q.s("userId")));
        });
        r.put("chat/searchNearByUser.do", q -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : mStore.users) {
                if (u.getString("city").equals(q.s("city")) && !q.s("city").isEmpty()) {
                    found.add(u);
                }
            }
            return obj("userList", people(found, q.s("userId")));
        });
        r.put("chat/getPhoneInfo2.do", q -> {
            JSONArray list = new JSONArray();
            for (Object c : JSON.parseArray(q.has("jsonString") ? q.s("jsonString") : "[]")) {
                JSONObject contact = (JSONObject) c;
                JSONObject u = mStore.find(mStore.users, "phone", contact.getString("phone"));
                // name: as the phone's address book has it (the list is sorted by it); nickName: the user's name in
                // the app (shown as "商务快圈：...")
                list.add(obj("id", u == null ? "" : u.getString("id"), "name", contact.getString("name"),
                        "headPic", u == null ? "" : u.getString("headPic"), "phone", contact.getString("phone"),
                        "status", u == null ? "4" : relation(q.s("userId"), u.getString("id")),
                        "nickName", u == null ? "" : u.getString("name")));
            }
            return obj("userTempList", list);
        });
        r.put("chat/saveFriendApplyRecord.do", q -> {
            String me = user(q.s("userId")).getString("id");
            String to = user(q.s("toUserId")).getString("id");
            if (me.equals(to)) {
                throw new Refuse("不能添加自己为好友");
            }
            if (friendIds(me).contains(to)) {
                throw new Refuse("你们已经是好友了");
            }
            mStore.applies.removeIf(a -> me.equals(a.getString("fromUserId")) && to.equals(a.getString("toUserId")));
            mStore.applies.add(0, obj("id", mStore.newId(), "fromUserId", me, "toUserId", to, "declared", q.s("declare"),
                    "remark", q.s("remark"), "groupId", q.s("groupId"), "groupType", q.s("groupType"), "status", "0",
                    "createTime", now()));
            push(to, 0);
            return null;
        });
        r.put("chat/getFriendApplyRecord.do", q -> {
            JSONArray list = new JSONArray();
            for (JSONObject a : q.page(mStore.filter(mStore.applies, "toUserId", q.s("userId")), 10)) {
                JSONObject from = user(a.getString("fromUserId"));
                JSONObject o = pick(a, "id", "fromUserId", "status", "declared");
                o.putAll(pick(from, "name", "headPic", "type"));
                o.put("remark", a.getString("remark"));
                list.add(o);
            }
            return obj("friendApplyList", list);
        });
        r.put("chat/agreeFriendApply.do", q -> {
            JSONObject a = mStore.find(mStore.applies, "id", q.s("id"));
            if (a == null || !q.s("userId").equals(a.getString("toUserId"))) {
                throw new Refuse("申请不存在");
            }
            if (!"0".equals(a.getString("status"))) {
                throw new Refuse("该申请已处理");
            }
            a.put("status", "1".equals(q.s("style")) ? "1" : "2");
            if ("1".equals(q.s("style"))) {
                addFriend(a.getString("fromUserId"), a.getString("toUserId"), a.getString("remark"), a.getString("groupId"));
                addFriend(a.getString("toUserId"), a.getString("fromUserId"), q.s("remark"), q.s("groupId"));
            }
            push(a.getString("toUserId"), 0);
            return null;
        });
        r.put("social/getMyBlacklist.do", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject f : mStore.filter(mStore.friends, "userId", q.s("userId"))) {
                if ("1".equals(f.getString("laheiflag"))) {
                    list.add(user(f.getString("friendId")));
                }
            }
            return obj("userFriendList", pickAll(list, "id", "headPic", "name"));
        });
        r.put("chat/getMyUserGroup.do", q -> {
            JSONArray list = new JSONArray();
            for (JSONObject g : groups(q.s("userId"))) {
                JSONObject o = pick(g, "id", "content", "type");
                o.put("count", members(q.s("userId"), g.getString("id")).size());
                list.add(o);
            }
            return obj("userGroupList", list);
        });
        r.put("chat/saveUserGroup.do", q -> {
            if (!q.has("content")) {
                throw new Refuse("请输入分组名称");
            }
            for (JSONObject g : groups(q.s("userId"))) {
                if (g.getString("content").equals(q.s("content"))) {
                    throw new Refuse("该分组已存在");
                }
            }
            mStore.userGroups.add(obj("id", mStore.newId(), "userId", q.s("userId"), "content", q.s("content"), "type", 1));
            return null;
        });
        r.put("chat/delUserGroup.do", q -> {
            JSONObject g = mine(mStore.userGroups, q.s("id"), q.s("userId"));
            if (g.getIntValue("type") == 0) {
                throw new Refuse("系统分组不能删除");
            }
            mStore.userGroups.remove(g);
            for (JSONObject f : members(q.s("userId"), q.s("id"))) {
                f.put("groupId", "");
            }
            return null;
        });
        r.put("chat/getUserListByGroupId.do", q -> obj("userList", groupUsers(q.s("userId"), q.s("groupId"))));
        r.put("chat/batchUpdUserFriend.do", q -> {
            mine(mStore.userGroups, q.s("groupId"), q.s("userId"));
            for (String id : split(q.s("friendIds"))) {
                JSONObject f = friend(q.s("userId"), id);
                if ("1".equals(q.s("type"))) {
                    f.put("groupId", q.s("groupId"));
                } else if (q.s("groupId").equals(f.getString("groupId"))) {
                    f.put("groupId", "");
                }
            }
            return obj("userList", groupUsers(q.s("userId"), q.s("groupId")));
        });
    }

    private static boolean pair(JSONObject f, String userId, String friendId) {
        return userId.equals(f.getString("userId")) && friendId.equals(f.getString("friendId"));
    }

    private JSONObject friend(String userId, String friendId) {
        for (JSONObject f : mStore.filter(mStore.friends, "userId", userId)) {
            if (friendId.equals(f.getString("friendId"))) {
                return f;
            }
        }
        throw new Refuse("对方还不是你的好友");
    }

    private void addFriend(String userId, String friendId, String remark, String groupId) {
        if (!friendIds(userId).contains(friendId)) {
            mStore.friends.add(obj("id", mStore.newId(), "userId", userId, "friendId", friendId, "remark", remark,
                    "remarkPhone", "", "starflag", "0", "laheiflag", "0", "groupId", groupId, "createTime", now()));
        }
    }

    /** "1" friend, "0" request waiting, "2" request refused, "3" may send a request. */
    private String relation(String me, String other) {
        if (friendIds(me).contains(other)) {
            return "1";
        }
        for (JSONObject a : mStore.filter(mStore.applies, "fromUserId", me)) {
            if (other.equals(a.getString("toUserId"))) {
                return a.getString("status");
            }
        }
        return "3";
    }

    private JSONArray people(List<JSONObject> users, String me) {
        JSONArray list = new JSONArray();
        for (JSONObject u : users) {
            if (!u.getString("id").equals(me)) {
                JSONObject o = pick(u, "id", "createTime", "headPic", "name", "typeLevel", "type");
                o.put("address", u.getString("prov") + u.getString("city") + u.getString("area"));
                o.put("remark", friendIds(me).contains(u.getString("id")) ? friend(me, u.getString("id")).getString("remark") : "");
                o.put("status", relation(me, u.getString("id")));
                list.add(o);
            }
        }
        return list;
    }

    private JSONObject merchant(JSONObject shop, String viewer) {
        JSONObject o = pick(shop, "headPic", "name", "merchantName", "typeLevel", "introduction", "promotionPic");
        o.put("merchantUserId", shop.getString("id"));
        o.put("isERead", flag(unseen("seenE", viewer, shop.getString("id"), mStore.albums)));
        o.put("isMRead", flag(unseen("seenM", viewer, shop.getString("id"), mStore.articles)));
        return o;
    }

    private JSONArray merchants(List<JSONObject> shops, String viewer) {
        JSONArray list = new JSONArray();
        for (JSONObject shop : shops) {
            list.add(merchant(shop, viewer));
        }
        return list;
    }

    /** The shop has content (albums, articles, moments) the viewer has not opened since it came. */
    private boolean unseen(String kind, String viewer, String shopId, List<JSONObject> table) {
        String owner = table == mStore.moments ? "userId" : "shopId";
        return !marked(kind, viewer, shopId) && !mStore.filter(table, owner, shopId).isEmpty();
    }

    private Object friendInfo(Req q) {
        String me = q.s("userId");
        String other = q.s("friendId");
        JSONObject u = user(other);
        boolean isFriend = friendIds(me).contains(other);
        JSONObject f = isFriend ? friend(me, other) : obj("id", -1, "remark", "", "remarkPhone", "", "starflag", "0",
                "laheiflag", "0", "groupId", "");
        JSONObject group = mStore.find(mStore.userGroups, "id", f.getString("groupId"));
        JSONObject o = pick(u, "headPic", "name", "createTime", "typeLevel", "id", "signature", "phone");
        o.putAll(pick(f, "remark", "remarkPhone", "laheiflag", "starflag"));
        o.put("address", u.getString("prov") + u.getString("city") + u.getString("area"));
        o.put("groupName", group == null ? "" : group.getString("content"));
        o.put("isCollect", f.getIntValue("starflag"));
        o.put("userFriendId", f.getIntValue("id"));
        o.put("type", u.getIntValue("type"));
        JSONArray latest = new JSONArray();
        for (JSONObject m : mStore.filter(mStore.moments, "userId", other)) {
            latest.add(pick(m, "pic", "videoUrl"));
        }
        return obj("userFriend", o, "dynamic", latest, "isRead", flag(unseen("seenD", me, other, mStore.moments)),
                "isMRead", flag(unseen("seenM", me, other, mStore.articles)),
                "isERead", flag(unseen("seenE", me, other, mStore.albums)));
    }

    /** The user's contact groups: the four system groups (made on first use), then the user's own. */
    private List<JSONObject> groups(String userId) {
        List<JSONObject> list = mStore.filter(mStore.userGroups, "userId", user(userId).getString("id"));
        if (list.isEmpty()) {
            for (String name : SYSTEM_GROUPS) {
                JSONObject g = obj("id", mStore.newId(), "userId", userId, "content", name, "type", 0);
                mStore.userGroups.add(g);
                list.add(g);
            }
        }
        return list;
    }

    private List<JSONObject> members(String userId, String groupId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : mStore.filter(mStore.friends, "userId", userId)) {
            if (groupId.equals(f.getString("groupId"))) {
                list.add(f);
            }
        }
        return list;
    }

    private JSONArray groupUsers(String userId, String groupId) {
        JSONArray list = new JSONArray();
        for (JSONObject f : members(userId, groupId)) {
            list.add(pick(user(f.getString("friendId")), "id", "name"));
        }
        return list;
    }
}
