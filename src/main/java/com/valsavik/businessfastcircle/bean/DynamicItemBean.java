/*
 * A feed row holding either a user header or a post, with mType selecting which reference the row
 * uses. Both references can be set at once, and nothing clears the one mType does not select.
 */
package com.valsavik.businessfastcircle.bean;

public class DynamicItemBean {

    /**
     * Values for mType: TYPE_USER means read mUserBean, and TYPE_DYNAMIC means read mDynamicBean.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_DYNAMIC = 1;

    /**
     * 类型，0表示用户信息，1表示动态信息
     */
    private int mType;

    /**
     * 用户信息
     */
    private UserBean mUserBean;

    /**
     * 动态信息
     */
    private DynamicBean mDynamicBean;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public UserBean getUserBean() {
        return mUserBean;
    }

    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    public DynamicBean getDynamicBean() {
        return mDynamicBean;
    }

    public void setDynamicBean(DynamicBean dynamicBean) {
        mDynamicBean = dynamicBean;
    }

}
