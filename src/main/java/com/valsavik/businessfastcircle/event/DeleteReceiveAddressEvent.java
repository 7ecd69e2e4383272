/*
 * Carries one ReceiveAddressBean; the setter stores the reference itself, so a reader sees later
 * changes made to that bean.
 */
package com.valsavik.businessfastcircle.event;

import com.valsavik.businessfastcircle.bean.ReceiveAddressBean;

public class DeleteReceiveAddressEvent {
    private ReceiveAddressBean mReceiveAddressBean;

    public ReceiveAddressBean getReceiveAddressBean() {
        return mReceiveAddressBean;
    }

    public void setReceiveAddressBean(ReceiveAddressBean mReceiveAddressBean) {
        this.mReceiveAddressBean = mReceiveAddressBean;
    }
}
