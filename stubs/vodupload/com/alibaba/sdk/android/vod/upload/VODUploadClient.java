// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload): the upload client the app
// drives (init, addFile, start, and setUploadAuthAndAddress from onUploadStarted).
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

public interface VODUploadClient {
    void init(VODUploadCallback callback);

    void addFile(String filePath, VodInfo vodInfo);

    void start();

    void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress);
}
