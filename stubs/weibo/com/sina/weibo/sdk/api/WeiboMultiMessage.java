// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): the message handed to WbShareHandler.shareMessage.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public BaseMediaObject mediaObject;
}
