/*
 * Holds app-wide values: service keys, storage paths built under external storage, and mutable
 * static fields that screens set and read to share visibility, focus, call and location state.
 */
package com.valsavik.businessfastcircle.global.constant;

import android.os.Environment;

import java.io.File;

/**
 * 一些常量
 */
public class Constant {
    // 网易云信全局键
    public final static String NETEASE_APP_KEY = "YOUR_NETEASE_APP_KEY";

    // 微信
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_SECRET = "YOUR_WECHAT_SECRET";

    // 全局键
    public final static String SP_NAME = "BusinessFastCircle";
    public final static String APP_NAME = "BusinessFastCircle";
    /**
     * Evaluated once, when the class is first initialized, so every path below is fixed from then
     * on; each derived path joins the root with File.separator, for example
     * root/BusinessFastCircle/picture.
     */
    public final static String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final static String SDCARD_PATH = SDCARD_ROOT_PATH + File.separator + APP_NAME;
    public final static String PICTURE_PATH = SDCARD_ROOT_PATH + File.separator + APP_NAME + File.separator + "picture";
    /**
     * Unlike the folders above, the apk path is a file directly in the storage root, named after
     * the app plus the .apk suffix, so it sits beside the app folder, not inside it.
     */
    public final static String APK_SAVE_PATH = SDCARD_ROOT_PATH + File.separator + APP_NAME + ".apk";
    public final static String RECORD_VIDEO_SAVE_ROOT_PATH = SDCARD_ROOT_PATH + File.separator + APP_NAME + File.separator + "video";
    public final static String DOWNLOAD_SAVE_ROOT_PATH = SDCARD_ROOT_PATH + File.separator + APP_NAME + File.separator + "download";

    public final static int TYPE_INSIDE = 0;
    public static final int TYPE_EXTERNAL = 1;
    public static final int TYPE_SHOP = 2;

    // 当前APP开启时间
    public static long mAppLaunchTime;
    // 主要界面fragment可见性
    public static boolean mMainFragmentVisible = false;
    /**
     * These are plain non-final statics shared by every caller; each starts false until some
     * screen assigns it.
     */
    public static boolean mHomepageFragmentVisible = false;
    public static boolean mHotVideoFragmentVisible = false;
    public static boolean mUserFragmentVisible = false;
    // MainActivity1窗口焦点
    public static boolean mMainActivity1WindowFocus = false;
    // 主界面侧滑是否打开
    public static boolean mMainDrawLayoutOpen = false;
    // 是否最小化视频通话
    public static boolean mInAVChatMinimize = false;

    // 是否需要显示控制说明
    public static boolean mNeedShowControlPrompt = true;

    // 群组设置跳转用
    public static String mGroupSetSelect = "group_select";

    public static final String USER = "user";

    // 用户详情跳转键
    public static final String USER_DETAIL_INFO_AUTHOR = "author";
    public static final String USER_DETAIL_INFO_MINE = "mine";


    // 当前地址
    public static double mLatitude;
    /**
     * Last known location, kept as statics; the doubles start at 0.0 and the strings at null until
     * something assigns them.
     */
    public static double mLongitude;
    public static String mAdCode;
    public static String mAddress;


    public static final String TECENT_BUGGLY_APP_ID = "YOUR_BUGLY_APP_ID";

}
