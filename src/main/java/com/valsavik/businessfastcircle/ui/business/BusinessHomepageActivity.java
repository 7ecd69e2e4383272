/*
 * Shows the profile page of another user or shop, identified by the "shop_id" extra. getData
 * fetches the friend record and recent dynamic posts from the server and fills the header,
 * contact, group and signature rows. It also chooses which sections appear, depending on whether
 * the viewer is looking at their own id, a friend or a non-friend, and whether the record's type
 * is 2. A settings popup sends star and blacklist toggles through setUserInfo and deletion through
 * deleteUser after a confirmation popup; successful toggles re-run getData. mStarState and
 * mBlackState are set only by getData and gate the popup and the star toggle. EventBus
 * registration in initData is paired with unregistering in onDestroy.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateFriendStateEvent;
import com.valsavik.businessfastcircle.event.UpdateSystemNoticeEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.UserBFriendCircleActivity;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.ui.message.FriendCheckAddActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.message.group.GroupSetActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ZoomActivity;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家主页
 */
public class BusinessHomepageActivity extends BaseActivity {
    /**
     * Tag passed to LogUtil for each log line written by this screen.
     */
    private static final String TAG = "BusinessHomepageActivity";

    /**
     * Possible values of mTipType; they are only compared locally in showTipPopupWindow to choose
     * the prompt text and the request sent on confirm, not sent to the server.
     */
    private static final String BLACK_LIST = "0";  // 设为加入黑名单的标记
    private static final String DELETE = "1";  // 设为删除好友的标记
    /**
     * Request code for the CALL_PHONE runtime permission; onRequestPermissionsResult matches it
     * before opening the dialer.
     */
    private static final int REQUEST_CODE_ASK_CALL_PHONE = 1001;  // 申请打电话
    /**
     * Request code handed to SelectMemberActivity.open when this profile is shared as a card from
     * the settings popup.
     */
    private static final int REQUEST_CODE_CARD = 1100;  // 发送名片

    /**
     * Looked up once in initView; most of these are shown or hidden in getData according to the
     * server response.
     */
    private LinearLayout mBackLL, mIntroduceLL, mInfoPlatformLL, mEAlbumLL, mVRPanoramaLL, mBFriendCircleLL, mPhoneLL,
            mGroupLL, mSignatureLL, mDynamicContainerLL, mSendMsgLL, mGoShopLL, mRootHomeLL, mBusinessAddLL, mBusinessInfoLL, mBusinessBottomLL,
            mBottomRemindLL, mBusinessLL;
    private TextView mTitleTV, mNameTV, mLevelTV, mBusinessNameTV, mIdTV, mAreaTV, mPhoneTV, mGroupingTV, mPersonalSignTV;
    private ImageView mOperateIV, mCollectIV, mInfoPlatformNewIV, mEAlbumNewIV, mDynamicNewIV, mVRNewIV;
    private RoundedImageView mAvatarRIV;
    /**
     * mEmptyLayout is shown by showUIStyle(false) only while the content root mRootHomeLL is GONE.
     */
    private View mEmptyLayout, mLevelView;  // 空页面布局、等级布局

    // 商家数据
    private UserBean userBean;
    /**
     * Read from the "shop_id" extra in initData; it is the friendId of every request here and the
     * id handed to most screens opened from this one.
     */
    private String mShopId;  // 商家id
    /**
     * mRemarkName is null when the server's remark is empty; mRemarkPhone holds remarkPhone,
     * falling back to phone. Both are handed to SetBusinessRemarkActivity from the settings popup.
     */
    private String mRemarkName, mRemarkPhone;  // 全局存储备注、多一种手机号
    /**
     * Kept as the server's string. setUserInfo sends "0" when it is "1" and "1" for anything else.
     * It stays null until getData succeeds, so the click handlers check it with isEmpty before
     * using it.
     */
    private String mStarState;  // 是否是星标朋友的状态，0-不是，1-是，从服务器获取
    /**
     * Same kind of string flag for the blacklist. "1" shows the bottom reminder bar and turns the
     * popup's blacklist entry into an unblock action that is sent without confirmation.
     */
    private String mBlackState;  // 是否是黑名单的状态，0-不是，1-是，从服务器获取
    private int mAlreadyCollect;  // 是否已经收藏朋友

    /**
     * Cap on collected previews and the column count used for margins in showPictureData; with 4,
     * every fourth thumbnail gets no right margin.
     */
    private int COLUMN_NUM = 4;  // 商家动态朋友圈一行要显示的图片数目
    /**
     * Cleared at the start of each successful getData and refilled with picture and video URLs
     * from the dynamic posts; showPictureData draws at most the first four.
     */
    private List<String> mPictureList = new ArrayList<>();  // 存放商家动态朋友圈图片

    /**
     * Both popups are rebuilt on each open, so their labels reflect the current flags; opening one
     * while it is showing dismisses it instead.
     */
    private PopupWindow mOperatePopupWindow;
    private PopupWindow mTipPopupWindow;

    /**
     * Set just before showTipPopupWindow so that the prompt text and the confirm action match the
     * chosen operation.
     */
    private String mTipType = BLACK_LIST;  // 操作类型，默认加入黑名单
    /**
     * Set from the record's userFriendId. -1 makes getData show the add button and hide the info
     * block, bottom bar, star icon and settings icon.
     */
    private int mIsFriend = -1;  // 是否是朋友，-1表示不是朋友
    private int mCollectNum;
    /**
     * Taken from the displayed phone text at click time and validated there. callPhone reads it
     * later, possibly after the asynchronous permission result.
     */
    private String mContactPhone;  // 联系电话

    /**
     * Puts the id into the "shop_id" extra that initData reads, then starts the screen from the
     * caller's activity.
     */
    public static void open(Activity activity, String shopId) {
        Intent intent = new Intent(activity, BusinessHomepageActivity.class);
        intent.putExtra("shop_id", shopId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_business_homepage;
    }

    /**
     * Only looks up views. The settings icon is made visible here, but getData hides it again for
     * non-friends and for the user's own profile.
     */
    @Override
    public void initView() {

        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mOperateIV = byId(R.id.iv_layout_top_bar_operate);
        // The shared top bar's operate icon serves as this screen's settings button.
        mOperateIV.setImageResource(R.drawable.msg_set);
        mOperateIV.setVisibility(View.VISIBLE);

        mAvatarRIV = byId(R.id.riv_activity_business_homepage_avatar);
        mNameTV = byId(R.id.tv_activity_business_homepage_name);
        mLevelTV = byId(R.id.tv_layout_level_level);
        mBusinessNameTV = byId(R.id.tv_activity_business_homepage_businessname);
        mIdTV = byId(R.id.tv_activity_business_homepage_id);
        mAreaTV = byId(R.id.tv_activity_business_homepage_area);
        mCollectIV = byId(R.id.iv_activity_business_homepage_collect);
        mPhoneTV = byId(R.id.tv_activity_business_homepage_phone);
        mGroupingTV = byId(R.id.tv_activity_business_homepage_group);
        mPersonalSignTV = byId(R.id.tv_activity_business_homepage_sign);

        mIntroduceLL = byId(R.id.ll_activity_business_homepage_introduce);
        mInfoPlatformLL = byId(R.id.ll_activity_business_homepage_info_platform);
        mInfoPlatformNewIV = byId(R.id.iv_activity_business_homepage_info_platform_new);
        mEAlbumLL = byId(R.id.ll_activity_business_homepage_ealbum);
        mEAlbumNewIV = byId(R.id.iv_activity_business_homepage_ealbum_new);
        mVRPanoramaLL = byId(R.id.ll_activity_business_homepage_vr_panorama);
        mVRNewIV = byId(R.id.iv_activity_business_homepage_vr_panorama_new);
        mBFriendCircleLL = byId(R.id.ll_activity_business_homepage_bfriend_circle);
        mDynamicContainerLL = byId(R.id.ll_activity_business_homepage_dynamic_container);
        mDynamicNewIV = byId(R.id.iv_activity_business_homepage_dynamic_new);
        mSendMsgLL = byId(R.id.ll_activity_business_homepage_send_msg);
        mGoShopLL = byId(R.id.ll_activity_business_homepage_go_shop);
        mBusinessInfoLL = byId(R.id.ll_activity_business_homepage_info);
        mBusinessAddLL = byId(R.id.ll_activity_business_homepage_add);
        mBusinessBottomLL = byId(R.id.ll_activity_business_homepage_bottom);
        mBottomRemindLL = byId(R.id.ll_activity_business_homepage_remind);
        mLevelView = byId(R.id.layout_activity_bussiness_homepage_level);  // 等级布局
        mPhoneLL = byId(R.id.ll_activity_business_homepage_phone);  // 联系电话布局
        mGroupLL = byId(R.id.ll_activity_business_homepage_group);  // 商家分组布局
        mSignatureLL = byId(R.id.ll_activity_business_homepage_sign);  // 商家个性签名布局
        mBusinessLL = byId(R.id.ll_activity_business_homepage_business);

        mRootHomeLL = byId(R.id.ll_activity_business_homepage);  // 根布局
        mEmptyLayout = byId(R.id.layout_content_empty);

    }

    /**
     * Registers for UpdateUserInfoEvent before the first fetch, so profile changes made on other
     * screens trigger a refetch; onDestroy unregisters.
     */
    @Override
    public void initData() {
        EventBus.getDefault().register(mActivity);
        // The extra must be present, since equals is called on it directly on the next line.
        mShopId = getIntent().getStringExtra("shop_id");
        // On the user's own profile the send-message entry is hidden; getData later hides the
        // settings and star icons for the same case.
        if (mShopId.equals(AccountManager.sUserBean.getId())) {
            mSendMsgLL.setVisibility(View.GONE);
        }

        // The loading dialog is closed by both callbacks of getData. Later refetches from
        // setUserInfo or the event do not show it again.
        CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
        getData();
    }

    /**
     * Every clickable view of the page routes to onClick below; items inside the popups use their
     * own anonymous listeners.
     */
    @Override
    public void initEvent() {

        mBackLL.setOnClickListener(this);
        mOperateIV.setOnClickListener(this);
        mAvatarRIV.setOnClickListener(this);
        mIntroduceLL.setOnClickListener(this);
        mVRPanoramaLL.setOnClickListener(this);
        mInfoPlatformLL.setOnClickListener(this);
        mEAlbumLL.setOnClickListener(this);
        mSendMsgLL.setOnClickListener(this);
        mGoShopLL.setOnClickListener(this);
        mCollectIV.setOnClickListener(this);
        mBFriendCircleLL.setOnClickListener(this);
        mBusinessAddLL.setOnClickListener(this);
        mPhoneLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; most entries open another screen keyed by mShopId.
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:  // 返回
                finish();
                break;
            case R.id.iv_layout_top_bar_operate:  // 运营
                // The settings popup opens only after getData has set both flags, because the
                // popup calls equals on them.
                if (!TextUtils.isEmpty(mStarState) && !TextUtils.isEmpty(mBlackState)) {
                    showOperatePopupWindow();
                }
                break;
            case R.id.riv_activity_business_homepage_avatar:  // 查看头像
                // userBean is created by the first successful getData, so avatar taps before that
                // do nothing.
                if (userBean != null) {
                    List<String> useravatar = new ArrayList<>();
                    useravatar.add(userBean.getAvatar());
                    // The cast holds because useravatar was built as an ArrayList; index 0 is the
                    // only image.
                    ZoomActivity.open(mActivity, (ArrayList<String>) useravatar, 0);
                }
                break;
            case R.id.ll_activity_business_homepage_introduce:  // 商家介绍
                ShopDetailActivity.open(mActivity, mShopId, ShopDetailActivity.TYPE_SHOP_INTRODUCE);
                break;
            case R.id.ll_activity_business_homepage_info_platform:  // 商家信息平台
                InfoPlatformActivity.open(mActivity, mShopId);
                break;
            case R.id.ll_activity_business_homepage_ealbum:  // 电子相册
                EAlbumActivity1.open(mActivity, mShopId);
                break;
            case R.id.ll_activity_business_homepage_vr_panorama:  // VR全景
                VRListActivity.open(mActivity, mShopId);
                break;
            case R.id.ll_activity_business_homepage_bfriend_circle:  // Bfriend朋友圈
                UserBFriendCircleActivity.open(mActivity, mShopId);
                break;
            case R.id.ll_activity_business_homepage_send_msg:  // 点击发消息
                // Opens a one-to-one chat with mShopId as the peer, using the default session
                // customization.
                CP2PMessageActivity.start(mActivity, mShopId, new DefaultP2PSessionCustomization(), null);
                break;
            case R.id.ll_activity_business_homepage_go_shop:  // 进入商城
                ShopHomepageActivity.open(mActivity, mShopId);
                break;
            case R.id.ll_activity_business_homepage_add:  // 请求添加朋友
                // This entry is visible only when getData found that the viewer is not a friend.
                FriendCheckAddActivity.open(mActivity, "apply", mShopId);
                break;
            case R.id.iv_activity_business_homepage_collect:  // 点击是否收藏朋友
                // Same guard as the settings popup; setUserInfo(false) flips the star flag on the
                // server.
                if (!TextUtils.isEmpty(mStarState)) {
                    setUserInfo(false);
                }
                break;
            case R.id.ll_activity_business_homepage_phone:  // 点击拨打电话
                // Uses the shown number, which is remarkPhone when set and phone otherwise,
                // trimmed of surrounding spaces.
                mContactPhone = mPhoneTV.getText().toString().trim();
                // Both the non-empty check and CommonUtil.isPhone must pass; otherwise a toast is
                // shown and no dialer opens.
                if (!TextUtils.isEmpty(mContactPhone) && CommonUtil.isPhone(mContactPhone)) {
                    onCallCheckPermission();
                } else {
                    ToastUtil.showShort(mActivity, R.string.phone_not_right);
                }

                break;
        }
    }

    /**
     * Posts userId, friendId and loginToken, passed through RequestManager.encryptParams, to
     * getUserFriendInfo. On code 0 it fills the page, sets the shared flags, rebuilds the preview
     * row and shows the content. A non-zero code, a parse failure or a network error leads to
     * showUIStyle(false) and a toast.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("friendId", mShopId);
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, "friendId=" + mShopId);
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getUserFriendInfo(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String json) {
                // The dialog is hidden before the isFinishing check, so it also closes when the
                // answer is dropped.
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, json);
                // An answer that comes after the user has left the screen is dropped.
                if (isFinishing()) {
                    return;
                }
                try {
                    // The response carries info, code and data. getString and getInt throw
                    // JSONException for missing keys, which lands in the catch below; any view
                    // updates made before the failing key stay applied.
                    JSONObject jsonObject = new JSONObject(json);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Cleared only on success, so a failed refetch leaves the previous list
                        // and thumbnails as they were.
                        mPictureList.clear();

                        JSONObject dataJSON = jsonObject.getJSONObject("data");
                        JSONObject userfriendJSONObject = dataJSON.getJSONObject("userFriend");  // 好友信息
                        // The default avatar is used both while loading and when the load fails.
                        Glide.with(mActivity).load(userfriendJSONObject.getString("headPic"))
                                .apply(new RequestOptions().error(R.drawable.nim_avatar_default).placeholder(R.drawable.nim_avatar_default))
                                .into(mAvatarRIV);
                        // A non-empty remark takes precedence over the real name in the header;
                        // mRemarkName is null rather than "" when there is no remark.
                        if (("").equals(userfriendJSONObject.getString("remark"))) {
                            mNameTV.setText(userfriendJSONObject.getString("name"));
                            mRemarkName = null;
                        } else {
                            mNameTV.setText(userfriendJSONObject.getString("remark"));
                            mRemarkName = userfriendJSONObject.getString("remark");
                        }

                        // A new bean is built on each success. Its nickname follows the same
                        // remark-over-name rule, and it serves for the avatar zoom and the card
                        // share.
                        userBean = new UserBean();
                        userBean.setId(mShopId);
                        if (((userfriendJSONObject.getString("remark")).equals(""))) {
                            userBean.setNickname(userfriendJSONObject.getString("name"));
                        } else {
                            userBean.setNickname(userfriendJSONObject.getString("remark"));  // 名片分享需要
                        }
                        userBean.setAvatar(userfriendJSONObject.getString("headPic"));
                        userBean.setCreateTime(userfriendJSONObject.getString("createTime"));
                        mLevelTV.setText(userfriendJSONObject.getString("typeLevel"));
                        // The business-name line always uses the real name, never the remark.
                        mBusinessNameTV.setText(getString(R.string.format_bussiness_name_sale, userfriendJSONObject.getString("name")));
                        // The shown id is createTime followed directly by id; for example, a
                        // createTime of "A" and an id of "7" give "A7" inside the format string.
                        mIdTV.setText(getString(R.string.format_bussiness_friend_id, userfriendJSONObject.getString("createTime") + userfriendJSONObject.getString("id")));
                        // Each 省 and 市 is replaced by a space; for example, "X省Y市Z" becomes "X Y
                        // Z" before it is formatted.
                        String address = userfriendJSONObject.getString("address").replace("省", " ").replace("市", " ");
                        mAreaTV.setText(getString(R.string.format_area, address));
                        // Visibility follows the raw address, so an empty address still gets
                        // formatted text but the row is hidden.
                        if (TextUtils.isEmpty(userfriendJSONObject.getString("address"))) {
                            mAreaTV.setVisibility(View.GONE);
                        } else {
                            mAreaTV.setVisibility(View.VISIBLE);
                        }

                        // The literal text "null" is treated like an empty group name and hides
                        // the group row.
                        if (TextUtils.isEmpty(userfriendJSONObject.getString("groupName")) || userfriendJSONObject.getString("groupName").equals("null")) {
                            mGroupLL.setVisibility(View.GONE);
                        } else {
                            mGroupLL.setVisibility(View.VISIBLE);
                        }

                        if (TextUtils.isEmpty(userfriendJSONObject.getString("signature"))) {
                            mSignatureLL.setVisibility(View.GONE);
                        } else {
                            mSignatureLL.setVisibility(View.VISIBLE);
                        }

                        // The phone row is shown in both branches; remarkPhone wins over phone for
                        // both the display and mRemarkPhone.
                        if (TextUtils.isEmpty(userfriendJSONObject.getString("remarkPhone"))) {
                            mPhoneTV.setText(userfriendJSONObject.getString("phone"));
                            mPhoneLL.setVisibility(View.VISIBLE);
                            mRemarkPhone = userfriendJSONObject.getString("phone");
                        } else {
                            mPhoneTV.setText(userfriendJSONObject.getString("remarkPhone"));
                            mPhoneLL.setVisibility(View.VISIBLE);
                            mRemarkPhone = userfriendJSONObject.getString("remarkPhone");
                        }

                        mGroupingTV.setText(userfriendJSONObject.getString("groupName"));
                        mPersonalSignTV.setText(userfriendJSONObject.getString("signature"));
                        // getInt throws JSONException when these values are not numeric, sending
                        // the whole response to the catch below.
                        mAlreadyCollect = userfriendJSONObject.getInt("isCollect");
                        mIsFriend = userfriendJSONObject.getInt("userFriendId");
                        mBlackState = userfriendJSONObject.getString("laheiflag");
                        mStarState = userfriendJSONObject.getString("starflag");
                        // Must run after mStarState is set; a value other than "0" or "1" leaves
                        // the icon unchanged.
                        setCollectStyle();
                        // Type 2 shows the level badge, the business block and the store entry;
                        // any other type hides all three.
                        if (userfriendJSONObject.getInt("type") == 2) {
                            mLevelView.setVisibility(View.VISIBLE);
                            mBusinessLL.setVisibility(View.VISIBLE);
                            mGoShopLL.setVisibility(View.VISIBLE);
                        } else {
                            mLevelView.setVisibility(View.GONE);
                            mBusinessLL.setVisibility(View.GONE);
                            mGoShopLL.setVisibility(View.GONE);
                        }

                        // mBlackState cannot be null here, since getString either returns a string
                        // or throws.
                        if (mBlackState.equals("1")) {
                            mBottomRemindLL.setVisibility(View.VISIBLE);
                        } else {
                            mBottomRemindLL.setVisibility(View.GONE);
                        }

                        // Three layouts. On the own profile only the settings and star icons are
                        // hidden. For a non-friend the add button shows and the info, bottom bar,
                        // star and settings are hidden; INVISIBLE keeps the star's space. For a
                        // friend the reverse applies.
                        if (!mShopId.equals(AccountManager.sUserBean.getId())) {
                            if (mIsFriend == -1) {
                                mBusinessAddLL.setVisibility(View.VISIBLE);
                                mBusinessInfoLL.setVisibility(View.GONE);
                                mBusinessBottomLL.setVisibility(View.GONE);
                                mCollectIV.setVisibility(View.INVISIBLE);
                                mOperateIV.setVisibility(View.GONE);
                            } else {
                                mBusinessAddLL.setVisibility(View.GONE);
                                mBusinessInfoLL.setVisibility(View.VISIBLE);
                                mBusinessBottomLL.setVisibility(View.VISIBLE);
                                mCollectIV.setVisibility(View.VISIBLE);
                                mOperateIV.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mOperateIV.setVisibility(View.GONE);
                            mCollectIV.setVisibility(View.GONE);
                        }

                        // Each dynamic entry has "pic", a comma-separated list of URLs, and
                        // "videoUrl". Pictures come before the entry's video.
                        JSONArray dynamicArray = dataJSON.getJSONArray("dynamic");  // 朋友圈个人动态
                        for (int j = 0; j < dynamicArray.length(); j++) {
                            JSONObject jsonObject_shop = dynamicArray.getJSONObject(j);

                            String pic = jsonObject_shop.getString("pic");
                            if (!TextUtils.isEmpty(pic)) {
                                // Example: "a,b,c" followed by a next entry "d,e" adds a through
                                // e; after "e" the size is 5, which exceeds COLUMN_NUM, so the
                                // inner loop stops.
                                String[] splits = pic.split(",");
                                for (int i = 0; i < splits.length; i++) {
                                    mPictureList.add(splits[i]);
                                    if (mPictureList.size() > COLUMN_NUM) {
                                        break;
                                    }
                                }
                            }

                            // An empty videoUrl adds nothing. A break here, once the size exceeds
                            // COLUMN_NUM, ends the loop over all entries.
                            if (!TextUtils.isEmpty(jsonObject_shop.getString("videoUrl"))) {
                                mPictureList.add(jsonObject_shop.getString("videoUrl"));
                                if (mPictureList.size() > COLUMN_NUM) {
                                    break;
                                }
                            }
                        }

                        // Runs after the list is complete, rebuilding the row from scratch.
                        showPictureData();

                        // A value of 1 shows the "new" badge for dynamics, the info platform and
                        // the e-album respectively; the VR badge is not changed here.
                        if (dataJSON.getInt("isRead") == 1) {
                            mDynamicNewIV.setVisibility(View.VISIBLE);
                        } else {
                            mDynamicNewIV.setVisibility(View.GONE);
                        }
                        if (dataJSON.getInt("isMRead") == 1) {
                            mInfoPlatformNewIV.setVisibility(View.VISIBLE);
                        } else {
                            mInfoPlatformNewIV.setVisibility(View.GONE);
                        }
                        if (dataJSON.getInt("isERead") == 1) {
                            mEAlbumNewIV.setVisibility(View.VISIBLE);
                        } else {
                            mEAlbumNewIV.setVisibility(View.GONE);
                        }

                        // Content is shown only after every field above parsed without an
                        // exception.
                        showUIStyle(true);
                    } else {
                        // A non-zero code shows the server's info text; showUIStyle(false) keeps
                        // earlier content if there is any.
                        ToastUtil.showShort(mActivity, info);
                        showUIStyle(false);
                    }

                } catch (JSONException e) {
                    // Parse failures are logged and shown as a generic data-exception toast.
                    e.printStackTrace();
                    showUIStyle(false);
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            // The toast tells an offline device apart from a server or transport failure by asking
            // NetworkUtil.isConnected.
            @Override
            public void onError(Throwable e) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                showUIStyle(false);
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 页面状态
     *
     * @param flag
     */
    private void showUIStyle(boolean flag) {
        // true always shows the content. false shows the empty page only when the content root is
        // currently GONE, so a failed refresh after content was shown keeps the old content.
        if (flag) {
            mRootHomeLL.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            if (mRootHomeLL.getVisibility() == View.GONE) {
                mRootHomeLL.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mRootHomeLL.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置收藏样式
     */
    private void setCollectStyle() {
        // "0" sets the gray icon and "1" the orange one; no other value changes the icon.
        switch (mStarState) {
            case "0":
                mCollectIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_collect_gray_article));
                break;
            case "1":
                mCollectIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_collect_article_orange));
                break;
        }
    }

    /**
     * 显示图片数据
     */
    private void showPictureData() {
        // Clears the row first, so repeated calls do not duplicate thumbnails.
        mDynamicContainerLL.removeAllViews();

        int width = (int) (DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity,15) - DisplayUtil.dpToPx(mActivity,20));
        // Each thumbnail is a 50dp square.
        int picSize = (int) DisplayUtil.dpToPx(mActivity,50);

        int maxCount;
        // Takes the smaller of the list size and 4; for example, a list of 5 draws 4 and a list of
        // 2 draws 2.
        if (mPictureList.size() > 4) {
            maxCount = 4;
        } else {
            maxCount = mPictureList.size();
        }
        for (int i = 0; i < maxCount; i++) {
            // Inflated with no parent; the LayoutParams set below decide its size inside the row.
            View layout = mInflater.inflate(R.layout.item_bussiness_dynamic_video_img, null);
            ImageView iv_item_picture_video = (ImageView) layout.findViewById(R.id.iv_item_picture_video);
            // A URL containing ".mp4" shows the video overlay on top of the thumbnail.
            if (mPictureList.get(i).contains(".mp4")) {
                iv_item_picture_video.setVisibility(View.VISIBLE);
            } else {
                iv_item_picture_video.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picSize, picSize);
            // With i running from 0 to 3, only i = 3 makes (i+1) % 4 == 0 and gets no right
            // margin; the others get 5dp. All thumbnails get an 8dp top margin.
            if ((i + 1) % COLUMN_NUM == 0) {
                layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity,8), (int) DisplayUtil.dpToPx(mActivity,0), 0);
            } else {
                layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity,8), (int) DisplayUtil.dpToPx(mActivity,5), 0);
            }
            layout.setLayoutParams(layoutParams);

            RoundedImageView picture = (RoundedImageView) layout.findViewById(R.id.riv_item_picture_video);
            // Glide loads every entry, video URLs included, into the image view.
            Glide.with(mActivity).load(mPictureList.get(i)).into(picture);
            mDynamicContainerLL.addView(layout);
        }

    }

    /**
     * 设置用户信息
     *
     * @param flag true-加入、取消黑名单信息，false-取消、加入星标用户信息
     */
    private void setUserInfo(boolean flag) {
        // true toggles laheiflag and false toggles starflag; the opposite of the current state is
        // sent, so mStarState "1" sends starflag "0". The flag being read must be non-null;
        // callers reach this only after getData has set it. On code 0 the page is refetched and
        // UpdateFriendStateEvent is posted.
        Map<String, String> params = new HashMap<>();
        params.put("friendId", mShopId);
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        if (flag) {
            params.put("laheiflag", mBlackState.equals("1") ? "0" : "1");
        } else {
            params.put("starflag", mStarState.equals("1") ? "0" : "1");
        }
        LogUtil.e(TAG, "friendId=" + mShopId);
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .setUserFriend(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String json) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // The server's info text is shown whatever the code is.
                    ToastUtil.showShort(mActivity, info);
                    if (code == 0) {
                        mBlackState.equals("1");
                        // The refetch takes the new flags and labels from the server instead of
                        // flipping them locally.
                        getData();
                        // Lets other subscribers refresh their copy of the friend state.
                        EventBus.getDefault().post(new UpdateFriendStateEvent());
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 删除好友
     */
    private void deleteUser() {
        // Sends the same three identifying fields to delUserFriend. On code 0 it posts
        // UpdateSystemNoticeEvent and UpdateFriendStateEvent, then closes this screen without a
        // refetch.
        Map<String, String> params = new HashMap<>();
        params.put("friendId", mShopId);
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, "friendId=" + mShopId);
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .delUserFriend(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String json) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort(mActivity, "删除成功");
                        EventBus.getDefault().post(new UpdateSystemNoticeEvent());
                        EventBus.getDefault().post(new UpdateFriendStateEvent());
                        // Finishing after the events are posted means this page no longer shows a
                        // friend that was removed.
                        finish();
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Acts as a toggle: a showing popup is dismissed, otherwise a new full-screen popup is
     * inflated with labels taken from mStarState and mBlackState, which must be non-null.
     */
    private void showOperatePopupWindow() {
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View layout = mInflater.inflate(R.layout.popwindow_business_home_operate, null);
            LinearLayout ll_operate_close = (LinearLayout) layout.findViewById(R.id.ll_popwindow_business_home_operate_close);
            TextView tv_operate_remark = (TextView) layout.findViewById(R.id.tv_popwindow_business_home_operate_remark);
            TextView tv_operate_group = (TextView) layout.findViewById(R.id.tv_popwindow_business_home_operate_group);
            TextView tv_operate_collect = (TextView) layout.findViewById(R.id.tv_popwindow_business_home_operate_collect);
            TextView tv_operate_invite = (TextView) layout.findViewById(R.id.tv_popwindow_business_home_operate_invite);
            TextView tv_operate_black = (TextView) layout.findViewById(R.id.tv_popwindow_business_home_operate_black);
            TextView tv_operate_delete = (TextView) layout.findViewById(R.id.tv_popwindow_business_home_operate_delete);

            // The star entry's text and left icon mirror the current star state.
            if (mStarState.equals("1")) {
                tv_operate_collect.setText(R.string.set_star_friend_cancel);
                setDrawableLeft(tv_operate_collect, R.drawable.icon_collect_article_orange);
            } else {
                tv_operate_collect.setText(R.string.set_star_friend);
                setDrawableLeft(tv_operate_collect, R.drawable.icon_collect_gray_article);
            }

            if (mBlackState.equals("1")) {
                tv_operate_black.setText(R.string.set_black_list_cancel);
            } else {
                tv_operate_black.setText(R.string.set_black_list);
            }

            ll_operate_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each entry dismisses the popup before acting, except the card invite, which
                    // stays open when userBean is missing.
                    mOperatePopupWindow.dismiss();
                }
            });
            tv_operate_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOperatePopupWindow.dismiss();
                    // Hands over the current remark name, null when there is none, and the phone
                    // held in mRemarkPhone.
                    SetBusinessRemarkActivity.open(mActivity, mShopId, mRemarkName, mRemarkPhone);
                }
            });
            tv_operate_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatePopupWindow.dismiss();
                    GroupSetActivity.open(mActivity, mShopId);
                }
            });
            tv_operate_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatePopupWindow.dismiss();
                    setUserInfo(false);
                }
            });
            tv_operate_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing needs userBean from a successful fetch; the list holds mShopId
                    // alongside the bean.
                    if (userBean != null) {
                        List<String> list = new ArrayList<>();
                        list.add(mShopId);
                        SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_SELECT_MEMBER_INVITE_CARD, REQUEST_CODE_CARD, list, userBean);
                        mOperatePopupWindow.dismiss();
                    } else {
                        ToastUtil.showShort(mActivity, R.string.no_data);
                    }

                }
            });
            tv_operate_black.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOperatePopupWindow.dismiss();
                    // Unblocking is sent immediately; blocking goes through the confirmation popup
                    // first.
                    if (mBlackState.equals("1")) {
                        setUserInfo(true);
                    } else {
                        mTipType = BLACK_LIST;
                        showTipPopupWindow();
                    }
                }
            });
            tv_operate_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting always goes through the confirmation popup.
                    mOperatePopupWindow.dismiss();
                    mTipType = DELETE;
                    showTipPopupWindow();
                }
            });

            mOperatePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mOperatePopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Same toggle pattern as the settings popup. The prompt depends on mTipType; the delete prompt
     * inserts the header name, which is the remark when one is set.
     */
    private void showTipPopupWindow() {
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            View layout = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
            TextView tv_popwindow_prompt_operate_two_prompt = (TextView) layout.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView tv_popwindow_prompt_operate_two_operate_one = (TextView) layout.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView tv_popwindow_prompt_operate_two_operate_two = (TextView) layout.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            tv_popwindow_prompt_operate_two_operate_one.setText(R.string.cancel);
            tv_popwindow_prompt_operate_two_operate_two.setText(R.string.confirm);
            tv_popwindow_prompt_operate_two_operate_two.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));

            if (mTipType.equals(BLACK_LIST)) {
                tv_popwindow_prompt_operate_two_prompt.setText(R.string.black_remind_tip);
            } else {
                tv_popwindow_prompt_operate_two_prompt.setText(getString(R.string.delete_remind_tip, mNameTV.getText().toString()));
            }

            tv_popwindow_prompt_operate_two_operate_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipPopupWindow.dismiss();
                }
            });
            tv_popwindow_prompt_operate_two_operate_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm button sends the blacklist toggle or the delete, depending on
                    // mTipType, then dismisses the popup; the cancel button only dismisses.
                    if (mTipType.equals(BLACK_LIST)) {
                        setUserInfo(true);
                    } else {
                        deleteUser();
                    }
                    mTipPopupWindow.dismiss();
                }
            });

            mTipPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTipPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * A drawableId of 0 clears all compound drawables. Otherwise the bounds are set to the
     * drawable's minimum size, since setCompoundDrawables draws nothing for a drawable without
     * bounds.
     */
    private void setDrawableLeft(TextView textView, int drawableId) {
        Drawable leftDrawable = null;
        if (drawableId != 0) {
            leftDrawable = mContext.getResources().getDrawable(drawableId);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            textView.setCompoundDrawables(leftDrawable, null, null, null);
        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Android M and newer need CALL_PHONE granted at runtime; a missing grant triggers a request
     * whose answer arrives in onRequestPermissionsResult. Older versions dial directly.
     */
    public void onCallCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_CODE_ASK_CALL_PHONE);
            } else {
                callPhone();
            }
        } else {
            callPhone();
        }
    }

    /**
     * Uses the mContactPhone captured at click time; ACTION_DIAL opens the dialer with the number
     * filled in and does not place the call itself.
     */
    private void callPhone() {
        Intent dialIntent = new Intent();
        dialIntent.setAction(Intent.ACTION_DIAL);  // 系统默认的action，用来打开默认的电话界面
        dialIntent.setData(Uri.parse("tel:" + mContactPhone));  // 需要拨打的号码
        mActivity.startActivity(dialIntent);
    }


    /**
     * Handles only this screen's code; an empty grantResults, as after a cancelled dialog, counts
     * as denied and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    // Permission Denied
                    ToastUtil.showShort(mActivity, R.string.prompt_open_phone_permission);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Delivered on the main thread, so getData's view updates run safely from here; it refetches
     * the whole profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfoEvent(UpdateUserInfoEvent event) {
        getData();
    }

    /**
     * Unregisters the same object that initData registered, so no further events reach a destroyed
     * screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(mActivity);
    }

}
