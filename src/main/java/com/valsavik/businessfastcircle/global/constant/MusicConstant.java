/*
 * Music playback state kept in statics: mStatus starts at INIT (-1), and the other codes separate
 * playing (0) from three kinds of pause.
 */
package com.valsavik.businessfastcircle.global.constant;

public class MusicConstant {
    // 初始状态
    public static final int INIT = -1;
    // 播放状态
    public static final int PLAY = 0;
    // 手动暂停
    public static final int HANDLE_PAUSE = 1;
    // 息屏暂停
    public static final int SCREEN_OFF_PAUSE = 2;
    // 后台暂停
    public static final int BACKGROUND_PAUSE = 3;
    // 当前播放状态
    public static int mStatus = INIT;
    // 当前播放的音乐
    public static String mCurrentMusicUrl = "";
    public static boolean mMusicIsPause = false;




}
