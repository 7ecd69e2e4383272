// Stand-in for the NetEase IM SDK: the record of an audio or video call left in the conversation.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class AVChatAttachment implements MsgAttachment {

    private int mType;
    private int mDuration;

    public AVChatAttachment(int type, int duration) {
        mType = type;
        mDuration = duration;
    }

    public AVChatAttachment(String attach) {
        try {
            JSONObject object = new JSONObject(attach);
            mType = object.optInt("type");
            mDuration = object.optInt("dur");
        } catch (JSONException e) {
            // an unreadable attachment keeps its defaults
        }
    }

    /** AVChatType's value */
    public int getType() {
        return mType;
    }

    /** in seconds; 0 for a call that never connected */
    public int getDuration() {
        return mDuration;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", mType);
            object.put("dur", mDuration);
        } catch (JSONException e) {
            // plain numbers
        }
        return object.toString();
    }
}
