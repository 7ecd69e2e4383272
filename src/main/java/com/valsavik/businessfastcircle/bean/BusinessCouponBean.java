/*
 * Groups a business's coupons: the outer bean holds the business id, avatar, name and level and a
 * list of CouponBean entries. Each CouponBean holds a coupon's amounts, description, time range,
 * type code, usable product ids, received and used flags and a deduction percent. CouponBean is
 * Parcelable by itself while the outer bean is not, so a single coupon can be put in a Parcel but
 * the whole group cannot.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BusinessCouponBean {

    private String mBusinessId;

    private String mBusinessAvatar;

    private String mBusinessName;

    private String mBusinessLevel;

    /**
     * Starts as an empty list, so getCouponList returns null only after setCouponList(null). The
     * getter returns this same list object, not a copy.
     */
    private List<BusinessCouponBean.CouponBean> mCouponList = new ArrayList<>();

    public String getBusinessId() {
        return mBusinessId;
    }

    public void setBusinessId(String mBusinessId) {
        this.mBusinessId = mBusinessId;
    }

    public String getBusinessAvatar() {
        return mBusinessAvatar;
    }

    public void setBusinessAvatar(String mBusinessAvatar) {
        this.mBusinessAvatar = mBusinessAvatar;
    }

    public String getBusinessName() {
        return mBusinessName;
    }

    public void setBusinessName(String mBusinessName) {
        this.mBusinessName = mBusinessName;
    }

    public String getBusinessLevel() {
        return mBusinessLevel;
    }

    public void setBusinessLevel(String mBusinessLevel) {
        this.mBusinessLevel = mBusinessLevel;
    }

    public List<CouponBean> getCouponList() {
        return mCouponList;
    }

    public void setCouponList(List<CouponBean> mCouponList) {
        this.mCouponList = mCouponList;
    }

    /**
     * Being a static nested class, a coupon can be created and parceled without any outer
     * BusinessCouponBean instance.
     */
    public static class CouponBean implements Parcelable {

        private String mId;

        /**
         * Written and read as a double, second in the parcel layout, right after the id.
         */
        private double mNeedFullMoney;
        /**
         * 优惠券金额
         */
        private double mMoney;
        /**
         * 描述
         */
        private String mDescribe;
        /**
         * 开始时间
         */
        private String mBeginTime;
        /**
         * 结束时间
         */
        private String mEndTime;
        /**
         * 优惠券类型：1通用，2满减，3商品专用
         */
        private String mType;
        /**
         * 可用商品id集合
         */
        private List<String> mCanUseProductIdList = new ArrayList<>();

        /**
         * 0未领取
         */
        private int mIsReceived;

        /**
         * 0未使用
         */
        private int mIsUsed;

        /**
         * 全额抵扣的百分比
         */
        private double mDeductionPercent;

        public String getId() {
            return mId;
        }

        public void setId(String mId) {
            this.mId = mId;
        }

        public double getMoney() {
            return mMoney;
        }

        public void setMoney(double mMoney) {
            this.mMoney = mMoney;
        }

        public String getDescribe() {
            return mDescribe;
        }

        public void setDescribe(String mDescribe) {
            this.mDescribe = mDescribe;
        }

        public String getBeginTime() {
            return mBeginTime;
        }

        public void setBeginTime(String mBeginTime) {
            this.mBeginTime = mBeginTime;
        }

        public String getEndTime() {
            return mEndTime;
        }

        public void setEndTime(String mEndTime) {
            this.mEndTime = mEndTime;
        }

        public String getType() {
            return mType;
        }

        public void setType(String mType) {
            this.mType = mType;
        }

        public List<String> getCanUseProductIdList() {
            return mCanUseProductIdList;
        }

        public void setCanUseProductIdList(List<String> mCanUseProductIdList) {
            this.mCanUseProductIdList = mCanUseProductIdList;
        }

        public int getIsReceived() {
            return mIsReceived;
        }

        public void setIsReceived(int mIsReceived) {
            this.mIsReceived = mIsReceived;
        }

        public int getIsUsed() {
            return mIsUsed;
        }

        public void setIsUsed(int mIsUsed) {
            this.mIsUsed = mIsUsed;
        }

        public double getNeedFullMoney() {
            return mNeedFullMoney;
        }

        public void setNeedFullMoney(double mNeedFullMoney) {
            this.mNeedFullMoney = mNeedFullMoney;
        }

        public double getDeductionPercent() {
            return mDeductionPercent;
        }

        public void setDeductionPercent(double mDeductionPercent) {
            this.mDeductionPercent = mDeductionPercent;
        }

        /**
         * These are the codes for mType as listed in its field comment: "1" general use, "2" full
         * reduction, "3" product-specific. They are strings, so compare with equals; == tests
         * identity and can fail for equal strings built at run time.
         */
        public static final String TYPE_COMMON_USE = "1";
        public static final String TYPE_FULL_REDUCTION = "2";
        public static final String TYPE_SPECIAL_PRODUCT_USE = "3";

        public CouponBean(){}

        /**
         * Reads in writeToParcel order: id, two doubles, four strings, the product id list, two
         * ints, then the deduction percent as a double. Changing the type of one value on only one
         * side shifts every later read.
         */
        protected CouponBean(Parcel in) {
            mId = in.readString();
            mNeedFullMoney = in.readDouble();
            mMoney = in.readDouble();
            mDescribe = in.readString();
            mBeginTime = in.readString();
            mEndTime = in.readString();
            mType = in.readString();
            // Yields null, not an empty list, when a null list was written, which replaces the
            // field initializer's empty list.
            mCanUseProductIdList = in.createStringArrayList();
            mIsReceived = in.readInt();
            mIsUsed = in.readInt();
            mDeductionPercent = in.readDouble();
        }

        public static final Creator<CouponBean> CREATOR = new Creator<CouponBean>() {
            @Override
            public BusinessCouponBean.CouponBean createFromParcel(Parcel in) {
                return new BusinessCouponBean.CouponBean(in);
            }

            @Override
            public BusinessCouponBean.CouponBean[] newArray(int size) {
                return new BusinessCouponBean.CouponBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeDouble(mNeedFullMoney);
            dest.writeDouble(mMoney);
            dest.writeString(mDescribe);
            dest.writeString(mBeginTime);
            dest.writeString(mEndTime);
            dest.writeString(mType);
            dest.writeStringList(mCanUseProductIdList);
            // Per the field comments, 0 means not received and not used. Other values pass through
            // unchanged, with no check.
            dest.writeInt(mIsReceived);
            dest.writeInt(mIsUsed);
            dest.writeDouble(mDeductionPercent);
        }
    }

}
