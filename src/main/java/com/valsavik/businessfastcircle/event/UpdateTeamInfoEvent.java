package com.valsavik.businessfastcircle.event;

/**
 * 群信息修改 (type tells which item content is)
 */
public class UpdateTeamInfoEvent {
    private int mType;
    private String mContent;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
