// Stand-in for the NetEase IM SDK: a voice clip sent with a message.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioAttachment extends FileAttachment {

    private long mDuration;

    public AudioAttachment() {
    }

    public AudioAttachment(String attach) {
        super(attach);
    }

    /** in milliseconds */
    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    protected void writeJson(JSONObject object, boolean send) throws JSONException {
        super.writeJson(object, send);
        object.put("dur", mDuration);
    }

    @Override
    protected void readJson(JSONObject object) {
        super.readJson(object);
        mDuration = object.optLong("dur");
    }
}
