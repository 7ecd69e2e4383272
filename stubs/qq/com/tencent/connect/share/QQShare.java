// Stand-in for the QQ open SDK (com.tencent.connect.share): the keys and values of a shareToQQ bundle. The
// values are the ones the app itself writes as literals ("req_type" 1, "title", "summary", "targetUrl",
// "imageUrl", "cflag" 1) in ArticleDetailActivity.
package com.tencent.connect.share;

public final class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    /** A picture-and-text message that opens targetUrl. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";
    /** In SHARE_TO_QQ_EXT_INT: open the Qzone share instead of a chat. */
    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;

    private QQShare() {
    }
}
