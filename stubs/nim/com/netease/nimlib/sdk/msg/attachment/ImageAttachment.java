// Stand-in for the NetEase IM SDK: a picture sent with a message.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAttachment extends FileAttachment {

    private int mWidth;
    private int mHeight;

    public ImageAttachment() {
    }

    public ImageAttachment(String attach) {
        super(attach);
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
        object.put("w", mWidth);
        object.put("h", mHeight);
    }

    @Override
    protected void readJson(JSONObject object) {
        super.readJson(object);
        mWidth = object.optInt("w");
        mHeight = object.optInt("h");
    }
}
