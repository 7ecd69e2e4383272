// Stand-in for the app's HTTP back end: base of the endpoint groups, with the request fields and helpers they share.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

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

        /** Page of a list: page/curPage/pageNo numbered from 1, size from pageCount/pageSize. */
        <T> List<T> page(List<T> all, int defSize) {
            int page = Math.max(1, i("page", i("curPage", i("pageNo", 1))));
            int size = Math.max(1, i("pageCount", i("pageSize", defSize)));
            int from = Math.min(all.size(), (page - 1) * size);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }
    }

    /** A refusal: answered with code != 0 and the text as info. */
    static final class Refuse extends RuntimeException {
        final int mCode;

        Refuse(String info) {
            this(1, info);
        }

        Refuse(int code, String info) {
            super(info);
            mCode = code;
        }
    }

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

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /** Copy of some keys of a record ("" for an absent key). */
    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String key : keys) {
            Object v = src.get(key);
            o.put(key, v == null ? "" : v);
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
