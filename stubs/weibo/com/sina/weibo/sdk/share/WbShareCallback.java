// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share): the result of a Weibo share, implemented by the
// activity that owns the WbShareHandler.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
