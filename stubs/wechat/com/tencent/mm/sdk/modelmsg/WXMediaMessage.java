// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the message carried by a share request.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** What the message shows (e.g. a web page). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    /** Thumbnail as encoded image bytes. */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
