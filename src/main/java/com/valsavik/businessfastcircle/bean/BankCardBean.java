/*
 * Holds a bank card record as seven strings: id, name, account number, opening bank, bank name,
 * phone and identify id. It passes them between Android components as a Parcelable. writeToParcel
 * writes the seven strings in a fixed sequence, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same sequence.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardBean implements Parcelable {
    private String mId;
    private String mName;
    private String mAccountNum;
    private String mOpenBank;
    private String mBankName;
    private String mPhone;
    private String mIdentifyId;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getAccountNum() {
        return mAccountNum;
    }

    public void setAccountNum(String mAccountNum) {
        this.mAccountNum = mAccountNum;
    }

    public String getOpenBank() {
        return mOpenBank;
    }

    public void setOpenBank(String mOpenBank) {
        this.mOpenBank = mOpenBank;
    }

    public String getBankName() {
        return mBankName;
    }

    public void setBankName(String mBankName) {
        this.mBankName = mBankName;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getIdentifyId() {
        return mIdentifyId;
    }

    public void setIdentifyId(String mIdentifyId) {
        this.mIdentifyId = mIdentifyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout. Each string lands in whichever field reads at
        // the same position, so swapping two lines silently swaps values such as account number
        // and phone; because every value is a string, nothing fails.
        dest.writeString(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mAccountNum);
        dest.writeString(this.mOpenBank);
        dest.writeString(this.mBankName);
        dest.writeString(this.mPhone);
        dest.writeString(this.mIdentifyId);
    }

    public BankCardBean() {
    }

    /**
     * Mirrors writeToParcel line for line. writeString and readString carry a null field across as
     * null.
     */
    protected BankCardBean(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
        this.mAccountNum = in.readString();
        this.mOpenBank = in.readString();
        this.mBankName = in.readString();
        this.mPhone = in.readString();
        this.mIdentifyId = in.readString();
    }

    public static final Parcelable.Creator<BankCardBean> CREATOR = new Parcelable.Creator<BankCardBean>() {
        @Override
        public BankCardBean createFromParcel(Parcel source) {
            return new BankCardBean(source);
        }

        @Override
        public BankCardBean[] newArray(int size) {
            return new BankCardBean[size];
        }
    };
}
