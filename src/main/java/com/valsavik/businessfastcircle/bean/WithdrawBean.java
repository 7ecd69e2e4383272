/*
 * Holds one withdrawal record (amounts, time, status, account and bank details) plus a selection
 * flag, as mutable fields behind plain getters and setters. writeToParcel writes every field in a
 * fixed sequence, the protected Parcel constructor reads them back in that same sequence, and
 * CREATOR lets the framework call that constructor.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WithdrawBean implements Parcelable {

    /**
     * These codes are meant for the int mType; setType stores whatever int it is given.
     */
    public static final int TYPE_ALIPAY = 1;
    public static final int TYPE_BANK = 2;

    private String mId;
    private int mType;
    /**
     * mCost and mRealCost are kept as text while mMoney is a double; the class converts between
     * none of them, so each is set and read on its own.
     */
    private String mCost;
    private String mRealCost;
    private double mMoney;
    private String mTime;
    private int mStatus;
    private String mAccount;
    private String mBankName;
    private String mRemark;
    private String mWithdrawWay;
    private String mWithdrawStatus;
    /**
     * Starts false in a new bean. It is parcelled too, so a bean rebuilt from a Parcel keeps its
     * selected state.
     */
    private boolean mSelected = false;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getCost() {
        return mCost;
    }

    public void setCost(String cost) {
        mCost = cost;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public double getMoney() {
        return mMoney;
    }

    public void setMoney(double money) {
        mMoney = money;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getBankName() {
        return mBankName;
    }

    public void setBankName(String bankName) {
        mBankName = bankName;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public String getWithdrawWay() {
        return mWithdrawWay;
    }

    public void setWithdrawWay(String withdrawWay) {
        mWithdrawWay = withdrawWay;
    }

    public String getWithdrawStatus() {
        return mWithdrawStatus;
    }

    public void setWithdrawStatus(String withdrawStatus) {
        mWithdrawStatus = withdrawStatus;
    }

    public String getRealCost() {
        return mRealCost;
    }

    public void setRealCost(String realCost) {
        mRealCost = realCost;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors; only strings, numbers and one byte are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeInt(this.mType);
        dest.writeString(this.mCost);
        dest.writeString(this.mRealCost);
        dest.writeDouble(this.mMoney);
        dest.writeString(this.mTime);
        dest.writeInt(this.mStatus);
        // mSelected is written eighth, right after mStatus, not at its declared position, and the
        // constructor reads it at that same eighth spot. Any change must follow this method's
        // order, not the field order. It travels as one byte, 1 or 0.
        dest.writeByte(this.mSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.mAccount);
        dest.writeString(this.mBankName);
        dest.writeString(this.mRemark);
        dest.writeString(this.mWithdrawWay);
        dest.writeString(this.mWithdrawStatus);
    }

    /**
     * Explicit because declaring the Parcel constructor removes the implicit no-arg one.
     */
    public WithdrawBean() {
    }

    /**
     * Reads in the exact order written above; a read out of step would shift every later value
     * into the wrong field.
     */
    protected WithdrawBean(Parcel in) {
        this.mId = in.readString();
        this.mType = in.readInt();
        this.mCost = in.readString();
        this.mRealCost = in.readString();
        this.mMoney = in.readDouble();
        this.mTime = in.readString();
        this.mStatus = in.readInt();
        this.mSelected = in.readByte() != 0;
        this.mAccount = in.readString();
        this.mBankName = in.readString();
        this.mRemark = in.readString();
        this.mWithdrawWay = in.readString();
        this.mWithdrawStatus = in.readString();
    }

    /**
     * Must stay a public static field named CREATOR, the name the Parcelable machinery looks up to
     * rebuild instances.
     */
    public static final Creator<WithdrawBean> CREATOR = new Creator<WithdrawBean>() {
        @Override
        public WithdrawBean createFromParcel(Parcel source) {
            return new WithdrawBean(source);
        }

        @Override
        public WithdrawBean[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new WithdrawBean[size];
        }
    };
}
