// Stand-in for the NetEase IM SDK: how far the transfer of a message's attachment has got.
package com.netease.nimlib.sdk.msg.model;

public class AttachmentProgress {

    private final String mUuid;
    private final long mTransferred;
    private final long mTotal;

    public AttachmentProgress(String uuid, long transferred, long total) {
        mUuid = uuid;
        mTransferred = transferred;
        mTotal = total;
    }

    public String getUuid() {
        return mUuid;
    }

    public long getTransferred() {
        return mTransferred;
    }

    public long getTotal() {
        return mTotal;
    }
}
