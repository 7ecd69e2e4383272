/*
 * Models a business profile: id, level, avatar, name, description, a list of picture urls, collect
 * count, shop name, province, city, area, a QR code string, video url and id, the int fields
 * mEAlbumRead and mInfoPlatRead, a self flag and an open shop name. It moves between Android
 * components as a Parcelable. writeToParcel writes eighteen values, and CREATOR passes the Parcel
 * to the protected constructor, which reads them back in the same sequence.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BusinessBean implements Parcelable {

    //商家id
    private String mId;

    //商家等级
    private int mLevel;

    /**
     * 头像地址
     */
    private String mAvatar;

    private String  mName;

    //商家信息描述
    private String mDescribe;

    //banner图
    private List<String> mPictureList = new ArrayList<>();

    //收藏人数
    private int mCollectNum;

    private String mShopName;

    private String mProvince;

    private String mCity;

    private String mArea;

    private String mQRCode;

    private String mVideoUrl;

    private String mVideoId;

    //是否是自己的企业
    private boolean mSelf = false;

    private int mEAlbumRead;

    private int mInfoPlatRead;

    private String mOpenShopName;

    public BusinessBean(){
    }
    /**
     * The read sequence follows writeToParcel, not field declaration order: shop name comes
     * fourth, ahead of level, and mSelf comes second to last, as a byte. Reordering either method
     * alone misreads every value after the first change.
     */
    protected BusinessBean(Parcel in) {
        mId = in.readString();
        mAvatar = in.readString();
        mName = in.readString();
        mShopName = in.readString();
        mLevel = in.readInt();
        mDescribe = in.readString();
        // This replaces the empty list from the field initializer. If a null list was written,
        // createStringArrayList returns null, so after a round trip getPictureList can be null
        // even though a fresh bean starts with an empty list.
        mPictureList = in.createStringArrayList();
        mCollectNum = in.readInt();
        mProvince = in.readString();
        mCity = in.readString();
        mArea = in.readString();
        mQRCode = in.readString();
        mVideoUrl = in.readString();
        mVideoId = in.readString();
        mEAlbumRead = in.readInt();
        mInfoPlatRead = in.readInt();
        // The boolean travels as one byte: writeToParcel writes 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        mSelf = in.readByte() != 0;
        mOpenShopName = in.readString();
    }

    public static final Creator<BusinessBean> CREATOR = new Creator<BusinessBean>() {
        @Override
        public BusinessBean createFromParcel(Parcel in) {
            return new BusinessBean(in);
        }

        @Override
        public BusinessBean[] newArray(int size) {
            return new BusinessBean[size];
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int mLevel) {
        this.mLevel = mLevel;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public void setDescribe(String mDescribe) {
        this.mDescribe = mDescribe;
    }

    /**
     * Returns the bean's own list rather than a copy, so adding a url through the result changes
     * this bean.
     */
    public List<String> getPictureList() {
        return mPictureList;
    }

    /**
     * Stores the given reference as is. Passing null drops the starting empty list, and the null
     * is then carried through the parcel.
     */
    public void setPictureList(List<String> mPictureList) {
        this.mPictureList = mPictureList;
    }

    public int getCollectNum() {
        return mCollectNum;
    }

    public void setCollectNum(int mCollectNum) {
        this.mCollectNum = mCollectNum;
    }

    public String getShopName() {
        return mShopName;
    }

    public void setShopName(String mShopName) {
        this.mShopName = mShopName;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String mProvince) {
        this.mProvince = mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getArea() {
        return mArea;
    }

    public void setArea(String mArea) {
        this.mArea = mArea;
    }

    public String getQRCode() {
        return mQRCode;
    }

    public void setQRCode(String mQRCode) {
        this.mQRCode = mQRCode;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void setVideoId(String mVideoId) {
        this.mVideoId = mVideoId;
    }

    public boolean isSelf() {
        return mSelf;
    }

    public void setSelf(boolean mSelf) {
        this.mSelf = mSelf;
    }

    public int getEAlbumRead() {
        return mEAlbumRead;
    }

    public void setEAlbumRead(int EAlbumRead) {
        this.mEAlbumRead = EAlbumRead;
    }

    public int getInfoPlatRead() {
        return mInfoPlatRead;
    }

    public void setInfoPlatRead(int infoPlatRead) {
        this.mInfoPlatRead = infoPlatRead;
    }

    public String getOpenShopName() {
        return mOpenShopName;
    }

    public void setOpenShopName(String mOpenShopName) {
        this.mOpenShopName = mOpenShopName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mAvatar);
        dest.writeString(mName);
        dest.writeString(mShopName);
        dest.writeInt(mLevel);
        dest.writeString(mDescribe);
        // Writes the list length followed by each string, which is what createStringArrayList
        // expects at the same position in the Parcel constructor.
        dest.writeStringList(mPictureList);
        dest.writeInt(mCollectNum);
        dest.writeString(mProvince);
        dest.writeString(mCity);
        dest.writeString(mArea);
        dest.writeString(mQRCode);
        dest.writeString(mVideoUrl);
        dest.writeString(mVideoId);
        dest.writeInt(mEAlbumRead);
        dest.writeInt(mInfoPlatRead);
        dest.writeByte((byte) (mSelf ? 1 : 0));
        dest.writeString(mOpenShopName);
    }
}
