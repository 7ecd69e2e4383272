// Stand-in for the NetEase IM SDK: what a message to or from a chat robot carries.
package com.netease.nimlib.sdk.robot.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotAttachment implements MsgAttachment {

    private String mFromRobotAccount;
    private boolean mRobotSend;
    private String mType;
    private String mContent;
    private String mTarget;
    private String mParams;

    public RobotAttachment(String robotAccount, boolean robotSend, String type, String content, String target, String params) {
        mFromRobotAccount = robotAccount;
        mRobotSend = robotSend;
        mType = type;
        mContent = content;
        mTarget = target;
        mParams = params;
    }

    public RobotAttachment(String attach) {
        try {
            JSONObject object = new JSONObject(attach);
            mFromRobotAccount = object.optString("robot", null);
            mRobotSend = object.optBoolean("robotSend");
            mType = object.optString("type", null);
            mContent = object.optString("content", null);
            mTarget = object.optString("target", null);
            mParams = object.optString("params", null);
        } catch (JSONException e) {
            // an unreadable attachment keeps its defaults
        }
    }

    /** the robot the message was sent to or came from */
    public String getFromRobotAccount() {
        return mFromRobotAccount;
    }

    /** true for the robot's answers, false for questions sent to it */
    public boolean isRobotSend() {
        return mRobotSend;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("robot", mFromRobotAccount);
            object.put("robotSend", mRobotSend);
            object.putOpt("type", mType);
            object.putOpt("content", mContent);
            object.putOpt("target", mTarget);
            object.putOpt("params", mParams);
        } catch (JSONException e) {
            // plain strings
        }
        return object.toString();
    }
}
