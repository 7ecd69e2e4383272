/*
 * Keeps the data object of an unrecognised type as JSON text and turns it back into an object when
 * packed.
 */
package com.valsavik.businessfastcircle.ui.message.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 对于未能解析的自定义消息类型，使用默认的附件解析。
 */

public class DefaultCustomAttachment extends CustomAttachment {

    private String content;

    public DefaultCustomAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.content = data.toJSONString();
    }

    @Override
    protected JSONObject packData() {
        // If parsing throws, the exception is swallowed and null is returned, so toJson writes
        // only the type.
        JSONObject data = null;
        try {
            data = JSONObject.parseObject(content);
        } catch (Exception e) {
        }
        return data;
    }

    public String getContent() {

        return content;
    }
}
