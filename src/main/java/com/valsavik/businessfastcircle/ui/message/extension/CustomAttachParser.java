/*
 * Turns a custom message's JSON into an attachment object and builds that JSON for sending. The
 * outer object holds an integer "type" and an optional "data" object. parse picks a class by type,
 * and packData, called from CustomAttachment.toJson and SnapChatAttachment.toJson, writes the same
 * two keys. Codes without a case, such as ForwardVideo (4), fall to DefaultCustomAttachment.
 */
package com.valsavik.businessfastcircle.ui.message.extension;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";


    /**
     * Returns null when json is not an object or lacks "type", since unboxing the missing Integer
     * throws and the exception is caught and logged. If a field parse throws later, the partly filled
     * attachment is still returned.
     */
    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            int type = object.getInteger(KEY_TYPE);
            // data is null when the key is absent; fromJson then skips parseData and the
            // attachment keeps its default field values.
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                // SnapChat and MAP are built straight from data and return early, so they never
                // pass through fromJson.
                case CustomAttachmentType.SnapChat:
                    return new SnapChatAttachment(data);
                case CustomAttachmentType.Transfer:
                    attachment = new TransferAttachment();
                    break;
                case CustomAttachmentType.RedPackets:
                    attachment = new RedPacketsAttachment();
                    break;
                case CustomAttachmentType.OpendRedPackets:
                    attachment = new RedPacketOpenedAttachment();
                    break;
                case CustomAttachmentType.UserCard:
                    attachment = new UserCardAttachment();
                    break;
                case CustomAttachmentType.MAP:
                    return new CLocationAttachment(data);
                case CustomAttachmentType.INVITE:
                    attachment = new CMsgInviteAttachment();
                    break;
                case CustomAttachmentType.SHARE_CONTENT:
                    attachment = new ShareContentAttachment();
                    break;
                // The raw data text is kept, but DefaultCustomAttachment's type is 0, so calling
                // toJson on it writes type 0, not the received code.
                default:
                    attachment = new DefaultCustomAttachment();
                    break;
            }
            attachment.fromJson(data);
        } catch (Exception e) {
            Log.e("CustomAttachParser", "Failed to parse custom attachment", e);
        }
        return attachment;
    }

    /**
     * Example: packData(9, {"reason":"x"}) gives {"type":9,"data":{"reason":"x"}}; with null data
     * only {"type":9} is written.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
