/*
 * Carries one electronic-album entry, either a picture or a video as chosen by mType, with its
 * page position and its list of tags. Android can pass it between components as a Parcel. The
 * Parcel constructor reads the fields in the same order that writeToParcel writes them. The player
 * reference is held only in memory and is never written.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.neliveplayer.playerkit.sdk.VodPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子相册图片bean
 */
public class EAlbumPictureBean implements Parcelable {
    /**
     * Callers compare getType() against these two values; nothing in this class checks that mType
     * holds one of them.
     */
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final Creator<EAlbumPictureBean> CREATOR = new Creator<EAlbumPictureBean>() {
        @Override
        public EAlbumPictureBean createFromParcel(Parcel in) {
            return new EAlbumPictureBean(in);
        }

        @Override
        public EAlbumPictureBean[] newArray(int size) {
            return new EAlbumPictureBean[size];
        }
    };
    /**
     * This field is public and also has a getter and setter. It is not parcelled, so a copy
     * rebuilt from a Parcel has a null player.
     */
    public VodPlayer mVodPlayer;//网易视频播放器
    private String mId;//图片id
    private String mPictureName;//图片名字
    private String mPictureUrl;//图片下载地址
    /**
     * Starts as an empty list. If the list was set to null, a Parcel round trip gives null back
     * rather than an empty list, because writeTypedList records the null and createTypedArrayList
     * returns null for it.
     */
    private List<PictureTagBean> mPictureTagList = new ArrayList<>();//标签列表
    private int mPage;//图片所在页码
    private int mIndex;//图片在页面索引
    private int mType;//文件类型，1图片，2视频
    private String mVideoUrl;//视频地址

    public EAlbumPictureBean() {
    }

    /**
     * Reads the eight parcelled fields in the same order writeToParcel writes them. Adding or
     * reordering a field means changing both methods together, or every later value is read from
     * the wrong position.
     */
    protected EAlbumPictureBean(Parcel in) {
        mId = in.readString();
        mPictureName = in.readString();
        mPictureUrl = in.readString();
        mPictureTagList = in.createTypedArrayList(PictureTagBean.CREATOR);
        mPage = in.readInt();
        mIndex = in.readInt();
        mType = in.readInt();
        mVideoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mPictureName);
        dest.writeString(mPictureUrl);
        // Each tag is flattened by PictureTagBean.writeToParcel and rebuilt on reading through
        // PictureTagBean.CREATOR.
        dest.writeTypedList(mPictureTagList);
        dest.writeInt(mPage);
        dest.writeInt(mIndex);
        dest.writeInt(mType);
        dest.writeString(mVideoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getPictureName() {
        return mPictureName;
    }

    public void setPictureName(String pictureName) {
        mPictureName = pictureName;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        mPictureUrl = pictureUrl;
    }

    public List<PictureTagBean> getPictureTagList() {
        return mPictureTagList;
    }

    public void setPictureTagList(List<PictureTagBean> pictureTagList) {
        mPictureTagList = pictureTagList;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public VodPlayer getVodPlayer() {
        return mVodPlayer;
    }

    public void setVodPlayer(VodPlayer vodPlayer) {
        mVodPlayer = vodPlayer;
    }
}
