/*
 * Holds one logistics tracking entry as a time string and a place string, read and set through
 * plain accessors with no parsing or checks.
 */
package com.valsavik.businessfastcircle.bean;

public class ExpressDetailBean {
    private String mExpressData;//物流时间
    private String mExpressPlace;//物流地点

    public ExpressDetailBean() {
    }

    public String getExpressData() {
        return mExpressData;
    }

    public void setExpressData(String expressData) {
        mExpressData = expressData;
    }

    public String getExpressPlace() {
        return mExpressPlace;
    }

    public void setExpressPlace(String expressPlace) {
        mExpressPlace = expressPlace;
    }
}
