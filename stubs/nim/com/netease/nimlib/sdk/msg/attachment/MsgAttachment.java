// Stand-in for the NetEase IM SDK: what a non-text message carries; stored and sent as toJson's text.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {

    /** send: the copy that goes to the receivers, without local paths */
    String toJson(boolean send);
}
