// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload.model): one file queued on a
// VODUploadClient, handed to every VODUploadCallback call about it.
package com.alibaba.sdk.android.vod.upload.model;

public class UploadFileInfo {
    private final String mFilePath;
    private final VodInfo mVodInfo;

    public UploadFileInfo(String filePath, VodInfo vodInfo) {
        mFilePath = filePath;
        mVodInfo = vodInfo;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
