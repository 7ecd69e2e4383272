package com.valsavik.businessfastcircle.bean;

import com.valsavik.businessfastcircle.R;

/**
 * 支付方式; the id is the payType sent to the server ("0" 支付宝, "1" 微信, "3" 余额).
 */
public enum PayMethodEnum {
    Alipay("0", R.drawable.alipay, "支付宝支付"),
    Wechat("1", R.drawable.wechat, "微信支付"),
    Balance("3", R.drawable.balance, "余额支付");

    private String mId;
    private int mIcon;
    private String mTitle;

    PayMethodEnum(String id, int icon, String title) {
        mId = id;
        mIcon = icon;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }
}
