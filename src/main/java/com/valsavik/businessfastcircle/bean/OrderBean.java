/*
 * Carries a shop order: shop details, the product list, order and refund numbers, the seller's
 * shipping number and carrier code, price amounts, order status and refund status. Android can
 * pass it between components as a Parcel. Order status codes are int constants, but the refund
 * status is held as a String even though its codes are also defined as ints. writeToParcel and the
 * Parcel constructor process the same thirteen fields in the same order, and that order differs
 * from the declaration order.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单bean
 */
public class OrderBean implements Parcelable {
    //    状态	String	状态  5-买家取消，0-待支付，
    //1-待发货，2-待收货，3-待评价，4-买家已发物流单号，6-商家已拒绝退款，7-退货成功,5-待写价格,4-待填写物流单号
    public static final int STATUS_CANCEL = 5;
    /**
     * Some codes share a number. STATUS_CANCEL and STATUS_BUYER_WRITE_PRICE are both 5, and
     * STATUS_COMPLETED and STATUS_BUYER_WRITE_LOGISTIC are both 4. Comparing mStatus with either
     * name in a pair therefore matches the same orders.
     */
    public static final int STATUS_WAIT_PAY = 0;
    public static final int STATUS_WAIT_DELIVERY = 1;
    public static final int STATUS_WAIT_RECEIVE = 2;
    public static final int STATUS_WAIT_EVALUATE = 3;
    public static final int STATUS_COMPLETED = 4;//已完成
    public static final int STATUS_BUYER_WRITE_LOGISTIC = 4;
    public static final int STATUS_BUYER_WRITE_PRICE = 5;
    //退款状态	String	0-退款申请中，1-退款中，2退款成功，3退款失败、
    public static final int STATUS_REFUND_IN_APPLY = 0;
    /**
     * These refund codes are ints, but mRefundStatus is a String, so comparing the two needs a
     * conversion. Integer.parseInt, for example, throws NumberFormatException for null or
     * non-numeric text.
     */
    public static final int STATUS_REFUND_IN_PROCESS = 1;
    public static final int STATUS_REFUND_SUCCESS = 2;
    public static final int STATUS_REFUND_FAIL = 3;

    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel in) {
            return new OrderBean(in);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };
    private String mShopName;//商店名
    private String mShopAvatar;//商家头像
    private int mShopLevel;//商家等级
    /**
     * Starts as an empty list, but a null list comes back null after a Parcel round trip. Each
     * product is flattened and rebuilt through ProductBean.CREATOR.
     */
    private List<ProductBean> mProductList = new ArrayList<>();//商品列表
    private String mOrderNumber;//订单号
    private String mRefundNumber;//退款订单号
    private String mDeliverLogisticNumber;//卖家发货物流单号
    private String mDeliverExpCode;//卖家物流编号
    /**
     * The three amounts are stored as given. Nothing here computes mRealPrice from mAllPrice and
     * mFreight or checks that they agree.
     */
    private double mRealPrice;//实际总价
    private double mFreight;//运费
    private double mAllPrice;//总价（所有商品）
    /**
     * Starts at 0, which equals STATUS_WAIT_PAY, so an order whose status was never set reads as
     * waiting for payment.
     */
    private int mStatus;//订单状态
    private String mRefundStatus;//退款状态

    public OrderBean() {
    }

    /**
     * Reads in the order writeToParcel writes, starting with the shipping number and carrier code
     * rather than the shop name. Any new field must go in at the same position in both methods.
     */
    protected OrderBean(Parcel in) {
        mDeliverLogisticNumber = in.readString();
        mDeliverExpCode = in.readString();
        mOrderNumber = in.readString();
        mShopName = in.readString();
        mShopAvatar = in.readString();
        mShopLevel = in.readInt();
        mProductList = in.createTypedArrayList(ProductBean.CREATOR);
        mStatus = in.readInt();
        mAllPrice = in.readDouble();
        mRealPrice = in.readDouble();
        mFreight = in.readDouble();
        mRefundNumber = in.readString();
        mRefundStatus = in.readString();
    }

    public String getShopName() {
        return mShopName;
    }

    public void setShopName(String shopName) {
        mShopName = shopName;
    }

    public List<ProductBean> getProductList() {
        return mProductList;
    }

    public void setProductList(List<ProductBean> productList) {
        mProductList = productList;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
    }

    public double getAllPrice() {
        return mAllPrice;
    }

    public void setAllPrice(double allPrice) {
        mAllPrice = allPrice;
    }

    public double getRealPrice() {
        return mRealPrice;
    }

    public void setRealPrice(double realPrice) {
        mRealPrice = realPrice;
    }

    public double getFreight() {
        return mFreight;
    }

    public void setFreight(double freight) {
        mFreight = freight;
    }

    public String getShopAvatar() {
        return mShopAvatar;
    }

    public void setShopAvatar(String shopAvatar) {
        mShopAvatar = shopAvatar;
    }

    public int getShopLevel() {
        return mShopLevel;
    }

    public void setShopLevel(int shopLevel) {
        mShopLevel = shopLevel;
    }

    public String getRefundNumber() {
        return mRefundNumber;
    }

    public void setRefundNumber(String refundNumber) {
        mRefundNumber = refundNumber;
    }

    public String getDeliverLogisticNumber() {
        return mDeliverLogisticNumber;
    }

    public void setDeliverLogisticNumber(String deliverLogisticNumber) {
        mDeliverLogisticNumber = deliverLogisticNumber;
    }

    public String getDeliverExpCode() {
        return mDeliverExpCode;
    }

    public void setDeliverExpCode(String deliverExpCode) {
        mDeliverExpCode = deliverExpCode;
    }

    public String getRefundStatus() {
        return mRefundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        mRefundStatus = refundStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeliverLogisticNumber);
        dest.writeString(mDeliverExpCode);
        dest.writeString(mOrderNumber);
        dest.writeString(mShopName);
        dest.writeString(mShopAvatar);
        dest.writeInt(mShopLevel);
        dest.writeTypedList(mProductList);
        dest.writeInt(mStatus);
        dest.writeDouble(mAllPrice);
        dest.writeDouble(mRealPrice);
        dest.writeDouble(mFreight);
        dest.writeString(mRefundNumber);
        dest.writeString(mRefundStatus);
    }
}
