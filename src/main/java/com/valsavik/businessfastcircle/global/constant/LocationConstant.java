/*
 * Shared keys and defaults for location screens, including the two halves of a static map url.
 */
package com.valsavik.businessfastcircle.global.constant;

/**
 * 定位常量
 */
public class LocationConstant {
    // Extra
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ADDRESS = "address";
    public static final String IMG_URL = "img_url";

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_COLLECT = "collect";

    // 默认缩放比例
    public static final int DEFAULT_ZOOM_LEVEL = 15;

    public static final String ZOOM_LEVEL = "zoom_level";

    /**
     * A full static map url is built as STATIC_MAP_URL_1 + marker position + STATIC_MAP_URL_2; the
     * prefix ends with the | separator so the position follows the marker label directly.
     */
    public final static String STATIC_MAP_URL_1 = "http://maps.google.cn/maps/api/staticmap?size=200x100&zoom=13&markers=color:red|label:YourPosition|";
    public final static String STATIC_MAP_URL_2 = "&maptype=roadmap&sensor=false&format=jpg";
}
