/*
 * Carries a user card as id, avatar, nickname and createTime strings. parseData reads them and
 * packData writes them back under the KEY_ constants, with type UserCard (7).
 */
package com.valsavik.businessfastcircle.ui.message.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 主页-名片
 */

public class UserCardAttachment extends CustomAttachment {
    public static final String KEY_ID = "id";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_NICKNAME = "nickname";
    /**
     * The JSON key is "createTime" and maps to mCreateTime, whatever the constant is called.
     */
    public static final String KEY_BUSINESS_TIME = "createTime";

    private String mId;
    private String mAvatar;
    private String mNickname;
    private String mCreateTime;


    public UserCardAttachment() {
        super(CustomAttachmentType.UserCard);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Missing keys read as null, so a partial card leaves those fields null instead of
        // throwing.
        mId = data.getString(KEY_ID);
        mAvatar = data.getString(KEY_AVATAR);
        mNickname = data.getString(KEY_NICKNAME);
        mCreateTime = data.getString(KEY_BUSINESS_TIME);

    }

    @Override
    protected JSONObject packData() {
        // Null fields are put but dropped by fastjson's default serialisation, so an unset avatar
        // sends no "avatar" key.
        JSONObject data = new JSONObject();
        data.put(KEY_ID, mId);
        data.put(KEY_AVATAR, mAvatar);
        data.put(KEY_NICKNAME, mNickname);
        data.put(KEY_BUSINESS_TIME, mCreateTime);
        return data;

    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }
}
