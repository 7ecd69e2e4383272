/*
 * Holds one product's catalogue and order-selection state (name, price, like flag and count,
 * chosen spec and spec list, delivery method, selection and quantity, point and coupon options)
 * and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor are a matched pair: every field is written and read back in the same fixed order.
 * CREATOR is the entry point Android uses to rebuild instances. The remaining methods are plain
 * accessors that store and return references without copying.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>商品bean</p>
 */
public class ProductBean implements Parcelable {

    private String mId;
    private String mImage;
    private String mName;
    private double mPrice;
    private int mLike;//是否点赞
    private int mLikeNum;//点赞次数
    private ProductSpecBean mCurrentProductSpecBean;
    /**
     * Starts as an empty list for beans built with the no-arg constructor. The Parcel constructor
     * replaces it with whatever list was read, and setProductSpecList swaps in the caller's own
     * list.
     */
    private List<ProductSpecBean> mProductSpecList = new ArrayList<>();
    private int mUsePointDeduction;

    /** 配送方式 */
    private DeliveryMethodBean mDeliveryMethodBean;

    private boolean mIsSelect;
    private int mBuyNum;

    private int mCanUseGoldCoin;//可用积分
    private int mCanUseCoupon;//可用优惠券
    /**
     * Stays null until a coupon is chosen, so anything reading getSelectCoupon must handle the
     * unselected case.
     */
    private BusinessCouponBean.CouponBean mSelectCoupon = null;

    public ProductBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method but not the other shifts every later read and corrupts the rebuilt
     * object.
     */
    protected ProductBean(Parcel in) {
        mId = in.readString();
        mImage = in.readString();
        mLike = in.readInt();
        mLikeNum = in.readInt();
        mName = in.readString();
        mPrice = in.readDouble();
        mCurrentProductSpecBean = in.readParcelable(ProductSpecBean.class.getClassLoader());
        mProductSpecList = in.createTypedArrayList(ProductSpecBean.CREATOR);
        mUsePointDeduction = in.readInt();
        mDeliveryMethodBean = in.readParcelable(DeliveryMethodBean.class.getClassLoader());
        // The boolean travels as a single byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as selected.
        mIsSelect = in.readByte() != 0;
        mBuyNum = in.readInt();
        mCanUseGoldCoin = in.readInt();
        mCanUseCoupon = in.readInt();
        mSelectCoupon = in.readParcelable(BusinessCouponBean.CouponBean.class.getClassLoader());
    }

    public static final Creator<ProductBean> CREATOR = new Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel in) {
            return new ProductBean(in);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double mPrice) {
        this.mPrice = mPrice;
    }

    public int getLike() {
        return mLike;
    }

    public void setLike(int mLike) {
        this.mLike = mLike;
    }

    public int getLikeNum() {
        return mLikeNum;
    }

    public void setLikeNum(int mLikeNum) {
        this.mLikeNum = mLikeNum;
    }

    public ProductSpecBean getCurrentProductSpecBean() {
        return mCurrentProductSpecBean;
    }

    public void setCurrentProductSpecBean(ProductSpecBean mCurrentProductSpecBean) {
        this.mCurrentProductSpecBean = mCurrentProductSpecBean;
    }

    public int getUsePointDeduction() {
        return mUsePointDeduction;
    }

    public void setUsePointDeduction(int mUsePointDeduction) {
        this.mUsePointDeduction = mUsePointDeduction;
    }

    public DeliveryMethodBean getDeliveryMethodBean() {
        return mDeliveryMethodBean;
    }

    public void setDeliveryMethodBean(DeliveryMethodBean mDeliveryMethodBean) {
        this.mDeliveryMethodBean = mDeliveryMethodBean;
    }

    /**
     * getIsSelect and isSelect, like setIsSelect and setSelect, are two names for the same
     * mIsSelect field, so each pair sees the other's changes.
     */
    public boolean getIsSelect() {
        return mIsSelect;
    }

    public void setIsSelect(boolean mIsSelect) {
        this.mIsSelect = mIsSelect;
    }

    public int getBuyNum() {
        return mBuyNum;
    }

    public void setBuyNum(int mBuyNum) {
        this.mBuyNum = mBuyNum;
    }

    /**
     * Returns the live list rather than a copy, so callers that add or remove specs change this
     * bean directly.
     */
    public List<ProductSpecBean> getProductSpecList() {
        return mProductSpecList;
    }

    public void setProductSpecList(List<ProductSpecBean> mProductSpecList) {
        this.mProductSpecList = mProductSpecList;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean select) {
        mIsSelect = select;
    }

    public int getCanUseGoldCoin() {
        return mCanUseGoldCoin;
    }

    public void setCanUseGoldCoin(int mCanUseGoldCoin) {
        this.mCanUseGoldCoin = mCanUseGoldCoin;
    }

    public int getCanUseCoupon() {
        return mCanUseCoupon;
    }

    public void setCanUseCoupon(int mCanUseCoupon) {
        this.mCanUseCoupon = mCanUseCoupon;
    }

    public BusinessCouponBean.CouponBean getSelectCoupon() {
        return mSelectCoupon;
    }

    public void setSelectCoupon(BusinessCouponBean.CouponBean mSelectCoupon) {
        this.mSelectCoupon = mSelectCoupon;
    }

    @Override
    public int describeContents() {
        // Reports no special contents, such as file descriptors, in the flattened form.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mImage);
        dest.writeInt(this.mLike);
        dest.writeInt(this.mLikeNum);
        dest.writeString(this.mName);
        dest.writeDouble(this.mPrice);
        // Nested beans are written through their own writeToParcel with the same flags, so their
        // layouts become part of this bean's layout.
        dest.writeParcelable(this.mCurrentProductSpecBean, flags);
        dest.writeTypedList(this.mProductSpecList);
        dest.writeInt(this.mUsePointDeduction);
        dest.writeParcelable(this.mDeliveryMethodBean, flags);
        dest.writeByte(this.mIsSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mBuyNum);
        dest.writeInt(this.mCanUseGoldCoin);
        dest.writeInt(this.mCanUseCoupon);
        dest.writeParcelable(this.mSelectCoupon, flags);
    }
}
