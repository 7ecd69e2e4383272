package com.valsavik.businessfastcircle.util;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.WebpageObject;

import java.util.UUID;

/**
 * 微博分享内容
 */
public class WeiBoUtil {

    private WeiBoUtil() {
    }

    /**
     * 网页类型的分享内容
     */
    public static WebpageObject getWebpageObj(String url, String title, String description, Bitmap thumb) {
        WebpageObject webpage = new WebpageObject();
        webpage.identify = UUID.randomUUID().toString();
        webpage.title = title;
        webpage.description = description;
        webpage.actionUrl = url;
        webpage.defaultText = title;
        webpage.setThumbImage(thumb);
        return webpage;
    }
}
