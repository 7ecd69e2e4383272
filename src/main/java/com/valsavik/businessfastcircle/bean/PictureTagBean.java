/*
 * Describes a tag placed on a picture at an x/y position, with a horizontal or vertical direction
 * and the id and name of the tagged object. It can be passed as a Parcel, including inside
 * EAlbumPictureBean's tag list.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片标签bean
 */
public class PictureTagBean implements Parcelable {
    public static final int HORIZONTAL = 0;//横向
    public static final int VERTICAL = 1;//竖向
    public static final Creator<PictureTagBean> CREATOR = new Creator<PictureTagBean>() {
        @Override
        public PictureTagBean createFromParcel(Parcel in) {
            return new PictureTagBean(in);
        }

        @Override
        public PictureTagBean[] newArray(int size) {
            return new PictureTagBean[size];
        }
    };
    private float mX;//坐标x
    private float mY;//坐标y
    /**
     * New tags default to HORIZONTAL; setDirection accepts any int without checking that it is 0
     * or 1.
     */
    private int mDirection = HORIZONTAL;//方向
    private String mObjectId;//牵主或宠物id
    private String mObjectName;//牵主或宠物名字

    public PictureTagBean() {
    }

    /**
     * Direction is written and read last, after the name, which differs from its declaration
     * order. Both methods must keep this same sequence: two floats, two strings, then one int.
     */
    protected PictureTagBean(Parcel in) {
        mX = in.readFloat();
        mY = in.readFloat();
        mObjectId = in.readString();
        mObjectName = in.readString();
        mDirection = in.readInt();
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public String getObjectName() {
        return mObjectName;
    }

    public void setObjectName(String objectName) {
        mObjectName = objectName;
    }

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mX);
        dest.writeFloat(mY);
        dest.writeString(mObjectId);
        dest.writeString(mObjectName);
        dest.writeInt(mDirection);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
