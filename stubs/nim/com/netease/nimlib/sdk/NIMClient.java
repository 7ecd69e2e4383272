// Stand-in for the NetEase IM SDK: entry point; hands out the services, which keep their data in memory.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.impl.Nim;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class NIMClient {

    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    /** Keeps the context and options; signs in at once when loginInfo holds a valid account and token. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        Nim.sContext = context == null ? null : context.getApplicationContext();
        Nim.sStorageRoot = options == null ? null : options.sdkStorageRootPath;
        if (loginInfo != null) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = sServices.get(clazz);
        if (service == null) {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                service = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no such service: " + clazz.getName(), e);
            }
            sServices.put(clazz, service);
        }
        return (T) service;
    }

    public static StatusCode getStatus() {
        return Nim.sStatus;
    }
}
