/*
 * Carries one DynamicBean by reference; a reader that changes the bean changes the same object the
 * sender set.
 */
package com.valsavik.businessfastcircle.event;

import com.valsavik.businessfastcircle.bean.DynamicBean;

/**
 * @description 1.关注动态点赞
 */

public class UpdateDynamicEvent {
    private DynamicBean mDynamicBean;

    public DynamicBean getDynamicBean() {
        return mDynamicBean;
    }

    public void setDynamicBean(DynamicBean dynamicBean) {
        mDynamicBean = dynamicBean;
    }
}
