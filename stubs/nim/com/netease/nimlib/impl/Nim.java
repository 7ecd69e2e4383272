// Stand-in for the NetEase IM SDK: state shared by the stand-in's services (signed-in account, the
// account/token table the app's back end fills, user infos, main-thread delivery, file storage).
package com.netease.nimlib.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.StatusCode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class Nim {

    /** account → token, as issued by the app's back end */
    public static final Map<String, String> TOKENS = new HashMap<>();
    /** account → user info, as handed over by the app's back end */
    public static final Map<String, UserInfoImpl> USERS = new HashMap<>();

    public static Context sContext;
    public static String sStorageRoot;
    /** the signed-in account, null when signed out */
    public static String sAccount;
    public static String sToken;
    public static StatusCode sStatus = StatusCode.UNLOGIN;
    public static final ObserverList<StatusCode> ONLINE_STATUS = new ObserverList<>();

    private static Handler sHandler;

    private Nim() {
    }

    /** Runs r later on the main thread, as the SDK delivers callbacks and events. */
    public static synchronized void post(Runnable r) {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        sHandler.post(r);
    }

    public static void setStatus(StatusCode status) {
        if (sStatus != status) {
            sStatus = status;
            ONLINE_STATUS.fire(status);
        }
    }

    /** A folder below the SDK's storage root. */
    public static File dir(String name) {
        String root = sStorageRoot;
        if (root == null) {
            File base = sContext != null ? sContext.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
            root = new File(base, "nim").getAbsolutePath();
        }
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }
}
