package com.valsavik.businessfastcircle.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valsavik.businessfastcircle.global.LocalApplication;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isConnected() {
        return isConnected(LocalApplication.getInstance());
    }

    static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
