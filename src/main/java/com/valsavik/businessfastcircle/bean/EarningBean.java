package com.valsavik.businessfastcircle.bean;

/**
 * 收益 / 积分记录
 */
public class EarningBean {
    private String mId;
    private String mName;
    private String mTime;
    private double mAllEarning;

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public double getAllEarning() {
        return mAllEarning;
    }

    public void setAllEarning(double allEarning) {
        mAllEarning = allEarning;
    }
}
