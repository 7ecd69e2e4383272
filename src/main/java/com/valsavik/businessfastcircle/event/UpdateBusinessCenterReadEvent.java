package com.valsavik.businessfastcircle.event;

/**
 * 商家中心条目已读 (type tells which kind of item id is)
 */
public class UpdateBusinessCenterReadEvent {
    private String mId;
    private int mType;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
