/*
 * Carries one advertisement's id, type, background, url and shop id, and passes them between
 * Android components as a Parcelable. writeToParcel flattens the five fields, and CREATOR hands
 * the Parcel to the protected constructor to rebuild them, so those two methods must stay in step.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvertisementBean implements Parcelable {

    private int mAdvertId;
    /**
     * Starts at -1 instead of the int default 0, so a bean whose type was never set reports -1,
     * and a parcel round trip carries that -1 across unchanged.
     */
    private int mAdvertType = -1;
    private String mAdvertBg;
    private String mAdvertUrl;
    private String mAdvertShopId;

    public AdvertisementBean(){}

    /**
     * Reads in exactly the order writeToParcel writes: int id, background, url, int type, shop id.
     * Field declaration order does not matter here; a new field has to go at the same position in
     * both methods.
     */
    protected AdvertisementBean(Parcel in) {
        mAdvertId = in.readInt();
        mAdvertBg = in.readString();
        mAdvertUrl = in.readString();
        mAdvertType = in.readInt();
        mAdvertShopId = in.readString();
    }

    public static final Creator<AdvertisementBean> CREATOR = new Creator<AdvertisementBean>() {
        @Override
        public AdvertisementBean createFromParcel(Parcel in) {
            return new AdvertisementBean(in);
        }

        @Override
        public AdvertisementBean[] newArray(int size) {
            return new AdvertisementBean[size];
        }
    };

    public int getAdvertId() {
        return mAdvertId;
    }

    public void setAdvertId(int mAdvertId) {
        this.mAdvertId = mAdvertId;
    }

    public String getAdvertBg() {
        return mAdvertBg;
    }

    public void setAdvertBg(String mAdvertBg) {
        this.mAdvertBg = mAdvertBg;
    }

    public String getAdvertUrl() {
        return mAdvertUrl;
    }

    public void setAdvertUrl(String mAdvertUrl) {
        this.mAdvertUrl = mAdvertUrl;
    }

    public int getAdvertType() {
        return mAdvertType;
    }

    public void setAdvertType(int mAdvertType) {
        this.mAdvertType = mAdvertType;
    }

    public String getAdvertShopId() {
        return mAdvertShopId;
    }

    public void setAdvertShopId(String mAdvertShopId) {
        this.mAdvertShopId = mAdvertShopId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAdvertId);
        dest.writeString(mAdvertBg);
        dest.writeString(mAdvertUrl);
        dest.writeInt(mAdvertType);
        dest.writeString(mAdvertShopId);
    }
}
