// Stand-in for the NetEase IM SDK: tells that a message was revoked by its sender.
package com.netease.nimlib.sdk.msg.model;

public class RevokeMsgNotification {

    /** revoked while the receiver was signed in */
    public static final int TYPE_ONLINE = 1;
    /** revoked while the receiver was signed out; told at its next sign-in */
    public static final int TYPE_OFFLINE = 2;

    private final IMMessage mMessage;
    private final int mNotificationType;

    public RevokeMsgNotification(IMMessage message, int notificationType) {
        mMessage = message;
        mNotificationType = notificationType;
    }

    public IMMessage getMessage() {
        return mMessage;
    }

    public int getNotificationType() {
        return mNotificationType;
    }
}
