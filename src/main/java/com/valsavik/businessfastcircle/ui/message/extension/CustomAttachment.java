/*
 * Base for attachments that carry a type code and a JSON "data" object. fromJson passes a non-null
 * object to parseData, and toJson wraps packData's result with the type; the send flag is not
 * used.
 */
package com.valsavik.businessfastcircle.ui.message.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件基类，子类需实现 parseData() 和 packData()。
 */

public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    /**
     * Package-private, so subclasses must live in this package.
     */
    CustomAttachment(int type) {
        this.type = type;
    }

    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, packData());
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
