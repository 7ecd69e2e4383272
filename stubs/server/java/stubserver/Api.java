// Stand-in for the app's HTTP back end: base of the endpoint groups, with the request fields and helpers they share.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

abstract class Api {
    interface Handler {
        Object handle(Req q);
    }

    /** The decoded fields of one request. */
    static final class Req {
        private final Map<String, String> mFields;

        Req(Map<String, String> fields) {
            mFields = fields;
        }

        String s(String key) {
            String v = mFields.get(key);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return (int) Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean has(String key) {
            return !s(key).isEmpty();
        }

        /** The field was sent, maybe empty. */
        boolean sent(String key) {
            return mFields.containsKey(key);
        }

        /** Page of a list: page/curPage/pageNo numbered from 1, size from pageCount/pageSize. */
        <T> List<T> page(List<T> all, int defSize) {
            int page = Math.max(1, i("page", i("curPage", i("pageNo", 1))));
            int size = Math.max(1, i("pageCount", i("pageSize", defSize)));
            int from = Math.min(all.size(), (page - 1) * size);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }
    }

    /** A refusal: answered with code -1 (not 1, which two calls read as success), or the code given, and the text as info. */
    static final class Refuse extends RuntimeException {
        final int mCode;

        Refuse(String info) {
            this(-1, info);
        }

        Refuse(int code, String info) {
            super(info);
            mCode = code;
        }
    }

    /** A success answered with another code than 0: two of the app's calls read code 1 as success. */
    static final class Coded {
        final int mCode;

        Coded(int code) {
            mCode = code;
        }
    }

    private static final Random CODES = new Random();

    Store mStore;
    PushSocket mPush;

    abstract void routes(Map<String, Handler> r);

    JSONObject user(String id) {
        JSONObject user = mStore.find(mStore.users, "id", id);
        if (user == null) {
            throw new Refuse("用户不存在");
        }
        return user;
    }

    /** Ids of the user's friends. */
    List<String> friendIds(String userId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject f : mStore.filter(mStore.friends, "userId", userId)) {
            ids.add(f.getString("friendId"));
        }
        return ids;
    }

    /** The IM server refuses messages from the friends a user blacklisted (same JVM; absent when run alone). */
    void shareImBlacklist(String userId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject f : mStore.filter(mStore.friends, "userId", userId)) {
            if ("1".equals(f.getString("laheiflag"))) {
                ids.add(f.getString("friendId"));
            }
        }
        try {
            Class.forName("com.netease.nimlib.sdk.auth.TokenRegistry")
                    .getMethod("updateBlacklist", String.class, Collection.class).invoke(null, userId, ids);
        } catch (ReflectiveOperationException ignored) {
            // no IM stand-in on the class path
        }
    }

    /** Pushes the user's counters: nm 1 = new moments, dm = unread moment notifications, am = open friend requests. */
    void push(String userId, int nm) {
        int dm = 0;
        for (JSONObject remind : mStore.filter(mStore.reminds, "userId", userId)) {
            dm += remind.getBooleanValue("read") ? 0 : 1;
        }
        int am = 0;
        for (JSONObject apply : mStore.filter(mStore.applies, "toUserId", userId)) {
            am += "0".equals(apply.getString("status")) ? 1 : 0;
        }
        mPush.send(userId, obj("nm", nm, "dm", dm, "am", am).toJSONString());
    }

    /** A record of the user's own, by id. */
    JSONObject mine(List<JSONObject> table, String id, String userId) {
        JSONObject o = mStore.find(table, "id", id);
        if (o == null || !userId.equals(o.getString("userId"))) {
            throw new Refuse("记录不存在");
        }
        return o;
    }

    /** Changes the balance (refused when it would go below 0) and keeps a wallet record. */
    void addBalance(JSONObject user, double value, String typeName) {
        double balance = money(user.getDoubleValue("balance") + value);
        if (balance < 0) {
            throw new Refuse("余额不足");
        }
        user.put("balance", balance);
        mStore.records.add(0, obj("id", mStore.newId(), "userId", user.getString("id"), "kind", "balance",
                "typeName", typeName, "value", money(value), "createtime", now()));
    }

    void addPoint(JSONObject user, int value, String typeName) {
        user.put("point", user.getIntValue("point") + value);
        mStore.records.add(0, obj("id", mStore.newId(), "userId", user.getString("id"), "kind", "point",
                "typeName", typeName, "value", value, "createtime", now()));
    }

    /** Sends a new random SMS code to the phone (no SMS here: the server prints it), kept until used; returns its id. */
    String sendCode(String phone) {
        JSONObject code = obj("id", mStore.newId(), "phone", phone, "code", String.format("%06d", CODES.nextInt(1000000)));
        mStore.codes.put(code.getString("id"), code);
        System.out.println("SMS " + phone + ": 验证码 " + code.getString("code"));
        return code.getString("id");
    }

    /** Uses up the code sent under codeId (without an id: the code last sent to the phone), refused unless it matches. */
    void useCode(String codeId, String phone, String value) {
        JSONObject code = codeId.isEmpty() ? mStore.lastCode(phone) : mStore.codes.get(codeId);
        if (code == null || !code.getString("phone").equals(phone) || !code.getString("code").equals(value)) {
            throw new Refuse("验证码错误");
        }
        mStore.codes.remove(code.getString("id"));
    }

    void checkPayPwd(JSONObject user, String payPwd) {
        if (user.getString("payPwd").isEmpty()) {
            throw new Refuse("请先设置支付密码");
        }
        if (!user.getString("payPwd").equals(payPwd)) {
            throw new Refuse("支付密码错误");
        }
    }

    /** Likes, collections, coupons, follows: a mark per (kind, user, object). */
    boolean marked(String kind, String userId, String objId) {
        return mStore.marks.contains(kind + ":" + userId + ":" + objId);
    }

    void mark(String kind, String userId, String objId, boolean on) {
        if (on) {
            mStore.marks.add(kind + ":" + userId + ":" + objId);
        } else {
            mStore.marks.remove(kind + ":" + userId + ":" + objId);
        }
    }

    /** Ids of the objects a user marked (kind given), newest first. */
    List<String> markedBy(String kind, String userId) {
        List<String> ids = new ArrayList<>();
        String prefix = kind + ":" + userId + ":";
        for (String m : mStore.marks) {
            if (m.startsWith(prefix)) {
                ids.add(0, m.substring(prefix.length()));
            }
        }
        return ids;
    }

    /** How many users marked the object. */
    int markCount(String kind, String objId) {
        int n = 0;
        for (String m : mStore.marks) {
            if (m.startsWith(kind + ":") && m.endsWith(":" + objId)) {
                n++;
            }
        }
        return n;
    }

    int flag(boolean b) {
        return b ? 1 : 0;
    }

    /** Pictures sent as comma-joined Base64, kept and returned as comma-joined URLs. */
    String saveImages(String base64List) {
        StringBuilder urls = new StringBuilder();
        for (String one : split(base64List)) {
            urls.append(urls.length() > 0 ? "," : "").append(mStore.saveImage(one));
        }
        return urls.toString();
    }

    static List<String> split(String list) {
        List<String> parts = new ArrayList<>();
        for (String part : list.split(",")) {
            if (!part.trim().isEmpty() && !"null".equals(part.trim())) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        Collections.addAll(a, items);
        return a;
    }

    /** Copy of some keys of a record ("" for an absent key, JSON null for a null value). */
    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String key : keys) {
            o.put(key, src.containsKey(key) ? src.get(key) : "");
        }
        return o;
    }

    static JSONArray pickAll(Collection<JSONObject> src, String... keys) {
        JSONArray a = new JSONArray();
        for (JSONObject o : src) {
            a.add(pick(o, keys));
        }
        return a;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
