// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload.model): the catalogue data of an
// uploaded video. The local "upload" of VODUploadClientImpl has no catalogue, so these are only kept.
package com.alibaba.sdk.android.vod.upload.model;

import java.util.List;

public class VodInfo {
    private String mTitle;
    private String mDesc;
    private Integer mCateId;
    private Boolean mIsProcess;
    private List<String> mTags;
    private Boolean mIsShowWaterMark;
    private Integer mPriority;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setCateId(Integer cateId) {
        mCateId = cateId;
    }

    public void setIsProcess(Boolean isProcess) {
        mIsProcess = isProcess;
    }

    public void setTags(List<String> tags) {
        mTags = tags;
    }

    public void setIsShowWaterMark(Boolean isShowWaterMark) {
        mIsShowWaterMark = isShowWaterMark;
    }

    public void setPriority(Integer priority) {
        mPriority = priority;
    }
}
