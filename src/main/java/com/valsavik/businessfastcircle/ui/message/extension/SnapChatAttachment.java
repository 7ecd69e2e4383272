/*
 * Holds a burn-after-reading file attachment on the SDK's FileAttachment, reusing its path, md5,
 * url and size fields. CustomAttachParser builds it through the JSONObject constructor. toJson
 * wraps the fields with type SnapChat (2).
 */
package com.valsavik.businessfastcircle.ui.message.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 阅后即焚
 */

public class SnapChatAttachment extends FileAttachment {

    private static final String KEY_PATH = "path";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";


    public SnapChatAttachment() {
    }

    public SnapChatAttachment(JSONObject data) {
        load(data);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            // The local path is written only when send is false, so it is left out of the JSON
            // produced for sending.
            if(!send){
                if (!TextUtils.isEmpty(path)) {
                    object.put(KEY_PATH, path);
                }
            }
            if (!TextUtils.isEmpty(md5)) {
                object.put(KEY_MD5, md5);
            }
            // url and size are put even when empty; a null url is dropped by fastjson's default
            // serialisation.
            object.put(KEY_URL, url);
            object.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachParser.packData(CustomAttachmentType.SnapChat, object);
    }

    private void load(JSONObject data) {
        path = data.getString(KEY_PATH);
        md5 = data.getString(KEY_MD5);
        url = data.getString(KEY_URL);
        // containsKey guards the unboxing, since getLong returns null for a missing key; absent
        // size becomes 0.
        size = data.containsKey(KEY_SIZE) ? data.getLong(KEY_SIZE) : 0;
    }
}
