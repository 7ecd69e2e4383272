// Stand-in for the NetEase IM UI kit: one button of a chat screen's "more" panel (photo, file,
// location, ...). The panel gives it the Container and its index; results of the screens it starts
// come back through onActivityResult with the request code it passed to makeRequestCode.
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class BaseAction {
    private final int mIconResId;
    private final int mTitleId;
    private int mIndex;
    private Container mContainer;

    protected BaseAction(int iconResId, int titleId) {
        mIconResId = iconResId;
        mTitleId = titleId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getTitleId() {
        return mTitleId;
    }

    public void setContainer(Container container) {
        mContainer = container;
    }

    public Container getContainer() {
        return mContainer;
    }

    /** 在面板中的位置，用于区分各按钮的请求码 */
    public void setIndex(int index) {
        mIndex = index;
    }

    public Activity getActivity() {
        return mContainer.activity;
    }

    public String getAccount() {
        return mContainer.account;
    }

    public SessionTypeEnum getSessionType() {
        return mContainer.sessionType;
    }

    public abstract void onClick();

    /**
     * @param requestCode 传给 makeRequestCode 的原始请求码
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void sendMessage(IMMessage message) {
        mContainer.proxy.sendMessage(message);
    }

    /**
     * 把本按钮的请求码（0~255）编上按钮位置，供 startActivityForResult 使用；面板据此把结果交回本按钮
     */
    protected int makeRequestCode(int requestCode) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return ((mIndex + 1) << 8) + (requestCode & 0xff);
    }
}
