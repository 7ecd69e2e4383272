package com.valsavik.businessfastcircle.inf;

import android.graphics.Bitmap;

/**
 * @desc: 截屏回调
 */
public interface ShotCallback {
    /**
     * 截屏完成
     *
     * @param bitmap
     */
    void onShotComplete(Bitmap bitmap);
}
