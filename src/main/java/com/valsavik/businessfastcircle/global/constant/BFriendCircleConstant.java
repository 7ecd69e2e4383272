/*
 * Shared codes for the friend circle: strings "0" to "4" tag the kind of content a post publishes,
 * and ints 0 and 1 tell first-level comments from second-level ones.
 */
package com.valsavik.businessfastcircle.global.constant;

public class BFriendCircleConstant {

    // 发布类型
    public static final String PUBLISH_TYPE_NORMAL_INFO = "0";
    public static final String PUBLISH_TYPE_EALBUM = "1";
    public static final String PUBLISH_TYPE_SHOP = "2";
    public static final String PUBLISH_TYPE_PRODUCE_DETAIL = "3";
    public static final String PUBLISH_TYPE_ARTICLE_DETAIL = "4";

    // 一级评论
    public static final int TYPE_COMMENT_FIRST = 0;
    // 二级评论
    public static final int TYPE_COMMENT_SECOND = 1;


}
