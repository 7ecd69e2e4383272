// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): the content of a Weibo share (WeiboMultiMessage.mediaObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    /** A unique id for this piece of content. */
    public String identify;
    public String title;
    public String description;
    /** The link the share opens. */
    public String actionUrl;
    /** The thumbnail, JPEG-encoded. */
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
