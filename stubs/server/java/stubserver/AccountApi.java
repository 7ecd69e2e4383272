// Stand-in for the app's HTTP back end: splash ad, accounts (code, sign-up, login, WeChat/QQ/Weibo sign-in, passwords) and "mine" (profile,
// sign-in, notes, feedback, certification, texts, system notices).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountApi extends Api {
    /** thirdPartyLogin's code for an account linked to no user: the app then binds a phone (LoginActivity). */
    static final int NOT_BOUND = 2;

    @Override
    void routes(Map<String, Handler> r) {
        r.put("social/getAppAdver.do", q -> obj("appAdver", mStore.dict.getJSONObject("appAdver")));
        r.put("social/getVerifyCode.do", this::getVerifyCode);
        r.put("social/register.do", this::register);
        r.put("social/login.do", this::login);
        r.put("social/thirdPartyLogin.do", this::thirdPartyLogin);
        r.put("social/thirdPartyBind.do", this::thirdPartyBind);
        r.put("social/forgetPwd.do", this::forgetPwd);
        r.put("social/getUserInfoById.do", this::getUserInfo);
        r.put("social/updUserInfo.do", this::updUserInfo);
        r.put("social/validatePayPwd.do", q -> {
            if (!user(q.s("userId")).getString("payPwd").equals(q.s("payPwd"))) {
                throw new Refuse("支付密码错误");
            }
            return null;
        });
        r.put("social/userSignIn.do", this::signIn);
        r.put("social/getSignInInfoByMonth.do", this::signInMonth);
        r.put("social/getAboutUs.do", q -> obj("aboutUs",
                obj("content", mStore.dict.getJSONObject("aboutUs").getString(q.s("type")))));
        r.put("social/saveFeedback.do", q -> {
            mStore.feedbacks.add(obj("id", mStore.newId(), "userId", q.s("userId"), "content", q.s("content"),
                    "style", q.s("style"), "contactWay", q.s("contactWay"), "pic", saveImages(q.s("base64Str")),
                    "createTime", now()));
            return null;
        });
        r.put("social/getMyNotepad.do", q -> obj("notepadList", pickAll(mStore.filter(mStore.notes, "userId",
                q.s("userId")), "id", "title", "createTime", "remindTime", "content", "pic")));
        r.put("social/saveNotepad.do", q -> {
            JSONObject note = obj("id", mStore.newId(), "userId", q.s("userId"), "createTime", now());
            mStore.notes.add(0, note);
            return editNote(note, q);
        });
        r.put("social/editNotepad.do", q -> editNote(mine(mStore.notes, q.s("id"), q.s("userId")), q));
        r.put("social/delNotepad.do", q -> {
            mStore.notes.remove(mine(mStore.notes, q.s("id"), q.s("userId")));
            return null;
        });
        r.put("social/getMyIdentificate.do", q -> obj("identificate",
                mStore.find(mStore.identificates, "userId", q.s("userId"))));
        r.put("social/saveIdentificate.do", q -> {
            JSONObject apply = obj("id", mStore.newId(), "userId", q.s("userId"), "isPay", 0, "result", 0);
            mStore.identificates.removeIf(o -> q.s("userId").equals(o.getString("userId")));
            mStore.identificates.add(apply);
            editIdentificate(apply, q);
            return obj("id", apply.getString("id"));
        });
        r.put("social/editIdentificate.do", q -> {
            JSONObject apply = mine(mStore.identificates, q.s("id"), q.s("userId"));
            editIdentificate(apply, q);
            apply.put("result", 0);
            return null;
        });
        r.put("social/getServiceProtocolAndFee.do", q -> mStore.dict.getJSONObject("certification"));
        r.put("sykq/product/chinaList", q -> obj("provList", mStore.dict.getJSONArray("provList")));
        r.put("chat/getMyMessage.do", q -> obj("messageList", pickAll(q.page(mStore.filter(mStore.messages,
                "userId", q.s("userId")), 10), "id", "createTime", "status", "type", "title", "content", "mainId")));
        r.put("chat/readMessage.do", q -> {
            mine(mStore.messages, q.s("id"), q.s("userId")).put("status", 1);
            return null;
        });
        r.put("chat/getPushById.do", q -> {
            for (Object push : mStore.dict.getJSONArray("pushes")) {
                if (q.s("mainId").equals(((JSONObject) push).getString("id"))) {
                    return obj("push", push);
                }
            }
            // a comment notice's detail: the comment on the article
            JSONObject comment = mStore.find(mStore.articleComments, "id", q.s("mainId"));
            if (comment != null) {
                JSONObject article = mStore.find(mStore.articles, "id", comment.getString("msgId"));
                return obj("push", obj("content", "<p>《" + article.getString("title") + "》</p><p>"
                        + user(comment.getString("userId")).getString("name") + "：" + comment.getString("content") + "</p>"));
            }
            throw new Refuse("内容不存在");
        });
    }

    private Object getVerifyCode(Req q) {
        String phone = q.s("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Refuse("请输入正确的手机号");
        }
        int check = Integer.parseInt(phone.substring(0, 3)) * Integer.parseInt(phone.substring(3, 5))
                + Integer.parseInt(phone.substring(phone.length() - 6));
        if (!q.s("checkNum").equals(check + "nado")) {
            throw new Refuse("校验失败");
        }
        if (!"1".equals(q.s("style")) && mStore.find(mStore.users, "phone", phone) == null) {
            throw new Refuse("该手机号未注册");
        }
        return obj("id", sendCode(phone));
    }

    private void checkCode(Req q) {
        useCode(q.s("codeId"), q.s("phone"), q.s("verifyCode"));
    }

    private Object register(Req q) {
        if (mStore.find(mStore.users, "phone", q.s("phone")) != null) {
            throw new Refuse("该手机号已注册");
        }
        if (q.s("pwd").length() < 6) {
            throw new Refuse("密码至少6位");
        }
        checkCode(q);
        newUser(q.s("phone"), q.s("pwd"), q.s("name"));
        return null;
    }

    /** A user of that phone as sign-up makes one, with the welcome notice. */
    private JSONObject newUser(String phone, String pwd, String name) {
        String id = mStore.newId();
        String base = mStore.mBaseUrl + "img/";
        JSONObject user = obj("id", id, "phone", phone, "pwd", pwd, "name", name,
                "headPic", base + "head" + id + ".png", "bgPic", base + "bg" + id + ".png",
                "cardPic", base + "card" + id + ".png", "createTime", now(), "type", "1", "typeLevel", 0,
                "sex", 0, "signature", "", "prov", "", "city", "", "area", "", "address", "", "payPwd", "",
                "balance", 0.0, "point", 0, "token", UUID.randomUUID().toString().replace("-", ""),
                "loginToken", "");
        mStore.users.add(user);
        mStore.messages.add(0, obj("id", mStore.newId(), "userId", id, "createTime", now(), "status", 0,
                "type", 2, "title", "注册成功", "content", "欢迎加入，" + name + "！", "mainId", ""));
        return user;
    }

    private Object login(Req q) {
        JSONObject user = mStore.find(mStore.users, "phone", q.s("phone"));
        if (user == null) {
            throw new Refuse("该手机号未注册");
        }
        if (!user.getString("pwd").equals(q.s("pwd"))) {
            throw new Refuse("密码错误");
        }
        return loggedIn(user);
    }

    /** A new login token, the IM account's token, and the answer login, sign-in and binding share. */
    private Object loggedIn(JSONObject user) {
        user.put("loginToken", UUID.randomUUID().toString().replace("-", ""));
        registerImToken(user.getString("id"), user.getString("token"));
        shareImProfiles();
        return obj("user", pick(user, "phone", "id", "token", "name", "headPic", "bgPic", "createTime", "cardPic",
                "type"), "loginToken", user.getString("loginToken"));
    }

    /** The IM SDK stand-in accepts a login only with a token the server issued (same JVM; absent when run alone). */
    private static void registerImToken(String account, String token) {
        try {
            Class.forName("com.netease.nimlib.sdk.auth.TokenRegistry")
                    .getMethod("register", String.class, String.class).invoke(null, account, token);
        } catch (ReflectiveOperationException ignored) {
            // no IM stand-in on the class path
        }
    }

    /** The IM server knows every account's name and avatar (chat titles and bubbles show them) and blacklist. */
    private void shareImProfiles() {
        for (JSONObject u : mStore.users) {
            shareImBlacklist(u.getString("id"));
            try {
                Class.forName("com.netease.nimlib.sdk.auth.TokenRegistry")
                        .getMethod("updateUserInfo", String.class, String.class, String.class)
                        .invoke(null, u.getString("id"), u.getString("name"), u.getString("headPic"));
            } catch (ReflectiveOperationException ignored) {
                return;
            }
        }
    }

    /**
     * A WeChat (type 1), QQ (2) or Weibo (3) account signs in as the user it is linked to: the user's
     * field "thirdParty" + type holds the account's id. An unlinked one is refused with NOT_BOUND.
     */
    private Object thirdPartyLogin(Req q) {
        JSONObject user = q.has("thirdPartyId") ? mStore.find(mStore.users, "thirdParty" + q.s("type"), q.s("thirdPartyId")) : null;
        if (user == null) {
            throw new Refuse(NOT_BOUND, "该账号未绑定手机号");
        }
        return loggedIn(user);
    }

    /** Links the account to the user of the phone (a new user for a new phone) once the code is right. */
    private Object thirdPartyBind(Req q) {
        if (!q.has("thirdPartyId")) {
            throw new Refuse("第三方账号不能为空");
        }
        checkCode(q);
        JSONObject user = mStore.find(mStore.users, "phone", q.s("phone"));
        if (user == null) {
            user = newUser(q.s("phone"), "", q.s("thirdPartyName"));
            if (q.has("thirdPartyIcon")) {
                user.put("headPic", q.s("thirdPartyIcon"));
            }
        }
        String key = "thirdParty" + q.s("type");
        JSONObject linked = mStore.find(mStore.users, key, q.s("thirdPartyId"));
        if (linked != null) {
            linked.remove(key);
        }
        user.put(key, q.s("thirdPartyId"));
        return loggedIn(user);
    }

    private Object forgetPwd(Req q) {
        JSONObject user = mStore.find(mStore.users, "phone", q.s("phone"));
        if (user == null) {
            throw new Refuse("该手机号未注册");
        }
        if (q.s("pwd").length() < 6) {
            throw new Refuse("密码至少6位");
        }
        checkCode(q);
        user.put("pwd", q.s("pwd"));
        user.put("loginToken", "");
        return null;
    }

    private Object getUserInfo(Req q) {
        String id = q.s("userId");
        JSONObject user = pick(user(id), "id", "token", "name", "headPic", "phone", "sex", "type", "bgPic",
                "point", "balance", "createTime", "typeLevel", "signature", "cardPic", "prov", "city", "area");
        user.put("discountNum", markedBy("coupon", id).size());
        user.put("payPwd", user(id).getString("payPwd").isEmpty() ? "" : "******");
        return obj("user", user, "signInStatus", flag(signedOn(id, day(new Date()))),
                "productNum", markedBy("collect0", id).size(), "shopNum", markedBy("collect1", id).size(),
                "articleNum", markedBy("collect2", id).size(), "otherNum", markedBy("collect3", id).size()
                        + markedBy("collect4", id).size() + mStore.filter(mStore.smsCollects, "userId", id).size());
    }

    private Object updUserInfo(Req q) {
        JSONObject user = user(q.s("userId"));
        for (String key : new String[]{"name", "sex", "signature", "prov", "city", "payPwd"}) {
            if (q.has(key)) {
                user.put(key, "sex".equals(key) ? (Object) q.i(key, 0) : q.s(key));
            }
        }
        if (q.has("headPic")) {
            user.put("headPic", mStore.saveImage(q.s("headPic")));
        }
        if (q.has("bgPic")) {
            user.put("bgPic", mStore.saveImage(q.s("bgPic")));
        }
        return obj("user", pick(user, "bgPic"));
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private boolean signedOn(String userId, String day) {
        for (JSONObject o : mStore.filter(mStore.signIns, "userId", userId)) {
            if (day.equals(o.getString("date"))) {
                return true;
            }
        }
        return false;
    }

    private Object signIn(Req q) {
        JSONObject user = user(q.s("userId"));
        String today = day(new Date());
        if (signedOn(user.getString("id"), today)) {
            throw new Refuse("今天已经签到过了");
        }
        mStore.signIns.add(obj("userId", user.getString("id"), "date", today));
        addPoint(user, 5, "签到");
        return null;
    }

    private Object signInMonth(Req q) {
        String userId = q.s("userId");
        String month = String.format("%04d-%02d", q.i("year", 0), q.i("month", 0));
        JSONArray list = new JSONArray();
        List<JSONObject> all = mStore.filter(mStore.signIns, "userId", userId);
        for (JSONObject o : all) {
            if (o.getString("date").startsWith(month)) {
                list.add(obj("date", o.getString("date")));
            }
        }
        // consecutive days up to today (or yesterday when not yet signed today)
        Calendar c = Calendar.getInstance();
        if (!signedOn(userId, day(c.getTime()))) {
            c.add(Calendar.DATE, -1);
        }
        int series = 0;
        for (; signedOn(userId, day(c.getTime())); c.add(Calendar.DATE, -1)) {
            series++;
        }
        return obj("signInList", list, "seriesDay", series, "sumDay", all.size());
    }

    private Object editNote(JSONObject note, Req q) {
        note.put("title", q.s("title"));
        note.put("content", q.s("content"));
        note.put("remindTime", q.has("remindTime") ? q.s("remindTime") : null);
        note.put("pic", saveImages(q.s("base64Str")));
        return null;
    }

    private void editIdentificate(JSONObject apply, Req q) {
        for (String key : new String[]{"address", "provinceId", "cityId", "prov", "city", "name", "mname", "post",
                "inviteUserId"}) {
            if (q.has(key) || !apply.containsKey(key)) {
                apply.put(key, q.s(key));
            }
        }
        apply.put("sex", q.i("sex", apply.getIntValue("sex")));
        for (String key : new String[]{"frontPic", "backPic", "businessPic"}) {
            if (q.has(key)) {
                apply.put(key, mStore.saveImage(q.s(key)));
            } else if (!apply.containsKey(key)) {
                apply.put(key, "");
            }
        }
    }
}
