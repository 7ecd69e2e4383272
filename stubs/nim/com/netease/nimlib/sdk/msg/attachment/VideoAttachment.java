// Stand-in for the NetEase IM SDK: a video sent with a message.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAttachment extends FileAttachment {

    private long mDuration;
    private int mWidth;
    private int mHeight;

    public VideoAttachment() {
    }

    public VideoAttachment(String attach) {
        super(attach);
    }

    /** in milliseconds */
    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    protected void writeJson(JSONObject object, boolean send) throws JSONException {
        super.writeJson(object, send);
        object.put("dur", mDuration);
        object.put("w", mWidth);
        object.put("h", mHeight);
    }

    @Override
    protected void readJson(JSONObject object) {
        super.readJson(object);
        mDuration = object.optLong("dur");
        mWidth = object.optInt("w");
        mHeight = object.optInt("h");
    }
}
