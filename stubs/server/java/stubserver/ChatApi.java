// Stand-in for the app's HTTP back end: what the chat screens keep on the server: red packets and transfers
// (paid from the balance), team names and settings, team invitations, chat backgrounds, complaints and
// collected messages.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class ChatApi extends Api {
    private final Random mRandom = new Random();

    @Override
    void routes(Map<String, Handler> r) {
        r.put("chat/sendRed.do", q -> {
            JSONObject from = user(q.s("userId"));
            user(q.s("toUserId"));
            double value = money(q.d("value"));
            boolean transfer = "1".equals(q.s("style"));
            JSONObject red = send(from, q, value, transfer ? "转账" : "发红包");
            red.putAll(obj("type", 0, "style", q.i("style", 0), "transfer", transfer, "toUserId", q.s("toUserId"),
                    "count", 1, "shares", arr(value)));
            return obj("uuid", red.getString("uuid"));
        });
        r.put("chat/sendRed2.do", q -> {
            JSONObject from = user(q.s("userId"));
            int count = q.i("count", 0);
            boolean lucky = q.i("style", 0) == 0;
            double total = money(lucky ? q.d("totalValue") : q.d("singleValue") * count);
            if (count < 1 || total < 0.01 * count) {
                throw new Refuse("每个红包至少0.01元");
            }
            JSONObject red = send(from, q, total, "发红包");
            red.putAll(obj("type", 1, "style", lucky ? 0 : 1, "transfer", false, "toGroupId", q.s("toGroupId"),
                    "count", count, "shares", lucky ? luckyShares(total, count) : equalShares(q.d("singleValue"), count)));
            return obj("uuid", red.getString("uuid"));
        });
        r.put("chat/getRedByUuid.do", q -> obj("redRecord", redRecord(red(q.s("uuid"), false), q.s("userId"))));
        r.put("chat/recieveRed.do", q -> {
            JSONObject red = red(q.s("uuid"), false);
            JSONObject me = user(q.s("userId"));
            if (red.getIntValue("type") == 0 && !me.getString("id").equals(red.getString("toUserId"))) {
                throw new Refuse("该红包不是发给你的");
            }
            if (claim(red, me.getString("id")) != null) {
                throw new Refuse("你已经领取过该红包");
            }
            JSONArray claims = red.getJSONArray("claims");
            if (claims.size() >= red.getIntValue("count")) {
                throw new Refuse("红包已被领完");
            }
            double value = red.getJSONArray("shares").getDoubleValue(claims.size());
            claims.add(obj("id", mStore.newId(), "userId", me.getString("id"), "value", value, "createTime", now()));
            addBalance(me, value, "领取红包");
            return null;
        });
        r.put("chat/getMyRedRecord.do", q -> {
            String me = q.s("userId");
            boolean sent = q.i("style", 0) == 1;
            List<JSONObject> list = new ArrayList<>();
            double sum = 0;
            int best = 0;
            for (JSONObject red : mStore.reds) {
                JSONObject mine = claim(red, me);
                if (red.getBooleanValue("transfer") || (sent ? !me.equals(red.getString("fromUserId")) : mine == null)) {
                    continue;
                }
                JSONObject from = user(red.getString("fromUserId"));
                double value = sent ? red.getDoubleValue("value") : mine.getDoubleValue("value");
                sum += value;
                best += !sent && red.getIntValue("style") == 0 && red.getIntValue("type") == 1 && finished(red)
                        && value == maxShare(red) ? 1 : 0;
                list.add(obj("id", red.getString("uuid"), "fromUserHeadPic", from.getString("headPic"),
                        "fromUserName", from.getString("name"), "createTime", red.getString("createTime"),
                        "recieveTime", mine == null ? "" : mine.getString("createTime"), "value", value,
                        "type", red.getString("type"), "status", finished(red) ? "1" : "0",
                        "count", red.getString("count"), "haveRecieveCount", red.getJSONArray("claims").size()));
            }
            return obj("sum", String.valueOf(money(sum)), "redRecordList", q.page(list, 10),
                    "count", String.valueOf(list.size()), "num", best);
        });
        r.put("chat/getTransferByUuid.do", q -> {
            JSONObject red = red(q.s("uuid"), true);
            JSONObject to = user(red.getString("toUserId"));
            JSONObject got = claim(red, to.getString("id"));
            return obj("transferRecord", obj("isRecieve", flag(got != null), "exceedTime", later(red.getString("createTime")),
                    "recieveTime", got == null ? "" : got.getString("createTime"), "value", red.getDoubleValue("value"),
                    "createTime", red.getString("createTime"), "toUserName", to.getString("name"),
                    "fromUserId", red.getString("fromUserId")));
        });
        r.put("chat/recieveTransfer.do", q -> {
            JSONObject red = red(q.s("uuid"), true);
            if (!q.s("userId").equals(red.getString("toUserId"))) {
                throw new Refuse("该转账不是转给你的");
            }
            if (!red.getJSONArray("claims").isEmpty()) {
                throw new Refuse("你已经收取过该转账");
            }
            red.getJSONArray("claims").add(obj("id", mStore.newId(), "userId", q.s("userId"),
                    "value", red.getDoubleValue("value"), "createTime", now()));
            addBalance(user(q.s("userId")), red.getDoubleValue("value"), "收到转账");
            return null;
        });
        // teams
        r.put("chat/saveGroup.do", q -> {
            group(q.s("groupId")).put("userId", user(q.s("userId")).getString("id"));
            return null;
        });
        r.put("chat/setGroup.do", q -> {
            if (q.has("sendUserId")) {
                // removing a chat background: the app reads code 1 as success here
                setting(q.s("sendUserId"), q.s("receiveUserId")).put("bgPic", "");
                return new Coded(1);
            }
            if (q.has("nickName")) {
                group(q.s("groupId")).put("nickName", q.s("nickName"));
            }
            if (q.has("isNickName")) {
                setting(q.s("userId"), q.s("groupId")).put("isNickName", q.i("isNickName", 0));
            }
            if (q.has("bgPic")) {
                setting(q.s("userId"), q.s("groupId")).put("bgPic", mStore.saveImage(q.s("bgPic")));
            }
            return null;
        });
        r.put("chat/getGroupSet.do", q -> obj("groupSet", obj("nickName", group(q.s("groupId")).getString("nickName"),
                "isNickName", setting(q.s("userId"), q.s("groupId")).getIntValue("isNickName"))));
        r.put("chat/getGroupById.do", q -> obj("group", pick(group(q.s("groupId")), "qrCode", "nickName")));
        r.put("chat/saveInviteRecord.do", q -> {
            if (split(q.s("friendIds")).isEmpty()) {
                throw new Refuse("请选择要邀请的好友");
            }
            JSONObject invite = obj("id", mStore.newId(), "userId", user(q.s("userId")).getString("id"),
                    "groupId", q.s("groupId"), "friendIds", q.s("friendIds"), "reason", q.s("reason"), "status", 0,
                    "createtime", now());
            mStore.invites.add(0, invite);
            return obj("id", invite.getString("id"));
        });
        r.put("chat/getInviteRecordByGroupId.do", q -> {
            JSONArray list = new JSONArray();
            for (JSONObject invite : mStore.filter(mStore.invites, "groupId", q.s("groupId"))) {
                JSONObject from = user(invite.getString("userId"));
                if (from.getString("name").contains(q.s("content"))) {
                    list.add(invite(invite));
                }
            }
            return obj("inviteRecordList", list);
        });
        r.put("chat/getInviteRecordById.do", q -> {
            JSONObject invite = mStore.find(mStore.invites, "id", q.s("id"));
            if (invite == null) {
                throw new Refuse("邀请不存在");
            }
            return obj("inviteRecord", invite(invite));
        });
        r.put("chat/setInviteRecord.do", q -> {
            JSONObject invite = mStore.find(mStore.invites, "id", q.s("id"));
            if (invite == null) {
                // the invite bubble's confirmation sends the team's id: the team's newest pending invite
                for (JSONObject pending : mStore.filter(mStore.invites, "groupId", q.s("id"))) {
                    if (invite == null && pending.getIntValue("status") == 0) {
                        invite = pending;
                    }
                }
            }
            if (invite == null || invite.getIntValue("status") != 0) {
                throw new Refuse("该邀请已处理");
            }
            invite.put("status", q.i("style", 1) == 1 ? 1 : 2);
            return null;
        });
        r.put("chat/complainUser.do", q -> {
            if (!q.has("reason")) {
                throw new Refuse("请选择投诉原因");
            }
            mStore.complaints.add(obj("id", mStore.newId(), "userId", q.s("userId"), "toUserId", q.s("toUserId"),
                    "toGroupId", q.s("toGroupId"), "reason", q.s("reason"), "reasonDetail", q.s("reasonDetail"),
                    "pic", saveImages(q.s("base64Str")), "createTime", now()));
            return null;
        });
        // collected chat messages
        r.put("chat/smsCollect.do", q -> {
            for (JSONObject c : mStore.filter(mStore.smsCollects, "userId", q.s("userId"))) {
                if (q.s("smsId").equals(c.getString("smsId"))) {
                    throw new Refuse("该消息已收藏");
                }
            }
            JSONObject from = mStore.find(mStore.users, "id", q.s("fromUserId"));
            mStore.smsCollects.add(0, obj("id", mStore.newId(), "smsId", q.s("smsId"), "userId", q.s("userId"),
                    "type", q.i("type", 7), "content", q.s("content"), "pic", q.s("pic"), "createtime", now(),
                    "fromUserName", from == null ? q.s("fromUserId") : from.getString("name")));
            return null;
        });
        r.put("chat/getMySmsCollect.do", q -> obj("smsCollectList", pickAll(q.page(mStore.filter(mStore.smsCollects,
                "userId", q.s("userId")), 10), "smsId", "id", "type", "createtime", "fromUserName", "content")));
        r.put("chat/cancelCollect.do", q -> {
            mStore.smsCollects.remove(mine(mStore.smsCollects, q.s("id"), q.s("userId")));
            return null;
        });
    }

    /** Takes the money from the sender's balance after checking the pay password. */
    private JSONObject send(JSONObject from, Req q, double value, String typeName) {
        if (value <= 0) {
            throw new Refuse("请输入正确的金额");
        }
        checkPayPwd(from, q.s("payPwd"));
        addBalance(from, -value, typeName);
        JSONObject red = obj("uuid", mStore.newId(), "fromUserId", from.getString("id"), "value", value,
                "remark", q.s("remark"), "createTime", now(), "claims", new JSONArray());
        mStore.reds.add(0, red);
        return red;
    }

    private static JSONArray equalShares(double single, int count) {
        JSONArray shares = new JSONArray();
        for (int i = 0; i < count; i++) {
            shares.add(money(single));
        }
        return shares;
    }

    /** Random shares of at least 0.01 each that add up to the total. */
    private JSONArray luckyShares(double total, int count) {
        JSONArray shares = new JSONArray();
        long left = Math.round(total * 100);
        for (int i = count; i > 1; i--) {
            long cents = 1 + (long) (mRandom.nextDouble() * (left / i * 2 - 1));
            shares.add(cents / 100.0);
            left -= cents;
        }
        shares.add(left / 100.0);
        return shares;
    }

    private JSONObject red(String uuid, boolean transfer) {
        JSONObject red = mStore.find(mStore.reds, "uuid", uuid);
        if (red == null || red.getBooleanValue("transfer") != transfer) {
            throw new Refuse(transfer ? "转账不存在" : "红包不存在");
        }
        return red;
    }

    private static JSONObject claim(JSONObject red, String userId) {
        for (Object c : red.getJSONArray("claims")) {
            if (userId.equals(((JSONObject) c).getString("userId"))) {
                return (JSONObject) c;
            }
        }
        return null;
    }

    private static boolean finished(JSONObject red) {
        return red.getJSONArray("claims").size() >= red.getIntValue("count");
    }

    private static double maxShare(JSONObject red) {
        double max = 0;
        for (Object c : red.getJSONArray("claims")) {
            max = Math.max(max, ((JSONObject) c).getDoubleValue("value"));
        }
        return max;
    }

    /**
     * isRecieve: all taken; status and recieveTime: the claim that counts for the viewer: of a P2P packet its
     * receiver's (so its sender sees it taken), of a team packet the viewer's own (else the viewer may open it).
     * redRecordSubList: a team packet's claims; a P2P packet's stays empty, as the screen draws its one row itself.
     */
    private JSONObject redRecord(JSONObject red, String viewer) {
        JSONObject from = user(red.getString("fromUserId"));
        JSONObject got = claim(red, red.getIntValue("type") == 0 ? red.getString("toUserId") : viewer);
        JSONArray claims = new JSONArray();
        double taken = 0;
        String last = red.getString("createTime");
        for (Object c : red.getJSONArray("claims")) {
            JSONObject claim = (JSONObject) c;
            JSONObject o = pick(claim, "id", "value", "createTime", "userId");
            o.putAll(pick(user(claim.getString("userId")), "headPic", "name"));
            claims.add(o);
            taken += claim.getDoubleValue("value");
            last = claim.getString("createTime");
        }
        return obj("isRecieve", flag(finished(red)), "status", flag(got != null), "type", red.getIntValue("type"),
                "count", red.getIntValue("count"), "diff", String.valueOf(minutes(red.getString("createTime"), last)),
                "haveRecieveCount", claims.size(), "haveRecieveValue", String.valueOf(money(taken)),
                "style", red.getIntValue("style"), "recieveTime", got == null ? "" : got.getString("createTime"),
                "value", red.getDoubleValue("value"),
                "redRecordSubList", red.getIntValue("type") == 0 ? new JSONArray() : claims,
                "fromUserHeadPic", from.getString("headPic"), "fromUserName", from.getString("name"),
                "remark", red.getString("remark"));
    }

    private static long minutes(String from, String to) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return (f.parse(to).getTime() - f.parse(from).getTime()) / 60000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A transfer not taken within a day goes back to the sender: the time it expires. */
    private static String later(String time) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return f.format(new Date(f.parse(time).getTime() + 24 * 3600 * 1000L));
        } catch (ParseException e) {
            return time;
        }
    }

    /** The server's record of an IM team (made when first named). */
    private JSONObject group(String groupId) {
        if (groupId.isEmpty()) {
            throw new Refuse("群不存在");
        }
        JSONObject g = mStore.find(mStore.groups, "id", groupId);
        if (g == null) {
            g = obj("id", groupId, "userId", "", "nickName", "", "qrCode", mStore.mBaseUrl + "img/qr" + groupId + ".png",
                    "createTime", now());
            mStore.groups.add(g);
        }
        return g;
    }

    /** One user's settings of a chat (team or P2P): show nicknames, background. */
    private JSONObject setting(String userId, String chatId) {
        for (JSONObject s : mStore.filter(mStore.chatSettings, "userId", userId)) {
            if (chatId.equals(s.getString("chatId"))) {
                return s;
            }
        }
        JSONObject s = obj("userId", user(userId).getString("id"), "chatId", chatId, "isNickName", 1, "bgPic", "");
        mStore.chatSettings.add(s);
        return s;
    }

    private JSONObject invite(JSONObject invite) {
        JSONObject o = pick(invite, "id", "userId", "reason", "createtime", "status", "friendIds");
        o.putAll(pick(user(invite.getString("userId")), "name", "headPic"));
        JSONArray invited = new JSONArray();
        for (String id : split(invite.getString("friendIds"))) {
            invited.add(obj("id", id));
        }
        o.put("userTempList", invited);
        return o;
    }
}
