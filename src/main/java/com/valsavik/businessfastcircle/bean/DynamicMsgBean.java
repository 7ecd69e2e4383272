/*
 * Holds one notification about a post: who triggered it, when, which post it concerns, and comment
 * text where present. mType tells the three kinds apart using the constants below. It is a plain
 * in-memory object with no parceling.
 */
package com.valsavik.businessfastcircle.bean;

public class DynamicMsgBean {

    /**
     * Values for mType. The setter accepts any int, and nothing here rejects other values.
     */
    public static final int TYPE_COMMENT = 0;
    public static final int TYPE_LIKE_MSG = 1;
    public static final int TYPE_REMIND_MSG = 2;

    private String mId;
    private String mFromUserId;
    private String mFromUserAvatar;
    private String mFromUserName;
    /**
     * 评论/点赞/提及  0/1/2
     */
    private int mType;
    /**
     * Holds a reference to the whole post the message concerns. The setter stores the passed
     * instance itself, so later changes to that post are visible through this message.
     */
    private DynamicBean mDynamicBean ;
    /**
     * The comment text is filled in by whoever builds the message, and nothing here ties it to
     * mType.
     */
    private String mCommentContent;
    private String mCreateTime;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getFromUserId() {
        return mFromUserId;
    }

    public void setFromUserId(String fromUserId) {
        mFromUserId = fromUserId;
    }


    public String getFromUserAvatar() {
        return mFromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        mFromUserAvatar = fromUserAvatar;
    }

    public String getFromUserName() {
        return mFromUserName;
    }

    public void setFromUserName(String fromUserName) {
        mFromUserName = fromUserName;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public DynamicBean getDynamicBean() {
        return mDynamicBean;
    }

    public void setDynamicBean(DynamicBean dynamicBean) {
        mDynamicBean = dynamicBean;
    }

    public String getCommentContent() {
        return mCommentContent;
    }

    public void setCommentContent(String commentContent) {
        mCommentContent = commentContent;
    }
}
