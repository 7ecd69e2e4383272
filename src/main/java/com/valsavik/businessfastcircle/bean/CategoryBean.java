package com.valsavik.businessfastcircle.bean;

/**
 * 分组 (好友分组 / 标签)
 */
public class CategoryBean {
    private String mId;
    private String mName;
    private int mType;
    private int mCount;
    private boolean mSelect;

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

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }
}
