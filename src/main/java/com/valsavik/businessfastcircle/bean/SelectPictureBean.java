package com.valsavik.businessfastcircle.bean;

/**
 * 投诉时选择的图片; picture is false for the add tile
 */
public class SelectPictureBean {
    private boolean mPicture;
    private String mPath;

    public boolean isPicture() {
        return mPicture;
    }

    public void setPicture(boolean picture) {
        mPicture = picture;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
