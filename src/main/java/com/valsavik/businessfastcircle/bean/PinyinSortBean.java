/*
 * Wraps any value together with the pinyin initial used to sort and group it alphabetically, plus
 * a ShowLetter flag. The CREATOR is declared on the raw type, so callers need an unchecked cast to
 * get a typed instance.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * function: 汉字拼音排序bean
 */
public class PinyinSortBean<T> implements Parcelable {
    public static final Creator<PinyinSortBean> CREATOR = new Creator<PinyinSortBean>() {
        @Override
        public PinyinSortBean createFromParcel(Parcel in) {
            return new PinyinSortBean(in);
        }

        @Override
        public PinyinSortBean[] newArray(int size) {
            return new PinyinSortBean[size];
        }
    };
    private String mSortLetters; //显示拼音的首字母
    private T mValue;//数据实体类
    private boolean ShowLetter;

    public PinyinSortBean() {
    }

    /**
     * Only mSortLetters is parcelled. After a round trip, mValue is null and ShowLetter is false,
     * whatever they held before.
     */
    protected PinyinSortBean(Parcel in) {
        mSortLetters = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSortLetters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
    }

    public String getSortLetters() {
        return mSortLetters;
    }

    public void setSortLetters(String sortLetters) {
        mSortLetters = sortLetters;
    }

    public boolean isShowLetter() {
        return ShowLetter;
    }

    public void setShowLetter(boolean showLetter) {
        ShowLetter = showLetter;
    }
}
