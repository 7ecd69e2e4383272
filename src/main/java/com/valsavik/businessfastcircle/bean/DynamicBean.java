/*
 * Holds one feed post, called a dynamic here, and moves it between Android components as a
 * Parcelable. A post carries its publisher, text, pictures, optional video, likes, comments,
 * location, mentioned users, share target and display flags. The Parcel constructor and
 * writeToParcel must walk the same fields in the same order with matching read and write kinds,
 * and CREATOR is how the platform reaches that constructor. The liked-user, comment and
 * mentioned-user lists are parceled through UserBean.CREATOR and DynamicCommentBean.CREATOR, so
 * those element types have to remain Parcelable. The video-cover-loaded flag lives only in memory
 * and is never parceled.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DynamicBean implements Parcelable {

    /**
     * Values for mType: TYPE_NORMAL for a plain post and TYPE_VIDEO for one carrying a video.
     * Nothing here checks that mType actually holds one of them.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_VIDEO = 1;
    /**
     * Values for mLiked. The setter accepts any int, so these are a convention rather than an
     * enforced range.
     */
    public static final int LIKED = 1;
    public static final int NOT_LiKE = 0;

    private String mId;
    private String mPublisherId;
    private String mAvatar;
    private String mPublisherName;
    private String mTextContent;
    /**
     * The collections start as empty lists, so a bean built with the no-arg constructor can be
     * iterated at once. The Parcel constructor and the setters replace them and can leave null if
     * null was written or passed.
     */
    private List<String> mPictureList = new ArrayList<>();
    private String mPublishTime;
    /**
     * 页面展示的时间
     */
    private String mShowTime;
    /**
     * 是否点赞，0-未点赞，1-已点赞
     */
    private int mLiked;
    private List<UserBean> mLikedUserList = new ArrayList<>();
    private List<DynamicCommentBean> mCommentList = new ArrayList<>();
    private String mVideoId;
    private String mVideoUrl;
    /**
     * 0表示一般动态
     * 1表示带视频的动态
     */
    private int mType;

    /**
     * 是否显示年份
     */
    private boolean mNeedShowYear;
    /**
     * 是否显示月份
     */
    private boolean mNeedShowMonth;

    /**
     * 动态位置信息
     */
    private String mAddress;
    /**
     * Coordinates are kept as strings exactly as set, with no parsing or range check.
     */
    private String mLongitude;
    private String mLatitude;

    /**
     * 动态提醒用户列表
     */
    private List<UserBean> mRemindUserList = new ArrayList<>();

    /**
     * 分享类型
     */
    private String mShareType;
    /**
     * 分享id
     */
    private String mShareObjectId;
    /**
     * 分享封面shareImage
     */
    private String mShareImage;
    /**
     * 分享标题
     */
    private String mShareTitle;


    /**
     * 会员类型
     */
    private String mUserType;

    /**
     * 等级
     */
    private int mUserLevel;

    /**
     * 是否已经加载过此条动态的视频封面
     */
    private boolean mIsLoadedVideoCover;

    public DynamicBean() {
    }

    /**
     * Rebuilds a bean by reading fields in exactly the order writeToParcel wrote them. A Parcel
     * carries no field names, so reordering or inserting a field on one side only shifts every
     * later value into the wrong field. For example, swapping two readString calls silently swaps
     * mAvatar and mPublisherName, while a readInt read against a readString corrupts the rest of
     * the stream.
     */
    protected DynamicBean(Parcel in) {
        mId = in.readString();
        mPublisherId = in.readString();
        mAvatar = in.readString();
        mPublisherName = in.readString();
        mTextContent = in.readString();
        // createStringArrayList returns null when writeStringList was given null, so the default
        // empty list can be replaced by null here.
        mPictureList = in.createStringArrayList();
        mPublishTime = in.readString();
        mShowTime = in.readString();
        mLiked = in.readInt();
        // Typed lists are rebuilt through each element type's CREATOR and must line up with the
        // writeTypedList calls at the same positions.
        mLikedUserList = in.createTypedArrayList(UserBean.CREATOR);
        mCommentList = in.createTypedArrayList(DynamicCommentBean.CREATOR);
        mVideoId = in.readString();
        mVideoUrl = in.readString();
        mType = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        mNeedShowYear = in.readByte() != 0;
        mNeedShowMonth = in.readByte() != 0;
        mAddress = in.readString();
        mLongitude = in.readString();
        mLatitude = in.readString();
        mRemindUserList = in.createTypedArrayList(UserBean.CREATOR);
        mShareType = in.readString();
        mShareObjectId = in.readString();
        mShareImage = in.readString();
        mShareTitle = in.readString();
        mUserType = in.readString();
        // mIsLoadedVideoCover is not read here, so an unparcelled copy starts with it false
        // whatever the sender held.
        mUserLevel = in.readInt();
    }


    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getPublisherName() {
        return mPublisherName;
    }

    public void setPublisherName(String publisherName) {
        mPublisherName = publisherName;
    }

    public String getTextContent() {
        return mTextContent;
    }

    public void setTextContent(String textContent) {
        mTextContent = textContent;
    }

    /**
     * Returns the live list rather than a copy, so a caller that adds to it changes this bean
     * directly; the other list getters behave the same way.
     */
    public List<String> getPictureList() {
        return mPictureList;
    }

    public void setPictureList(List<String> pictureList) {
        mPictureList = pictureList;
    }

    public String getPublishTime() {
        return mPublishTime;
    }

    public void setPublishTime(String publishTime) {
        mPublishTime = publishTime;
    }

    public List<UserBean> getLikedUserList() {
        return mLikedUserList;
    }

    public void setLikedUserList(List<UserBean> likedUserList) {
        mLikedUserList = likedUserList;
    }

    public List<DynamicCommentBean> getCommentList() {
        return mCommentList;
    }

    public void setCommentList(List<DynamicCommentBean> commentList) {
        mCommentList = commentList;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getLiked() {
        return mLiked;
    }

    public void setLiked(int liked) {
        mLiked = liked;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    public String getShowTime() {
        return mShowTime;
    }

    public void setShowTime(String showTime) {
        mShowTime = showTime;
    }

    public boolean isNeedShowYear() {
        return mNeedShowYear;
    }

    public void setNeedShowYear(boolean needShowYear) {
        mNeedShowYear = needShowYear;
    }

    public boolean isNeedShowMonth() {
        return mNeedShowMonth;
    }

    public void setNeedShowMonth(boolean needShowMonth) {
        mNeedShowMonth = needShowMonth;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public List<UserBean> getRemindUserList() {
        return mRemindUserList;
    }

    public void setRemindUserList(List<UserBean> remindUserList) {
        mRemindUserList = remindUserList;
    }

    public String getShareType() {
        return mShareType;
    }

    public void setShareType(String shareType) {
        mShareType = shareType;
    }

    public String getShareObjectId() {
        return mShareObjectId;
    }

    public void setShareObjectId(String shareObjectId) {
        mShareObjectId = shareObjectId;
    }

    public String getShareImage() {
        return mShareImage;
    }

    public void setShareImage(String shareImage) {
        mShareImage = shareImage;
    }

    public String getShareTitle() {
        return mShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        mShareTitle = shareTitle;
    }

    public String getUserType() {
        return mUserType;
    }

    public void setUserType(String userType) {
        mUserType = userType;
    }

    public int getUserLevel() {
        return mUserLevel;
    }

    public void setUserLevel(int userLevel) {
        mUserLevel = userLevel;
    }

    /**
     * Kept in memory only. It never enters the Parcel, so it resets to false whenever the bean
     * crosses a parcel boundary.
     */
    public boolean isLoadedVideoCover() {
        return mIsLoadedVideoCover;
    }

    public void setLoadedVideoCover(boolean loadedVideoCover) {
        mIsLoadedVideoCover = loadedVideoCover;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mPublisherId);
        dest.writeString(mAvatar);
        dest.writeString(mPublisherName);
        dest.writeString(mTextContent);
        dest.writeStringList(mPictureList);
        dest.writeString(mPublishTime);
        dest.writeString(mShowTime);
        dest.writeInt(mLiked);
        dest.writeTypedList(mLikedUserList);
        dest.writeTypedList(mCommentList);
        dest.writeString(mVideoId);
        dest.writeString(mVideoUrl);
        dest.writeInt(mType);
        dest.writeByte((byte) (mNeedShowYear ? 1 : 0));
        dest.writeByte((byte) (mNeedShowMonth ? 1 : 0));
        dest.writeString(mAddress);
        dest.writeString(mLongitude);
        dest.writeString(mLatitude);
        dest.writeTypedList(mRemindUserList);
        dest.writeString(mShareType);
        dest.writeString(mShareObjectId);
        dest.writeString(mShareImage);
        dest.writeString(mShareTitle);
        dest.writeString(mUserType);
        dest.writeInt(mUserLevel);
    }

    /**
     * The platform uses this to rebuild DynamicBean instances from a Parcel, including inside
     * other beans' typed lists. newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<DynamicBean> CREATOR = new Parcelable.Creator<DynamicBean>() {
        @Override
        public DynamicBean createFromParcel(Parcel source) {
            return new DynamicBean(source);
        }

        @Override
        public DynamicBean[] newArray(int size) {
            return new DynamicBean[size];
        }
    };
}
