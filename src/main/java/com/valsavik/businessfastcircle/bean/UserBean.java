/*
 * Holds one user's profile, account and social-relation data as mutable fields with plain getters
 * and setters, and lets the object travel either by Java serialization or through an Android
 * Parcel. For the Parcel path, writeToParcel and the protected Parcel constructor form a pair: the
 * first writes every field in a fixed sequence and the second reads them back in that same
 * sequence. CREATOR is the hook the framework calls to run that constructor. Any field added or
 * removed has to change both lists at the same position, or later values will be read into the
 * wrong fields.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Both interfaces are implemented. Java serialization covers every non-static, non-transient field
 * automatically, while the Parcel form holds only what writeToParcel writes by hand, so a field
 * left out of that method is lost when parcelled but kept when serialized.
 */
public class UserBean implements Serializable, Parcelable {

    /**
     * The user type codes are Strings, matching the String type of mUserType, so a check must use
     * equals, for example TYPE_BUSINESS.equals(user.getUserType()), rather than ==, which compares
     * references.
     */
    public static final String TYPE_NOTMAL = "1";//普通会员
    public static final String TYPE_BUSINESS= "2";//商家会员
    private String mId;
    private String mNeteaseToken;
    private String mPhone;//手机号
    private String mNickname;//昵称
    private String mAvatar;//个人头像
    private int mSignCount;//签到次数
    private int mAllSignCount;//总签到次数
    /**
     * Kept as an int flag instead of a boolean, so a check reads getTodayInSign() == 1; any other
     * int passed to the setter is stored and parcelled unchanged.
     */
    private int mTodayInSign;//今日是否签到 0--未签到 1-签到
    private String mCircleFriendBg;//个人中心的背景图片
    private int mSex;//性别 0未填，1男士，2女士
    /**
     * Stored as a String to be compared with TYPE_NOTMAL or TYPE_BUSINESS; it is a separate field
     * from the int mLevel below, and the two are never derived from each other here.
     */
    private String mUserType;//会员等级：1--普通会员，2-商家
    private int mLevel;//会员等级: 1--- 普卡，2--银卡，3---金卡，4---白金卡，5---黑卡，6--VIP卡
    private int mCouponsNum;//优惠券数
    private int mIntegral;//积分
    /**
     * The balance is a double and crosses a Parcel through writeDouble and readDouble, so its
     * exact value comes back unchanged.
     */
    private double mBalance;//账户余额
    private String mProvinceName;
    private String mCityName;
    private String mAreaName;
    private String mDetailPlace;
    private String mSignature;//个性签名
    private int mCollectProductNum;//收藏的产品数量
    private int mCollectShopNum;//收藏的店铺数量
    private int mCollectArticleNum;//收藏的图文数量
    private int mCollectOtherNum;
    private String mCode;//用户邀请码
    private String mLoginToken;//登陆token
    /**
     * The status codes live in a String, so they are compared as text such as "1" or "-1", not as
     * numbers.
     */
    private String mStatus;//个人状态1：正常，-1：删除, 0:未激活。'
    private String mRemark;//个人备注
    private String mGroupId;//组ID
    private String mFromUserId;//好友来源用户ID
    private String mToUserId;//好友ID
    private String mGroupType;//群类型：0:商家群  其他群均为个人群"
    private String mDeclared;//群名
    /**
     * Unlike the other fields this one has no m prefix; its accessors are isAdd() and
     * setAdd(boolean), and it crosses a Parcel as a single byte.
     */
    private boolean isAdd;//是否是新朋友
    private String mCreateTime;
    /**
     * The explicit 0 equals the int default; the no-arg constructor keeps it, and the Parcel
     * constructor overwrites it with whatever was written.
     */
    private int mNewDynamicMsgNum = 0;//新动态通知数量
    private String mDynamicMsgAvatar;//新动态通知 头像
    private String mPayPwd;//支付密码
    private long mPostTime;//sort

    public String getId() {
        return mId;
    }
    public void setId(String id) {
        mId = id;
    }

    public String getNeteaseToken() {
        return mNeteaseToken;
    }

    public void setNeteaseToken(String neteaseToken) {
        mNeteaseToken = neteaseToken;
    }

    public String getNickname() {
        return mNickname;
    }
    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getAvatar() {
        return mAvatar;
    }
    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public int getSignCount() {
        return mSignCount;
    }

    public void setSignCount(int signCount) {
        mSignCount = signCount;
    }

    public int getAllSignCount() {
        return mAllSignCount;
    }

    public void setAllSignCount(int allSignCount) {
        mAllSignCount = allSignCount;
    }

    public int getTodayInSign() {
        return mTodayInSign;
    }

    public void setTodayInSign(int todayInSign) {
        mTodayInSign = todayInSign;
    }

    public String getCircleFriendBg() {
        return mCircleFriendBg;
    }

    public void setCircleFriendBg(String circleFriendBg) {
        mCircleFriendBg = circleFriendBg;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public String getUserType() {
        return mUserType;
    }

    public void setUserType(String userType) {
        mUserType = userType;
    }

    public int getLevel() {
        return mLevel;
    }
    public void setLevel(int level) {
        mLevel = level;
    }

    public int getCouponsNum() {
        return mCouponsNum;
    }
    public void setCouponsNum(int couponsNum) {
        mCouponsNum = couponsNum;
    }

    public int getIntegral() {
        return mIntegral;
    }

    public void setIntegral(int integral) {
        mIntegral = integral;
    }

    public double getBalance() {
        return mBalance;
    }

    public void setBalance(double balance) {
        mBalance = balance;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getDetailPlace() {
        return mDetailPlace;
    }

    public void setDetailPlace(String detailPlace) {
        mDetailPlace = detailPlace;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    public int getCollectProductNum() {
        return mCollectProductNum;
    }

    public void setCollectProductNum(int collectProductNum) {
        mCollectProductNum = collectProductNum;
    }

    public int getCollectShopNum() {
        return mCollectShopNum;
    }

    public void setCollectShopNum(int collectShopNum) {
        mCollectShopNum = collectShopNum;
    }

    public int getCollectArticleNum() {
        return mCollectArticleNum;
    }

    public void setCollectArticleNum(int collectArticleNum) {
        mCollectArticleNum = collectArticleNum;
    }

    public int getCollectOtherNum() {
        return mCollectOtherNum;
    }

    public void setCollectOtherNum(int collectOtherNum) {
        mCollectOtherNum = collectOtherNum;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public void setProvinceName(String provinceName) {
        mProvinceName = provinceName;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getAreaName() {
        return mAreaName;
    }

    public void setAreaName(String areaName) {
        mAreaName = areaName;
    }

    public String getLoginToken() {
        return mLoginToken;
    }

    public void setLoginToken(String loginToken) {
        mLoginToken = loginToken;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getFromUserId() {
        return mFromUserId;
    }

    public void setFromUserId(String fromUserId) {
        mFromUserId = fromUserId;
    }

    public String getToUserId() {
        return mToUserId;
    }

    public void setToUserId(String toUserId) {
        mToUserId = toUserId;
    }

    public String getGroupType() {
        return mGroupType;
    }

    public void setGroupType(String groupType) {
        mGroupType = groupType;
    }

    public String getDeclared() {
        return mDeclared;
    }

    public void setDeclared(String declared) {
        mDeclared = declared;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public int getNewDynamicMsgNum() {
        return mNewDynamicMsgNum;
    }

    public void setNewDynamicMsgNum(int newDynamicMsgNum) {
        mNewDynamicMsgNum = newDynamicMsgNum;
    }

    public String getDynamicMsgAvatar() {
        return mDynamicMsgAvatar;
    }

    public void setDynamicMsgAvatar(String dynamicMsgAvatar) {
        mDynamicMsgAvatar = dynamicMsgAvatar;
    }

    public String getPayPwd() {
        return mPayPwd;
    }

    public void setPayPwd(String payPwd) {
        mPayPwd = payPwd;
    }

    public long getPostTime() {
        return mPostTime;
    }

    public void setPostTime(long postTime) {
        mPostTime = postTime;
    }

    /**
     * describeContents reports special objects inside the parcel; 0 says there are no file
     * descriptors, which fits because only strings and primitives are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format: the Parcel constructor reads in exactly
        // this sequence. writeString also accepts null, and readString gives null back for it.
        dest.writeString(this.mId);
        dest.writeString(this.mNeteaseToken);
        dest.writeString(this.mPhone);
        dest.writeString(this.mNickname);
        dest.writeString(this.mAvatar);
        dest.writeInt(this.mSignCount);
        dest.writeInt(this.mAllSignCount);
        dest.writeInt(this.mTodayInSign);
        dest.writeString(this.mCircleFriendBg);
        dest.writeInt(this.mSex);
        dest.writeString(this.mUserType);
        dest.writeInt(this.mLevel);
        dest.writeInt(this.mCouponsNum);
        dest.writeInt(this.mIntegral);
        dest.writeDouble(this.mBalance);
        dest.writeString(this.mProvinceName);
        dest.writeString(this.mCityName);
        dest.writeString(this.mAreaName);
        dest.writeString(this.mDetailPlace);
        dest.writeString(this.mSignature);
        dest.writeInt(this.mCollectProductNum);
        dest.writeInt(this.mCollectShopNum);
        dest.writeInt(this.mCollectArticleNum);
        dest.writeInt(this.mCollectOtherNum);
        dest.writeString(this.mCode);
        dest.writeString(this.mLoginToken);
        dest.writeString(this.mStatus);
        dest.writeString(this.mRemark);
        dest.writeString(this.mGroupId);
        dest.writeString(this.mFromUserId);
        dest.writeString(this.mToUserId);
        dest.writeString(this.mGroupType);
        dest.writeString(this.mDeclared);
        // Parcel has no write call for a single boolean here, so it is stored as one byte, 1 for
        // true and 0 for false, and the constructor turns it back with != 0.
        dest.writeByte(this.isAdd ? (byte) 1 : (byte) 0);
        dest.writeString(this.mCreateTime);
        dest.writeInt(this.mNewDynamicMsgNum);
        dest.writeString(this.mDynamicMsgAvatar);
        dest.writeString(this.mPayPwd);
        // mPostTime is written last; a new field appended after it must also be read last in the
        // Parcel constructor.
        dest.writeLong(this.mPostTime);
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit default constructor, so this empty
     * one keeps new UserBean() available for filling the bean through setters.
     */
    public UserBean() {
    }

    /**
     * Reads fields strictly in writeToParcel's order, because a Parcel carries no field names. If
     * one read were out of step, for example readString where mSignCount's int was written, that
     * value and every later one would land in the wrong field or fail to decode. Being protected,
     * it can be called only from this package, subclasses and CREATOR.
     */
    protected UserBean(Parcel in) {
        this.mId = in.readString();
        this.mNeteaseToken = in.readString();
        this.mPhone = in.readString();
        this.mNickname = in.readString();
        this.mAvatar = in.readString();
        this.mSignCount = in.readInt();
        this.mAllSignCount = in.readInt();
        this.mTodayInSign = in.readInt();
        this.mCircleFriendBg = in.readString();
        this.mSex = in.readInt();
        this.mUserType = in.readString();
        this.mLevel = in.readInt();
        this.mCouponsNum = in.readInt();
        this.mIntegral = in.readInt();
        this.mBalance = in.readDouble();
        this.mProvinceName = in.readString();
        this.mCityName = in.readString();
        this.mAreaName = in.readString();
        this.mDetailPlace = in.readString();
        this.mSignature = in.readString();
        this.mCollectProductNum = in.readInt();
        this.mCollectShopNum = in.readInt();
        this.mCollectArticleNum = in.readInt();
        this.mCollectOtherNum = in.readInt();
        this.mCode = in.readString();
        this.mLoginToken = in.readString();
        this.mStatus = in.readString();
        this.mRemark = in.readString();
        this.mGroupId = in.readString();
        this.mFromUserId = in.readString();
        this.mToUserId = in.readString();
        this.mGroupType = in.readString();
        this.mDeclared = in.readString();
        // Any non-zero byte becomes true, so the 1 or 0 written above round-trips exactly.
        this.isAdd = in.readByte() != 0;
        this.mCreateTime = in.readString();
        this.mNewDynamicMsgNum = in.readInt();
        this.mDynamicMsgAvatar = in.readString();
        this.mPayPwd = in.readString();
        this.mPostTime = in.readLong();
    }

    /**
     * The Parcelable machinery looks up a public static field by the exact name CREATOR to rebuild
     * instances, so it must not be renamed.
     */
    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which consumes the fields from the source's
            // current read position onward.
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the framework fills
            // them when it reads a typed array.
            return new UserBean[size];
        }
    };
}
