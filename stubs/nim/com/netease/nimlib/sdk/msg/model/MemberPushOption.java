// Stand-in for the NetEase IM SDK: forced push of a team message to chosen members.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;
import java.util.List;

public class MemberPushOption implements Serializable {

    private boolean mForcePush;
    private String mForcePushContent;
    private List<String> mForcePushList;

    public void setForcePush(boolean forcePush) {
        mForcePush = forcePush;
    }

    public void setForcePushContent(String forcePushContent) {
        mForcePushContent = forcePushContent;
    }

    public void setForcePushList(List<String> forcePushList) {
        mForcePushList = forcePushList;
    }

    public boolean isForcePush() {
        return mForcePush;
    }

    public String getForcePushContent() {
        return mForcePushContent;
    }

    public List<String> getForcePushList() {
        return mForcePushList;
    }
}
