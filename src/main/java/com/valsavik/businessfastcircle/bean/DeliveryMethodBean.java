package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 配送方式 (name and fare); isDefault is 1 for the shop's default way. Parcelled inside ProductBean.
 */
public class DeliveryMethodBean implements Parcelable {
    private String mId;
    private String mName;
    private double mMoney;
    private int mIsDefault;

    public DeliveryMethodBean() {
    }

    protected DeliveryMethodBean(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mMoney = in.readDouble();
        mIsDefault = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeDouble(mMoney);
        dest.writeInt(mIsDefault);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeliveryMethodBean> CREATOR = new Creator<DeliveryMethodBean>() {
        @Override
        public DeliveryMethodBean createFromParcel(Parcel in) {
            return new DeliveryMethodBean(in);
        }

        @Override
        public DeliveryMethodBean[] newArray(int size) {
            return new DeliveryMethodBean[size];
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public double getMoney() {
        return mMoney;
    }

    public void setMoney(double money) {
        mMoney = money;
    }

    public int getIsDefault() {
        return mIsDefault;
    }

    public void setIsDefault(int isDefault) {
        mIsDefault = isDefault;
    }
}
