// Stand-in for PictureSelector 2.x's LocalMedia (com.luck.picture.lib.entity): one picked image or video file,
// with its MIME type and, when the picker cropped it, the path of the cropped copy.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private final String mPath;
    private final String mPictureType;
    private String mCutPath;

    public LocalMedia(String path, String pictureType) {
        mPath = path;
        mPictureType = pictureType;
    }

    /**
     * The original file.
     */
    public String getPath() {
        return mPath;
    }

    /**
     * The MIME type, e.g. "image/jpeg" or "video/mp4".
     */
    public String getPictureType() {
        return mPictureType;
    }

    /**
     * The cropped copy, or null when the picker did not crop.
     */
    public String getCutPath() {
        return mCutPath;
    }

    public void setCutPath(String cutPath) {
        mCutPath = cutPath;
    }

    /**
     * Always null: the app never asks the picker to compress.
     */
    public String getCompressPath() {
        return null;
    }
}
