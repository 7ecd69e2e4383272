package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品规格. Parcelled inside ProductBean; writeToParcel and the Parcel constructor keep one order.
 */
public class ProductSpecBean implements Parcelable {
    private String mId;
    private String mName;
    private String mImage;
    private double mPrice;
    private int mNum;

    public ProductSpecBean() {
    }

    protected ProductSpecBean(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mImage = in.readString();
        mPrice = in.readDouble();
        mNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mImage);
        dest.writeDouble(mPrice);
        dest.writeInt(mNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductSpecBean> CREATOR = new Creator<ProductSpecBean>() {
        @Override
        public ProductSpecBean createFromParcel(Parcel in) {
            return new ProductSpecBean(in);
        }

        @Override
        public ProductSpecBean[] newArray(int size) {
            return new ProductSpecBean[size];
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

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        mNum = num;
    }
}
