/*
 * Carries one ReceiveAddressBean; the stored reference is shared, not copied, so edits made to the
 * bean after setting stay visible.
 */
package com.valsavik.businessfastcircle.event;

import com.valsavik.businessfastcircle.bean.ReceiveAddressBean;

public class UpdateReceiveAddressEvent {
    private ReceiveAddressBean mReceiveAddressBean;

    public ReceiveAddressBean getReceiveAddressBean() {
        return mReceiveAddressBean;
    }

    public void setReceiveAddressBean(ReceiveAddressBean receiveAddressBean) {
        mReceiveAddressBean = receiveAddressBean;
    }
}
