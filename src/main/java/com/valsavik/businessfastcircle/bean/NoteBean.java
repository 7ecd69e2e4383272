/*
 * Carries a note with its title, creation and reminder times, reminder flag, text and picture
 * paths, and can be sent between Android components as a Parcel. writeToParcel and the Parcel
 * constructor handle the same seven fields in the same order, and the boolean travels as a single
 * byte.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 笔记bean
 */
public class NoteBean implements Parcelable {
    public static final Creator<NoteBean> CREATOR = new Creator<NoteBean>() {
        @Override
        public NoteBean createFromParcel(Parcel in) {
            return new NoteBean(in);
        }

        @Override
        public NoteBean[] newArray(int size) {
            return new NoteBean[size];
        }
    };
    private String mId;//笔记id
    private String mTitle;//笔记图片名字
    private String mCreatTime;//创建时间
    private String mRemindTime;//提示时间
    /**
     * Written to the Parcel as byte 1 or 0; on reading, any nonzero byte counts as true.
     */
    private boolean mTip = false;//是否提示
    private String mContent;//笔记内容
    /**
     * Starts as an empty list. A note parcelled with a null list comes back with null rather than
     * an empty list, because createStringArrayList returns null for what writeStringList wrote for
     * null.
     */
    private ArrayList<String> mNotePicList = new ArrayList<>();//笔记图片

    public NoteBean() {
    }

    /**
     * The field order here must stay identical to writeToParcel, because a mismatch shifts every
     * later read. For example, swapping the mTitle and mCreatTime writes would put the time into
     * the title.
     */
    protected NoteBean(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mCreatTime = in.readString();
        mRemindTime = in.readString();
        mTip = in.readByte() != 0;
        mContent = in.readString();
        mNotePicList = in.createStringArrayList();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getCreatTime() {
        return mCreatTime;
    }

    public void setCreatTime(String creatTime) {
        mCreatTime = creatTime;
    }

    public boolean isTip() {
        return mTip;
    }

    public void setTip(boolean tip) {
        mTip = tip;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getRemindTime() {
        return mRemindTime;
    }

    public void setRemindTime(String remindTime) {
        mRemindTime = remindTime;
    }

    public ArrayList<String> getNotePicList() {
        return mNotePicList;
    }

    public void setNotePicList(ArrayList<String> notePicList) {
        mNotePicList = notePicList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mCreatTime);
        dest.writeString(mRemindTime);
        dest.writeByte((byte) (mTip ? 1 : 0));
        dest.writeString(mContent);
        dest.writeStringList(mNotePicList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
