// Stand-in for PictureSelector 2.x's PictureSelectionModel (com.luck.picture.lib): the picker's options, chained,
// then forResult opens the picker. The options of the vendor's preview, compression, camera and crop-editor screens
// (which the stand-in does not have) are accepted and have no effect; a crop is a centre crop to the aspect ratio.
package com.luck.picture.lib;

import android.content.Intent;

public class PictureSelectionModel {

    private final PictureSelector mSelector;
    private final Intent mIntent;

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        mSelector = selector;
        mIntent = new Intent(selector.getActivity(), PictureSelectorActivity.class);
        mIntent.putExtra(PictureSelectorActivity.EXTRA_MIME_TYPE, mimeType);
        mIntent.putExtra(PictureSelectorActivity.EXTRA_CAMERA, camera);
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_MAX_SELECT_NUM, maxSelectNum);
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_MIN_SELECT_NUM, minSelectNum);
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_SPAN_COUNT, imageSpanCount);
        return this;
    }

    /**
     * PictureConfig.SINGLE: a tap returns that file; PictureConfig.MULTIPLE: taps toggle, 完成 returns.
     */
    public PictureSelectionModel selectionMode(int selectionMode) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_SELECTION_MODE, selectionMode);
        return this;
    }

    /**
     * Thumbnails load at this fraction of their cell's size.
     */
    public PictureSelectionModel sizeMultiplier(float sizeMultiplier) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_SIZE_MULTIPLIER, sizeMultiplier);
        return this;
    }

    public PictureSelectionModel isGif(boolean showGif) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_SHOW_GIF, showGif);
        return this;
    }

    /**
     * Only videos up to this many seconds are listed.
     */
    public PictureSelectionModel videoMaxSecond(int videoMaxSecond) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_VIDEO_MAX_SECOND, videoMaxSecond);
        return this;
    }

    /**
     * Chosen images get a cropped copy (LocalMedia.getCutPath).
     */
    public PictureSelectionModel enableCrop(boolean enableCrop) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_ENABLE_CROP, enableCrop);
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_ASPECT_RATIO_X, aspectRatioX);
        mIntent.putExtra(PictureSelectorActivity.EXTRA_ASPECT_RATIO_Y, aspectRatioY);
        return this;
    }

    /**
     * The cropped copy is scaled down to at most this width (keeping its aspect ratio).
     */
    public PictureSelectionModel cropWH(int cropWidth, int cropHeight) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_CROP_WIDTH, cropWidth);
        return this;
    }

    public PictureSelectionModel previewImage(boolean enabled) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enabled) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enabled) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enabled) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean enabled) {
        return this;
    }

    public PictureSelectionModel compress(boolean enabled) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean enabled) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean enabled) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean enabled) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean enabled) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean enabled) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean enabled) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel isDragFrame(boolean enabled) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int value) {
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int value) {
        return this;
    }

    /**
     * Opens the picker; the caller's onActivityResult gets requestCode (PictureConfig.CHOOSE_REQUEST in most
     * screens) with RESULT_OK and the chosen files, or RESULT_CANCELED.
     */
    public void forResult(int requestCode) {
        mSelector.startActivityForResult(mIntent, requestCode);
    }
}
