package com.valsavik.businessfastcircle.global;

/**
 * 当前定位 (省市区) and the camera's video folder. It extends global.constant.Constant, so
 * mLatitude/mLongitude written here are the same fields LocationMapActivity reads there.
 */
public class Constant extends com.valsavik.businessfastcircle.global.constant.Constant {
    // 当前定位的省市区, empty until a location arrives
    public static String LOCAL_PROVINCE = "";
    public static String LOCAL_CITY = "";
    public static String LOCAL_AREA = "";

    // 拍摄视频保存目录
    public static final String VIDEO_PATH = RECORD_VIDEO_SAVE_ROOT_PATH;
}
