/*
 * Carries one delivery address (receiver, phone, province, city, area, detail line, default flag)
 * between Android components as a Parcelable. The Parcel constructor reads the fields back in
 * exactly the order writeToParcel writes them, and CREATOR lets Android rebuild single instances
 * and arrays from a Parcel. The rest are plain accessors.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>选择收货地址bean</p>
 */

public class ReceiveAddressBean implements Parcelable {
    private String mId;
    private String mReceiverName;
    private String mPhone;
    private String mProvinceName;
    private String mCityName;
    private String mAreaName;
    private String mDetailAddress;
    /**
     * Kept as an int flag rather than a boolean and parcelled with writeInt and readInt, so
     * whatever integer is set survives the round trip unchanged.
     */
    private int mIsDefaultAddress;

    public ReceiveAddressBean() {
    }

    /**
     * Reads seven strings and then one int, mirroring writeToParcel. A field added to only one
     * side shifts every following read.
     */
    protected ReceiveAddressBean(Parcel in) {
        mId = in.readString();
        mReceiverName = in.readString();
        mPhone = in.readString();
        mProvinceName = in.readString();
        mCityName = in.readString();
        mAreaName = in.readString();
        mDetailAddress = in.readString();
        mIsDefaultAddress = in.readInt();
    }

    public static final Creator<ReceiveAddressBean> CREATOR = new Creator<ReceiveAddressBean>() {
        @Override
        public ReceiveAddressBean createFromParcel(Parcel in) {
            return new ReceiveAddressBean(in);
        }

        @Override
        public ReceiveAddressBean[] newArray(int size) {
            // Returns an array of nulls of the requested size; the elements are filled in
            // separately through createFromParcel.
            return new ReceiveAddressBean[size];
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getReceiverName() {
        return mReceiverName;
    }

    public void setReceiverName(String mReceiverName) {
        this.mReceiverName = mReceiverName;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public void setProvinceName(String mProvinceName) {
        this.mProvinceName = mProvinceName;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getAreaName() {
        return mAreaName;
    }

    public void setAreaName(String mAreaName) {
        this.mAreaName = mAreaName;
    }

    public String getDetailAddress() {
        return mDetailAddress;
    }

    public void setDetailAddress(String mDetailAddress) {
        this.mDetailAddress = mDetailAddress;
    }

    public int getIsDefaultAddress() {
        return mIsDefaultAddress;
    }

    public void setIsDefaultAddress(int mIsDefaultAddress) {
        this.mIsDefaultAddress = mIsDefaultAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is this bean's wire format: id, receiver, phone, province, city, area and
        // detail, then the default flag.
        dest.writeString(this.mId);
        dest.writeString(this.mReceiverName);
        dest.writeString(this.mPhone);
        dest.writeString(this.mProvinceName);
        dest.writeString(this.mCityName);
        dest.writeString(this.mAreaName);
        dest.writeString(this.mDetailAddress);
        dest.writeInt(this.mIsDefaultAddress);
    }
}
