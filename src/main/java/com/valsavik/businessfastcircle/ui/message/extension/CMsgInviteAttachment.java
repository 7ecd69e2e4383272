/*
 * Carries an invite notice as a custom attachment with six string fields. fromJson in
 * CustomAttachment calls parseData to read them from the "data" object under the KEY_ constants.
 * toJson calls packData to write them back, wrapped with type INVITE (9). Every value stays a
 * string, so beInviters and isInvite keep whatever text form the sender used.
 */
package com.valsavik.businessfastcircle.ui.message.extension;

import com.alibaba.fastjson.JSONObject;

public class CMsgInviteAttachment extends CustomAttachment {
    public static final String KEY_ID = "inviteID";// 邀请通知的ID
    public static final String KEY_REASON = "reason";// 原因
    public static final String KEY_INVITER = "inviter";// 邀请人
    public static final String KEY_BE_INVITERS = "beInvite";// 被邀请人IDs
    public static final String KEY_IS_INVITE = "invite";// 是否为邀请
    /**
     * Read into and written from groupID; the value under "group" is taken as a string, not a
     * flag.
     */
    public static final String KEY_IS_GROUP = "group";// 群ID

    private String inviteID;
    private String reason;
    private String inviter;
    private String beInviters;
    private String isInvite;
    private String groupID;

    public CMsgInviteAttachment() {
        // Fixes the type code that toJson writes for every instance to INVITE.
        super(CustomAttachmentType.INVITE);
    }

    @Override
    protected void parseData(JSONObject data) {
        // fastjson's getString gives null for a missing key, so a partial payload leaves those
        // fields null instead of failing.
        inviteID = data.getString(KEY_ID);
        reason = data.getString(KEY_REASON);
        inviter = data.getString(KEY_INVITER);
        beInviters = data.getString(KEY_BE_INVITERS);
        // A JSON boolean or number here is turned into its text, e.g. true becomes "true".
        isInvite = data.getString(KEY_IS_INVITE);
        groupID = data.getString(KEY_IS_GROUP);
    }


    @Override
    protected JSONObject packData() {
        // Null fields are still put, but fastjson's default serialisation omits null values, so
        // they are absent from the sent JSON.
        JSONObject data = new JSONObject();
        data.put(KEY_ID, inviteID);
        data.put(KEY_REASON, reason);
        data.put(KEY_INVITER, inviter);
        data.put(KEY_BE_INVITERS, beInviters);
        data.put(KEY_IS_INVITE, isInvite);
        data.put(KEY_IS_GROUP, groupID);
        return data;
    }

    public String getInviteID() {
        return inviteID;
    }

    public void setInviteID(String inviteID) {
        this.inviteID = inviteID;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public String getBeInviters() {
        return beInviters;
    }

    public void setBeInviters(String beInviters) {
        this.beInviters = beInviters;
    }

    public String getIsInvite() {
        return isInvite;
    }

    public void setIsInvite(String isInvite) {
        this.isInvite = isInvite;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
