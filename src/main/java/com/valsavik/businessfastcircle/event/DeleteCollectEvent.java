/*
 * Carries one CollectBean reference; the getter returns whatever the setter last stored, or null
 * if it was never set.
 */
package com.valsavik.businessfastcircle.event;

import com.valsavik.businessfastcircle.bean.CollectBean;

public class DeleteCollectEvent {
    private CollectBean mCollectBean;

    public CollectBean getCollectBean() {
        return mCollectBean;
    }

    public void setCollectBean(CollectBean mCollectBean) {
        this.mCollectBean = mCollectBean;
    }
}
