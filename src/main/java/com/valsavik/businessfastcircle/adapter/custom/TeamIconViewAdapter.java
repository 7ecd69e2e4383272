package com.valsavik.businessfastcircle.adapter.custom;

import android.content.Context;
import android.widget.ImageView;

/**
 * Lets a TeamIconView create its child image views and load each avatar. T is the type of one
 * avatar entry.
 */
public abstract class TeamIconViewAdapter<T> {

    /**
     * 重写以将图片加载到目标视图
     *
     * @param context     上下文
     * @param imageView   目标视图
     * @param userAccount 群用户头像
     */
    public abstract void onDisplayImage(Context context, ImageView imageView, T userAccount);

    /**
     * 生成居中裁剪的图片视图
     *
     * @param context 上下文
     * @return 返回图片视图
     */
    public ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
