/*
 * Carries shared content as share type, object ID, cover image and title. All four are read and
 * written as strings under the KEY_ constants, with type SHARE_CONTENT (11).
 */
package com.valsavik.businessfastcircle.ui.message.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 回复-分享内容
 */

public class ShareContentAttachment extends CustomAttachment {
    /**
     * This "type" sits inside the data object, apart from the outer "type" that CustomAttachParser
     * uses for the attachment code, so the two do not collide.
     */
    public static final String KEY_SHARE_TYPE = "type";//分享类型
    /**
     * Keys are case-sensitive; the object ID must arrive as uppercase "ID".
     */
    public static final String KEY_SHARE_OBJECT_ID = "ID";//分享对象ID
    public static final String KEY_SHARE_IMAGE = "coverImg";//分享封面图
    public static final String KEY_SHARE_TITLE = "title";//分享摘要标题

    private String mShareType;
    private String mObjectId;
    private String mShareImage;
    private String mShareTitle;

    public ShareContentAttachment() {
        super(CustomAttachmentType.SHARE_CONTENT);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Missing keys read as null, leaving the matching field null.
        mShareType = data.getString(KEY_SHARE_TYPE);
        mObjectId = data.getString(KEY_SHARE_OBJECT_ID);
        mShareImage = data.getString(KEY_SHARE_IMAGE);
        mShareTitle = data.getString(KEY_SHARE_TITLE);

    }

    @Override
    protected JSONObject packData() {
        // Null fields are put but dropped by fastjson's default serialisation, so a share with no
        // cover image sends no "coverImg" key.
        JSONObject data = new JSONObject();
        data.put(KEY_SHARE_TYPE, mShareType);
        data.put(KEY_SHARE_OBJECT_ID, mObjectId);
        data.put(KEY_SHARE_IMAGE, mShareImage);
        data.put(KEY_SHARE_TITLE, mShareTitle);
        return data;

    }

    public String getShareType() {
        return mShareType;
    }

    public void setShareType(String shareType) {
        this.mShareType = shareType;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        this.mObjectId = objectId;
    }

    public String getShareImage() {
        return mShareImage;
    }

    public void setShareImage(String shareImage) {
        this.mShareImage = shareImage;
    }

    public String getShareTitle() {
        return mShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.mShareTitle = shareTitle;
    }
}
