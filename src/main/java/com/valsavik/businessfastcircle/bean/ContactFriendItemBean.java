/*
 * A contact-list row carrying a UserBean; the constructor sets the user and item type, while the
 * other inherited fields keep their defaults.
 */
package com.valsavik.businessfastcircle.bean;

public class ContactFriendItemBean extends AbsContactItemBean{

    private UserBean mUserBean;

    public ContactFriendItemBean(UserBean userBean,int type){
        mUserBean = userBean;
        mItemType = type;
    }

    public UserBean getUserBean() {
        return mUserBean;
    }

    public void setUserBean(UserBean mUserBean) {
        this.mUserBean = mUserBean;
    }
}
