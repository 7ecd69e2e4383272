// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): a web page link shared to Weibo (built by util/WeiBoUtil).
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    /** The text posted with the link. */
    public String defaultText;
}
