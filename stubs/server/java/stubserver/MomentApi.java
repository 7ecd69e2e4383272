// Stand-in for the app's HTTP back end: moments (feed, publish, like, comment, delete, notifications) and
// media upload/playback addresses.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MomentApi extends Api {
    /** Where uploaded videos land (set by StubServer, which serves them): <videoId>/<the file's name>. */
    File mMedia;

    @Override
    void routes(Map<String, Handler> r) {
        r.put("social/getMyDynamic.do", q -> {
            String me = q.s("userId");
            List<String> visible = friendIds(me);
            visible.add(me);
            List<JSONObject> feed = new ArrayList<>();
            for (JSONObject m : mStore.moments) {
                if (visible.contains(m.getString("userId"))) {
                    feed.add(m);
                }
            }
            JSONArray unread = new JSONArray();
            for (JSONObject remind : mStore.filter(mStore.reminds, "userId", me)) {
                if (!remind.getBooleanValue("read")) {
                    unread.add(user(remind.getString("fromUserId")).getString("headPic"));
                }
            }
            return obj("strList", unread, "dynamicList", moments(q.page(feed, 10)));
        });
        r.put("social/getOtherDynamic.do", q -> {
            mark("seenD", q.s("userId"), q.s("friendId"), true);
            return obj("dynamicList", moments(q.page(mStore.filter(mStore.moments, "userId", q.s("friendId")), 10)),
                    "user", pick(user(q.s("friendId")), "id", "name", "bgPic", "headPic", "typeLevel", "type"));
        });
        r.put("social/searchFriendDynamic.do", q -> {
            List<String> visible = friendIds(q.s("userId"));
            visible.add(q.s("userId"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject m : mStore.moments) {
                if (visible.contains(m.getString("userId")) && m.getString("content").contains(q.s("content"))) {
                    found.add(m);
                }
            }
            return obj("newList", moments(q.page(found, 10)));
        });
        r.put("social/saveDynamic.do", this::publish);
        r.put("social/saveGivelike.do", q -> {
            JSONObject m = moment(q.s("dynamicId"));
            JSONArray likes = m.getJSONArray("likes");
            String me = user(q.s("userId")).getString("id");
            likes.remove(me);
            if (q.i("type", 0) == 0) {
                likes.add(me);
                remind(m.getString("userId"), me, 1, "", m.getString("id"));
            }
            return null;
        });
        r.put("social/saveComment.do", q -> {
            if (!q.has("content")) {
                throw new Refuse("请输入评论内容");
            }
            JSONObject m = moment(q.s("dynamicId"));
            String me = user(q.s("userId")).getString("id");
            JSONObject comment = obj("id", mStore.newId(), "userId", me, "fatherId", q.s("fatherId"),
                    "superUserId", q.s("superUserId"), "content", q.s("content"), "createTime", now());
            m.getJSONArray("comments").add(comment);
            remind(m.getString("userId"), me, 0, q.s("content"), m.getString("id"));
            if (q.has("superUserId") && !q.s("superUserId").equals(m.getString("userId"))) {
                remind(q.s("superUserId"), me, 0, q.s("content"), m.getString("id"));
            }
            return obj("comment", pick(comment, "id", "userId", "content"));
        });
        r.put("social/delComment.do", q -> {
            for (JSONObject m : mStore.moments) {
                for (Object c : m.getJSONArray("comments")) {
                    JSONObject comment = (JSONObject) c;
                    if (q.s("commentId").equals(comment.getString("id"))) {
                        if (!q.s("userId").equals(comment.getString("userId"))
                                && !q.s("userId").equals(m.getString("userId"))) {
                            throw new Refuse("只能删除自己的评论");
                        }
                        m.getJSONArray("comments").remove(comment);
                        return null;
                    }
                }
            }
            throw new Refuse("评论不存在");
        });
        r.put("social/delDynamic.do", q -> {
            JSONObject m = moment(q.s("dynamicId"));
            if (!q.s("userId").equals(m.getString("userId"))) {
                throw new Refuse("只能删除自己的动态");
            }
            mStore.moments.remove(m);
            mStore.reminds.removeIf(o -> m.getString("id").equals(o.getString("dynamicId")));
            return null;
        });
        r.put("social/getRecentDynamicRemindList.do", q -> {
            List<JSONObject> unread = new ArrayList<>();
            for (JSONObject remind : mStore.filter(mStore.reminds, "userId", q.s("userId"))) {
                if (!remind.getBooleanValue("read")) {
                    remind.put("read", true);
                    unread.add(remind);
                }
            }
            return obj("dynamicRemindList", reminds(unread));
        });
        r.put("social/getDynamicRemindList.do", q -> obj("dynamicRemindList",
                reminds(q.page(mStore.filter(mStore.reminds, "userId", q.s("userId")), 10))));
        r.put("social/clearMyDynamicRemind.do", q -> {
            mStore.reminds.removeIf(o -> q.s("userId").equals(o.getString("userId")));
            return null;
        });
        r.put("sykq/alipay/createUploadVideo", q -> {
            // stubs/vodupload copies the video to this local path
            String id = "v" + mStore.newId();
            String name = q.has("fileName") ? new File(q.s("fileName")).getName() : "video";
            return obj("uploadAddress", new File(mMedia, id + "/" + name).getPath(), "uploadAuth", "stub", "videoId", id);
        });
        r.put("sykq/alipay/getPlayInfo", q -> obj("playUrl", mStore.mBaseUrl + "media/" + q.s("videoId")));
    }

    private JSONObject moment(String id) {
        JSONObject m = mStore.find(mStore.moments, "id", id);
        if (m == null) {
            throw new Refuse("该动态已删除");
        }
        return m;
    }

    private Object publish(Req q) {
        JSONObject me = user(q.s("userId"));
        String pictures = saveImages(q.s("base64Str"));
        if (!q.has("content") && pictures.isEmpty() && !q.has("videoId") && !q.has("shareId")) {
            throw new Refuse("请输入动态内容");
        }
        JSONObject m = obj("id", mStore.newId(), "userId", me.getString("id"), "content", q.s("content"),
                "video", q.s("videoId"), "videoUrl", q.has("videoId") ? mStore.mBaseUrl + "media/" + q.s("videoId") : "",
                "address", q.s("address"), "latitude", q.s("latitude"), "longitude", q.s("longitude"),
                "pic", pictures, "createTime", now(), "shareType", q.s("shareType"), "shareId", q.s("shareId"),
                "sharePic", q.has("sharePic") ? mStore.saveImage(q.s("sharePic")) : "", "shareTitle", q.s("shareTitle"),
                "remindIds", arr(split(q.s("userIds")).toArray()),
                "likes", new JSONArray(), "comments", new JSONArray());
        mStore.moments.add(0, m);
        mStore.marks.removeIf(seen -> seen.startsWith("seenD:") && seen.endsWith(":" + me.getString("id")));
        for (String friend : friendIds(me.getString("id"))) {
            push(friend, 1);
        }
        for (String id : split(q.s("userIds"))) {
            remind(id, me.getString("id"), 2, "", m.getString("id"));
        }
        return null;
    }

    /** A notification for the user (0 comment, 1 like, 2 reminded), pushed to the user's socket. */
    private void remind(String userId, String fromUserId, int type, String content, String dynamicId) {
        if (userId.equals(fromUserId)) {
            return;
        }
        mStore.reminds.add(0, obj("id", mStore.newId(), "userId", userId, "fromUserId", fromUserId, "type", type,
                "content", content, "dynamicId", dynamicId, "createTime", now(), "read", false));
        push(userId, 0);
    }

    private JSONArray reminds(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject remind : list) {
            JSONObject from = user(remind.getString("fromUserId"));
            a.add(obj("id", remind.getString("id"), "userId", from.getString("id"), "headPic", from.getString("headPic"),
                    "name", from.getString("name"), "createTime", remind.getString("createTime"),
                    "type", remind.getIntValue("type"), "content", remind.getString("content"),
                    "dynamic", moment(moment(remind.getString("dynamicId")))));
        }
        return a;
    }

    private JSONArray moments(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject m : list) {
            a.add(moment(m));
        }
        return a;
    }

    /** A moment as every screen reads it, with its publisher, likes, comments and reminded users. */
    private JSONObject moment(JSONObject m) {
        JSONObject owner = user(m.getString("userId"));
        JSONObject o = pick(m, "id", "userId", "content", "video", "videoUrl", "address", "latitude", "longitude",
                "pic", "createTime", "shareType", "shareId", "sharePic", "shareTitle");
        o.putAll(pick(owner, "headPic", "name", "type", "typeLevel"));
        o.put("declare", m.getString("createTime").substring(0, 16));
        JSONArray likes = new JSONArray();
        for (Object id : m.getJSONArray("likes")) {
            JSONObject u = user((String) id);
            likes.add(obj("userId", id, "headPic", u.getString("headPic"), "name", u.getString("name")));
        }
        JSONArray comments = new JSONArray();
        for (Object c : m.getJSONArray("comments")) {
            JSONObject comment = (JSONObject) c;
            JSONObject from = user(comment.getString("userId"));
            String to = comment.getString("superUserId");
            comments.add(obj("id", comment.getString("id"), "userId", from.getString("id"), "name", from.getString("name"),
                    "headPic", from.getString("headPic"), "superUserId", to,
                    "superName", to.isEmpty() ? "" : user(to).getString("name"), "content", comment.getString("content")));
        }
        JSONArray reminded = new JSONArray();
        for (Object id : m.getJSONArray("remindIds")) {
            reminded.add(obj("userId", id, "name", user((String) id).getString("name")));
        }
        o.put("givelikes", likes);
        o.put("comments", comments);
        o.put("dynamicReminds", reminded);
        return o;
    }
}
