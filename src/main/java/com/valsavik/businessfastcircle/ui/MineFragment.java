/*
 * The "Mine" tab: it shows the signed-in user's profile summary (avatar, nickname, level, balance,
 * points, coupons, collection counts, today's sign-in state) and sends taps on its entries to
 * other screens. Profile data moves one way. initData, pull-to-refresh and any UpdateUserInfoEvent
 * each call getUserInfo, but only when AccountManager.sUserBean has both an id and a login token.
 * getUserInfo copies the server reply into that shared static bean, stores the bean through
 * SPUtil, and then setUserInfo draws the views from the bean. onClick uses the same sign-in check
 * before opening any screen, and some entries also need user type "2". The EventBus registration
 * made in initData is undone in onDestroy, so those two calls must stay paired.
 */
package com.valsavik.businessfastcircle.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseFragment;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.business.EAlbumActivity1;
import com.valsavik.businessfastcircle.ui.business.InfoPlatformActivity;
import com.valsavik.businessfastcircle.ui.business.ShopCartActivity;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.business.VRListActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.UserBFriendCircleActivity;
import com.valsavik.businessfastcircle.ui.mine.FeedbackActivity;
import com.valsavik.businessfastcircle.ui.mine.MyAuthenticationActivity;
import com.valsavik.businessfastcircle.ui.mine.MyCouponActivity;
import com.valsavik.businessfastcircle.ui.mine.PersonalInfoActivity;
import com.valsavik.businessfastcircle.ui.mine.PublishShopInfoActivity;
import com.valsavik.businessfastcircle.ui.mine.ReceiveAddressActivity;
import com.valsavik.businessfastcircle.ui.mine.SetActivityActivity;
import com.valsavik.businessfastcircle.ui.mine.SignActivity;
import com.valsavik.businessfastcircle.ui.mine.TwoDimCodeActivity;
import com.valsavik.businessfastcircle.ui.mine.WebViewActivity;
import com.valsavik.businessfastcircle.ui.mine.collect.MyCollectActivity;
import com.valsavik.businessfastcircle.ui.mine.note.NoteActivity;
import com.valsavik.businessfastcircle.ui.mine.order.MyOrderActivity;
import com.valsavik.businessfastcircle.ui.mine.order.RefundASOrderActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.MyIntegralActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.MyWalletActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to clicks itself, so one switch in onClick handles every tappable view registered in
 * initEvent.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "MineFragment";

    /**
     * Values for mDataStatus; they tell the network callbacks which SmartRefreshLayout indicator
     * to close.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    /**
     * Row containers that act as tap targets; each one is given this fragment as its click
     * listener in initEvent.
     */
    private LinearLayout mSignLL, mUserInfoLL, mCodeLL, mCollectProductLL, mCollectShopLL,
            mCollectArticleLL, mCollectOtherLL, mWalletLL, mCouponLL, mSellerOrderLL, mBalanceLL, mCoinLL;
    /**
     * Text views that either act as tap targets or show the numbers written by setUserInfo.
     */
    private TextView mSeeAllOrderTV, mWaitPayOrderTV, mWaitDeliveryOrdreTV, mWaitReceiveOrderTV,
            mWaitEvaluateOrderTV, mRefundOrderTV, mNoteTV, mReceiveAddressTV, mFeedbackTV, mShopCartTV,
            mIntroductTV, mShopTV, mEAlbumTV, mVRTV, mInfoPlatformTV, mBFriendCircleTV,
            mApplyAuthentionTV, mLevelTV, mBalanceTV, mIntegralTV, mCouponsNumTV,
            mCollectProductTV, mCollectArticleTV, mCollectShopTV, mCollectOtherTV, mAboutUsTV;
    private ImageView mSetIV, mAvatarIV, mSignIV, mCodeIV;
    private TextView mNickNameTV, mSignTV;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Container of the level badge; setUserInfo shows it only for user type "2" and hides it
     * (GONE) for every other type.
     */
    private View mLevelView;

    /**
     * Starts as STATUS_REFRESH and is set to it again on every pull-to-refresh, so a fetch result
     * closes the refresh indicator.
     */
    private int mDataStatus = STATUS_REFRESH;
    private int mPage = 1;

    /**
     * Layout resource for this fragment, handed to BaseFragment; every id looked up in initView
     * has to exist in it.
     */
    @Override
    protected int getInflateViewId(){
        return R.layout.fragment_mine;
    }

    @Override
    public void initView(){
        mSignLL = byId(R.id.ll_fragment_mine_sign);
        mSignIV = byId(R.id.iv_fragment_mine_sign);
        mSignTV = byId(R.id.tv_fragment_mine_sign);

        mUserInfoLL = byId(R.id.ll_fragment_mine_user_info);
        mCodeLL = byId(R.id.ll_fragment_mine_code);
        mCollectProductLL = byId(R.id.ll_fragment_mine_collect_product);
        mCollectShopLL = byId(R.id.ll_fragment_mine_collect_shop);
        mCollectArticleLL = byId(R.id.ll_fragment_mine_collect_article);
        mCollectOtherLL = byId(R.id.ll_fragment_mine_collect_other);

        mWalletLL = byId(R.id.ll_fragment_mine_wallet);
        mSeeAllOrderTV = byId(R.id.tv_fragment_mine_see_all_order);
        mWaitPayOrderTV = byId(R.id.tv_fragment_mine_wait_pay_order);
        mWaitDeliveryOrdreTV = byId(R.id.tv_fragment_mine_wait_delivery_order);
        mWaitReceiveOrderTV = byId(R.id.tv_fragment_mine_wait_receive_order);
        mWaitEvaluateOrderTV = byId(R.id.tv_fragment_mine_wait_evaluate_order);
        mRefundOrderTV = byId(R.id.tv_fragment_mine_refund_order);

        mSetIV = byId(R.id.iv_fragment_mine_set);
        mAvatarIV = byId(R.id.iv_fragment_mine_avatar);
        mNickNameTV = byId(R.id.tv_fragment_mine_name);
        mNoteTV = byId(R.id.tv_fragment_mine_note);
        mReceiveAddressTV = byId(R.id.tv_fragment_mine_receive_address);
        mCouponLL = byId(R.id.ll_fragment_mine_coupon);
        mFeedbackTV = byId(R.id.tv_fragment_mine_feedback);
        mShopCartTV = byId(R.id.tv_fragment_mine_shop_cart);
        mIntroductTV = byId(R.id.tv_fragment_mine_introduce);
        mShopTV = byId(R.id.tv_fragment_mine_shop);
        mEAlbumTV = byId(R.id.tv_fragment_mine_ealbum);
        mVRTV = byId(R.id.tv_fragment_mine_vr);
        mInfoPlatformTV = byId(R.id.tv_mine_fragment_info_platform);
        mBFriendCircleTV = byId(R.id.tv_fragment_mine_bfriend_circle);
        mApplyAuthentionTV = byId(R.id.tv_fragment_mine_apply_authentication);

        // The level number view; its parent container is mLevelView, found further down.
        mLevelTV = byId(R.id.tv_layout_level_level);
        mBalanceTV = byId(R.id.tv_fragment_mine_balance);
        mIntegralTV = byId(R.id.tv_fragment_mine_integral);
        mCouponsNumTV = byId(R.id.tv_fragment_mine_coupons_num);
        mCollectProductTV = byId(R.id.tv_fragment_mine_collect_product_num);
        mCollectShopTV = byId(R.id.tv_fragment_mine_collect_shop_num);
        mCollectArticleTV = byId(R.id.tv_fragment_mine_collect_article_num);
        mCollectOtherTV = byId(R.id.tv_fragment_mine_collect_other_num);

        mAboutUsTV = byId(R.id.tv_fragment_mine_about_us);

        mSellerOrderLL = byId(R.id.ll_mine_fragment_seller_order_manager);
        mLevelView = byId(R.id.mine_fragment_layout_level);

        mBalanceLL = byId(R.id.ll_fragment_mine_balance);
        mCoinLL = byId(R.id.ll_fragment_mine_coin);

        mSmartRefreshLayout = byId(R.id.srl_fragment_mine);
        // Applies the app's shared header/footer style to the refresh layout right after lookup,
        // before initEvent attaches listeners.
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);

        // A second tap target for the code screen; onClick sends it to the same branch as mCodeLL.
        mCodeIV = byId(R.id.iv_fragment_mine_code);
    }

    @Override
    public void initData(){
        EventBus.getDefault().register(this);

        // getUserInfo reads the id and token from sUserBean without checks, so it is only called
        // when the bean and both values are non-null. A signed-out user keeps whatever the views
        // already show.
        if (AccountManager.sUserBean != null && AccountManager.sUserBean.getId() != null
                && AccountManager.sUserBean.getLoginToken() != null) {
            getUserInfo();
        }
    }

    @Override
    public void initEvent(){
        // Pull-to-refresh resets the state to a refresh and fetches the profile again; the
        // indicator is closed later by the network callbacks.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                if (AccountManager.sUserBean != null && AccountManager.sUserBean.getId() != null
                        && AccountManager.sUserBean.getLoginToken() != null) {
                    getUserInfo();
                } else {
                    // With no signed-in user there is no request whose callback would close the
                    // indicator, so it is closed here at once.
                    mSmartRefreshLayout.finishRefresh();
                }
            }
        });

        // Load-more has nothing to fetch on this screen, so the footer is closed as soon as it
        // opens.
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mSmartRefreshLayout.finishLoadMore();
            }
        });

        // Every tappable view is routed to onClick. A view added here needs a matching case in the
        // switch too, because the switch has no default branch.
        mSignLL.setOnClickListener(this);
        mUserInfoLL.setOnClickListener(this);
        mCodeLL.setOnClickListener(this);
        mCollectProductLL.setOnClickListener(this);
        mCollectShopLL.setOnClickListener(this);
        mCollectArticleLL.setOnClickListener(this);
        mCollectOtherLL.setOnClickListener(this);
        mWalletLL.setOnClickListener(this);
        mSeeAllOrderTV.setOnClickListener(this);
        mWaitPayOrderTV.setOnClickListener(this);
        mWaitDeliveryOrdreTV.setOnClickListener(this);
        mWaitReceiveOrderTV.setOnClickListener(this);
        mWaitEvaluateOrderTV.setOnClickListener(this);
        mRefundOrderTV.setOnClickListener(this);
        mSetIV.setOnClickListener(this);
        mNoteTV.setOnClickListener(this);
        mReceiveAddressTV.setOnClickListener(this);
        mCouponLL.setOnClickListener(this);
        mFeedbackTV.setOnClickListener(this);
        mShopCartTV.setOnClickListener(this);
        mIntroductTV.setOnClickListener(this);
        mShopTV.setOnClickListener(this);
        mEAlbumTV.setOnClickListener(this);
        mVRTV.setOnClickListener(this);
        mInfoPlatformTV.setOnClickListener(this);
        mBFriendCircleTV.setOnClickListener(this);
        mApplyAuthentionTV.setOnClickListener(this);
        mAboutUsTV.setOnClickListener(this);
        mSellerOrderLL.setOnClickListener(this);
        mBalanceLL.setOnClickListener(this);
        mCoinLL.setOnClickListener(this);
        mCodeIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        if (AccountManager.sUserBean != null && AccountManager.sUserBean.getId() != null
                && AccountManager.sUserBean.getLoginToken() != null) {
            switch (v.getId()){
                case R.id.ll_fragment_mine_sign:
                    startActivity(new Intent(mActivity, SignActivity.class));
                    break;
                case R.id.ll_fragment_mine_user_info:
                    startActivity(new Intent(mActivity, PersonalInfoActivity.class));
                    break;
                // The code row and the code icon fall through to one branch that opens the code
                // screen with an empty string argument.
                case R.id.ll_fragment_mine_code:
                case R.id.iv_fragment_mine_code:
                    TwoDimCodeActivity.open(mActivity, "");
                    break;
                // The number picks the collection tab and follows the row order: product 0, shop
                // 1, article 2, other 3. For example, tapping the shop row opens MyCollectActivity
                // with 1.
                case R.id.ll_fragment_mine_collect_product:
                    MyCollectActivity.open(mActivity, 0);
                    break;
                case R.id.ll_fragment_mine_collect_shop:
                    MyCollectActivity.open(mActivity, 1);
                    break;
                case R.id.ll_fragment_mine_collect_article:
                    MyCollectActivity.open(mActivity, 2);
                    break;
                case R.id.ll_fragment_mine_collect_other:
                    MyCollectActivity.open(mActivity, 3);
                    break;
                // The wallet row and the balance row both open the same wallet screen.
                case R.id.ll_fragment_mine_wallet:
                    startActivity(new Intent(mActivity, MyWalletActivity.class));
                    break;
                case R.id.ll_fragment_mine_balance:
                    startActivity(new Intent(mActivity, MyWalletActivity.class));
                    break;
                // The number picks the order tab in buyer mode: all 0, waiting for payment 1,
                // waiting for delivery 2, waiting for receipt 3, waiting for evaluation 4.
                case R.id.tv_fragment_mine_see_all_order:
                    MyOrderActivity.open(mActivity, 0, MyOrderActivity.ORDER_BELONG_BUYER);
                    break;
                case R.id.tv_fragment_mine_wait_pay_order:
                    MyOrderActivity.open(mActivity, 1, MyOrderActivity.ORDER_BELONG_BUYER);
                    break;
                case R.id.tv_fragment_mine_wait_delivery_order:
                    MyOrderActivity.open(mActivity, 2, MyOrderActivity.ORDER_BELONG_BUYER);
                    break;
                case R.id.tv_fragment_mine_wait_receive_order:
                    MyOrderActivity.open(mActivity, 3, MyOrderActivity.ORDER_BELONG_BUYER);
                    break;
                case R.id.tv_fragment_mine_wait_evaluate_order:
                    MyOrderActivity.open(mActivity, 4, MyOrderActivity.ORDER_BELONG_BUYER);
                    break;
                // Refund and after-sale orders have their own screen rather than a MyOrderActivity
                // tab, still in buyer mode.
                case R.id.tv_fragment_mine_refund_order:
                    RefundASOrderActivity.open(mActivity, MyOrderActivity.ORDER_BELONG_BUYER);
                    break;
                case R.id.iv_fragment_mine_set:
                    startActivity(new Intent(mActivity, SetActivityActivity.class));
                    break;
                case R.id.tv_fragment_mine_note:
                    startActivity(new Intent(mActivity, NoteActivity.class));
                    break;
                case R.id.tv_fragment_mine_receive_address:
                    startActivity(new Intent(mActivity, ReceiveAddressActivity.class));
                    break;
                case R.id.ll_fragment_mine_coupon:
                    startActivity(new Intent(mActivity, MyCouponActivity.class));
                    break;
                case R.id.tv_fragment_mine_feedback:
                    startActivity(new Intent(mActivity, FeedbackActivity.class));
                    break;
                case R.id.tv_fragment_mine_shop_cart:
                    startActivity(new Intent(mActivity, ShopCartActivity.class));
                    break;
                // Only user type "2" may open the shop-info publishing screen; any other type gets
                // the "apply as a business first" toast. The shop, album, VR, info-platform and
                // seller-order branches below use the same check.
                case R.id.tv_fragment_mine_introduce:
                    if (AccountManager.sUserBean.getUserType().equals("2")) {
                        startActivity(new Intent(mActivity, PublishShopInfoActivity.class));
                    } else {
                        ToastUtil.showShort(mActivity, R.string.please_apply_bussiness_first);
                    }
                    break;
                case R.id.tv_fragment_mine_shop:
                    if (AccountManager.sUserBean.getUserType().equals("2")) {
                        // Passes the signed-in user's own id, so the shop homepage opened is the
                        // user's own shop. The album, VR and info-platform branches below do the
                        // same.
                        ShopHomepageActivity.open(mActivity, AccountManager.sUserBean.getId());
                    } else {
                        ToastUtil.showShort(mActivity, R.string.please_apply_bussiness_first);
                    }
                    break;
                case R.id.tv_fragment_mine_ealbum:
                    if (AccountManager.sUserBean.getUserType().equals("2")) {
                        EAlbumActivity1.open(mActivity, AccountManager.sUserBean.getId());
                    } else {
                        ToastUtil.showShort(mActivity, R.string.please_apply_bussiness_first);
                    }
                    break;
                case R.id.tv_fragment_mine_vr:
                    if (AccountManager.sUserBean.getUserType().equals("2")) {
                        VRListActivity.open(mActivity, AccountManager.sUserBean.getId());
                    } else {
                        ToastUtil.showShort(mActivity, R.string.please_apply_bussiness_first);
                    }
                    break;
                case R.id.tv_mine_fragment_info_platform:
                    if (AccountManager.sUserBean.getUserType().equals("2")) {
                        InfoPlatformActivity.open(mActivity, AccountManager.sUserBean.getId());
                    } else {
                        ToastUtil.showShort(mActivity, R.string.please_apply_bussiness_first);
                    }
                    break;
                // The friend circle has no user-type check, so every signed-in user can open their
                // own circle.
                case R.id.tv_fragment_mine_bfriend_circle:
                    UserBFriendCircleActivity.open(mActivity, AccountManager.sUserBean.getId());
                    break;
                case R.id.tv_fragment_mine_apply_authentication:
                    startActivity(new Intent(mActivity, MyAuthenticationActivity.class));
                    break;
                case R.id.ll_fragment_mine_coin:
                    startActivity(new Intent(mActivity, MyIntegralActivity.class));
                    break;
                case R.id.tv_fragment_mine_about_us:
                    // The about page is shown in a WebView screen chosen by TYPE_ABOUT_US; the
                    // third argument is left empty.
                    WebViewActivity.open(mActivity, WebViewActivity.TYPE_ABOUT_US, "");
                    break;
                // The seller-order row reuses the order screen at tab 0 in seller mode, and only
                // for user type "2".
                case R.id.ll_mine_fragment_seller_order_manager:
                    if (AccountManager.sUserBean.getUserType().equals("2")) {
                        MyOrderActivity.open(mActivity, 0, MyOrderActivity.ORDER_BELONG_SELLER);
                    } else {
                        ToastUtil.showShort(mActivity, R.string.please_apply_bussiness_first);
                    }
                    break;
            }
        } else {
            // Reached whenever sUserBean, its id or its login token is null; the base class's
            // intent helper opens the login screen.
            intent(LoginActivity.class);
        }
    }

    /**
     * Fetches the full profile for the signed-in user. The user id and login token go into a map
     * that is passed through RequestManager.encryptParams before the call is queued. The reply
     * arrives asynchronously, so the callbacks below check the fragment's state again.
     */
    private void getUserInfo(){
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        // Logs the user id that the request is sent for.
        LogUtil.e(TAG, "userId=" + AccountManager.sUserBean.getId());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getUserInfoById(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        // The reply can arrive after the fragment has been detached. getString and
                        // the view calls below need an attached fragment, so a late reply is
                        // dropped here.
                        if (!isAdded()) {
                            return;
                        }
                        // Closes whichever indicator mDataStatus names; neither value fits a fetch
                        // started from initData or the event, and closing an indicator that is not
                        // showing has no visible effect.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        DialogUtil.hideProgress();
                        try {
                            // The reply is a JSON envelope: "code" 0 means success with a "data"
                            // object; any other code puts a message for the user in "info".
                            JSONObject object = new JSONObject(data);
                            int code = object.getInt("code");
                            String tip = object.getString("info");
                            if (code == 0) {
                                // User fields come from data.user, while the sign-in state and
                                // collection counts come from data itself.
                                JSONObject dataObject = object.getJSONObject("data");
                                JSONObject userObject = dataObject.getJSONObject("user");
                                // Each field is written straight into the shared static bean, so
                                // other screens reading AccountManager.sUserBean see the new
                                // values. A missing key throws partway through, which leaves the
                                // fields already written changed in the bean, while the bean is
                                // neither saved nor drawn.
                                AccountManager.sUserBean.setId(userObject.getString("id"));
                                AccountManager.sUserBean.setNeteaseToken(userObject.getString("token"));
                                AccountManager.sUserBean.setNickname(userObject.getString("name"));
                                AccountManager.sUserBean.setAvatar(userObject.getString("headPic"));
                                AccountManager.sUserBean.setPhone(userObject.getString("phone"));
                                AccountManager.sUserBean.setSex(userObject.getInt("sex"));
                                AccountManager.sUserBean.setUserType(userObject.getString("type"));
                                AccountManager.sUserBean.setCircleFriendBg(userObject.getString("bgPic"));
                                // An empty "discountNum" string is stored as 0 coupons. Otherwise
                                // getInt reads either a number or a numeric string, so "3" becomes
                                // 3.
                                if (userObject.getString("discountNum").equals("")) {
                                    AccountManager.sUserBean.setCouponsNum(0);
                                } else {
                                    AccountManager.sUserBean.setCouponsNum(userObject.getInt("discountNum"));
                                }
                                AccountManager.sUserBean.setIntegral(userObject.getInt("point"));
                                // org.json's getString returns the text "null" for a JSON null, so
                                // a null balance is stored as 0.00 instead of making getDouble
                                // throw.
                                if (userObject.getString("balance").equals("null")) {
                                    AccountManager.sUserBean.setBalance(0.00);
                                } else {
                                    AccountManager.sUserBean.setBalance(userObject.getDouble("balance"));
                                }
                                AccountManager.sUserBean.setCreateTime(userObject.getString("createTime"));
                                AccountManager.sUserBean.setLevel(userObject.getInt("typeLevel"));
                                // Stores the server's sign-in status number; setUserInfo treats 1
                                // as already signed in today.
                                AccountManager.sUserBean.setTodayInSign(dataObject.getInt("signInStatus"));
                                AccountManager.sUserBean.setCollectProductNum(dataObject.getInt("productNum"));
                                AccountManager.sUserBean.setCollectShopNum(dataObject.getInt("shopNum"));
                                AccountManager.sUserBean.setCollectArticleNum(dataObject.getInt("articleNum"));
                                AccountManager.sUserBean.setCollectOtherNum(dataObject.getInt("otherNum"));

                                AccountManager.sUserBean.setSignature(userObject.getString("signature"));
                                AccountManager.sUserBean.setCode(userObject.getString("cardPic"));
                                AccountManager.sUserBean.setProvinceName(userObject.getString("prov"));
                                AccountManager.sUserBean.setCityName(userObject.getString("city"));
                                AccountManager.sUserBean.setAreaName(userObject.getString("area"));
                                AccountManager.sUserBean.setPayPwd(userObject.getString("payPwd"));

                                //保存用户信息
                                SPUtil.put("user", CommonUtil.objectToBase64(AccountManager.sUserBean));

                                // Draws the views from the bean only on success; on failure the
                                // views keep their earlier values.
                                setUserInfo();
                            } else {
                                // On a non-zero code the server's own "info" text is shown as the
                                // toast.
                                ToastUtil.showShort(mActivity, tip);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Same detached-fragment guard as in onSuccess, for the same reason.
                        if (!isAdded()) {
                            return;
                        }
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        // Tells a dropped connection apart from a failing server so the toast
                        // names the likely cause.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, R.string.network_unconnected);
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                        LogUtil.e(TAG, error.getMessage());
                    }
                });
    }

    /**
     * Copies the bean's current values into the views. It is called after each successful fetch
     * and returns without change when no bean exists.
     */
    private void setUserInfo() {
        if (AccountManager.sUserBean != null) {
            // circleCrop makes Glide draw the avatar as a circle.
            RequestOptions options = new RequestOptions().circleCrop();
            Glide.with(mActivity).load(AccountManager.sUserBean.getAvatar()).apply(options).into(mAvatarIV);
            mNickNameTV.setText(AccountManager.sUserBean.getNickname());
            // Numbers are turned into text by joining them to an empty string, so a level of 3
            // shows as "3".
            mLevelTV.setText("" + AccountManager.sUserBean.getLevel());
            // The balance goes through the format_rmb string resource as its format argument.
            mBalanceTV.setText(getString(R.string.format_rmb, AccountManager.sUserBean.getBalance()));
            mIntegralTV.setText("" + AccountManager.sUserBean.getIntegral());
            mCouponsNumTV.setText("" + AccountManager.sUserBean.getCouponsNum());
            mCollectProductTV.setText("" + AccountManager.sUserBean.getCollectProductNum());
            mCollectArticleTV.setText("" + AccountManager.sUserBean.getCollectArticleNum());
            mCollectShopTV.setText("" + AccountManager.sUserBean.getCollectShopNum());
            mCollectOtherTV.setText("" + AccountManager.sUserBean.getCollectOtherNum());
            // A sign-in status of 1 shows the "already signed" icon with white text; any other
            // value shows the "sign" icon with yellow text.
            if (AccountManager.sUserBean.getTodayInSign() == 1) {
                mSignIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_already_sign));
                mSignTV.setText(getString(R.string.already_sign));
                mSignTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
            } else {
                mSignIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_sign));
                mSignTV.setText(getString(R.string.sign));
                mSignTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorYellow));
            }
            // The level badge is shown only for user type "2"; switching back to another type
            // hides it again.
            if (AccountManager.sUserBean.getUserType().equals("2")) {
                mLevelView.setVisibility(View.VISIBLE);
            } else {
                mLevelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * MAIN thread mode lets the fetch and its view updates start on the UI thread wherever the
     * event was posted from. Any UpdateUserInfoEvent triggers a fresh fetch, under the same
     * sign-in check as initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfoEvent(UpdateUserInfoEvent event) {
        if (AccountManager.sUserBean != null && AccountManager.sUserBean.getId() != null
                && AccountManager.sUserBean.getLoginToken() != null) {
            getUserInfo();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
