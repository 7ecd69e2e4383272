package com.valsavik.businessfastcircle.util;

import com.google.gson.Gson;

/**
 * 把接口返回的数据（如Gson解析出的Map）转换为指定的实体类
 */
public class GSonUtil {

    private static GSonUtil sInstance;

    private final Gson mGson = new Gson();

    private GSonUtil() {
    }

    public static synchronized GSonUtil getInstance() {
        if (sInstance == null) {
            sInstance = new GSonUtil();
        }
        return sInstance;
    }

    public <T> T convertEntity(Object data, Class<T> cls) {
        return mGson.fromJson(mGson.toJson(data), cls);
    }
}
