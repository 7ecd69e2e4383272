/*
 * Shows one product's detail page: it requests the product, its first reviews and then its shop,
 * and fills a square banner pager, prices, service tags, review thumbnails, a rich-text web view
 * and the collect button from the JSON replies. Each banner video owns a VodPlayer kept on its
 * BannerBean, while mPlayBean, mView and the current-video fields point at the video page touched
 * last, which the pager listener, startPlay, setProgress and the mHandler loop all act on.
 * Add-to-cart and buy-now fetch specs before opening the spec popup. Sharing reuses the image,
 * title and id set by the detail and shop replies.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.VodPlayerObserverAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BannerBean;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.bean.CategoryBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductEvaluateBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.bean.ShareEnum;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateProductCollectStatusEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.global.constant.ProductConstant;
import com.valsavik.businessfastcircle.global.constant.BFriendCircleConstant;
import com.valsavik.businessfastcircle.inf.OnPagerItemClickListener;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.PublishDynamicActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.VideoPreviewActivity;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.message.extension.ShareContentAttachment;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DateTimeUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;
import com.valsavik.businessfastcircle.util.WeiBoUtil;
import com.valsavik.businessfastcircle.widget.MenuContainer;
import com.valsavik.businessfastcircle.widget.ZoomActivity;
import com.netease.neliveplayer.playerkit.sdk.LivePlayer;
import com.netease.neliveplayer.playerkit.sdk.PlayerManager;
import com.netease.neliveplayer.playerkit.sdk.VodPlayer;
import com.netease.neliveplayer.playerkit.sdk.model.AutoRetryConfig;
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoBufferStrategy;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceTextureView;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 商品详情界面
 */

public class ProductDetailActivity1 extends BaseActivity {
    private static final String TAG = "ProductDetailActivity1";

    /**
     * 添加购物车操作类型
     */
    public static final int OPERATE_TYPE_ADD_CART = 0;
    /**
     * 立即购买操作类型
     */
    public static final int OPERATE_TYPE_BUY_NOW = 1;
    /**
     * 查看大图切换视频
     */
    private static final int WATCH_LARGE_VIDEO = 1;

    /**
     * Request code for ZoomPicVideoActivity; onActivityResult reads position, progress and
     * is_playing back under this code to restore the banner page and video.
     */
    private static final int ZOOM_PIC_VIDEO_CODE = 1010;

    /**
     * Backgrounds for the service tags, picked by tag position modulo 3 and paired index for index
     * with SERVICE_TEXT_COLOR; both arrays need at least three entries because showServiceData
     * indexes them with position % 3.
     */
    private static final int[] SERVICE_BG = {
            R.drawable.bg_csutomer_service,
            R.drawable.bg_absolutely_product,
            R.drawable.bg_support_refund
    };

    /**
     * Text colours for the service tags; entry i is used together with SERVICE_BG[i], so positions
     * 0, 3, 6 and so on share one background and one colour.
     */
    public static final int[] SERVICE_TEXT_COLOR = {
            R.color.colorOrange,
            R.color.colorBlue4,
            R.color.colorOrange1
    };

    /**
     * mSwitchIV is not bound in initView; getVideoView, startPlay and onActivityResult re-point it
     * at the play/pause icon inside whichever video page was last touched or selected.
     */
    private ImageView
            mBackIV,
            mShareIV,
            mShopIV,
            mSwitchIV ;

    private FrameLayout mTopFL ;

    /**
     * Most of these are bound in initView; mProgressMiniTV instead follows the current video page,
     * like mSwitchIV, and is null until a video page has been touched or selected.
     */
    private TextView
            mBannerPageTV,
            mRmbSymbolTV,
            mPriceTV,
            mOriginalPriceTV,
            mNameTV,
            mDeliveryAddressTV,
            mDiscountPromptTV,
            mSeeDiscountTV,
            mPaymentNumTV,
            mEvaluateNumTV,
            mSeeAllEvaluateTV,
            mBusinessNameTV,
            mLevelTV,
            mCollectNumTV,
            mContactCServiceTV,
            mCollectTV,
            mAddCartTV,
            mBuyNowTV ,
            mLoadTipTV,
            mProgressMiniTV;

    private TagFlowLayout mServiceTFL;
    private LinearLayout
            mEvaluateContainerLL,
            mBusinessPageLL,
            mDetailWBLL ;
    private WebView mDetailWB;
    /**
     * Bottom bar holding collect, customer service, cart and buy buttons; getProductDetail hides
     * it when the product's shopId equals the logged-in user's id.
     */
    private View mBottomOperateView;
    private RoundedImageView mAvatarRIV;
    private ViewPager mBannerVP;

    /**
     * Texture view and seek bar of the current video page, set by getVideoView, startPlay or
     * onActivityResult rather than initView, so they stay null until a video page is touched or
     * selected.
     */
    private AdvanceTextureView mVideoATV ;
    private SeekBar mMiniSB ;

    /**
     * Top icons for the collect button; initView gives them bounds because setCompoundDrawables
     * draws a drawable only within the bounds it already has.
     */
    private Drawable
            mCollectDrawable,
            mCollectedDrawable;

    private TagAdapter<CategoryBean> mServiceAdapter;

    /**
     * Kept as fields so a second tap on the opening button, the close or cancel controls, or a
     * successful request can dismiss the popup that is showing.
     */
    private PopupWindow
            mOperatePopupWindow,
            mSharePopupWindow;

    /**
     * Built from the shop reply in getShopDetail and passed to ProductCouponActivity; it is null
     * until that reply has been parsed.
     */
    private BusinessBean mBusinessBean;
    /**
     * Spec chosen in the operate popup; getProductSpec sets it to the first spec on every
     * successful reply and tapping another spec cell replaces it.
     */
    private ProductSpecBean mSelectProductSpec;
    /**
     * mCanUseGoldCoin and mCanUseCoupon hold the ifhavepoint and ifhavadiscount flags, where 1
     * means available. mCollect mirrors ifCollected as 0 or 1, and only those two values change
     * the collect button. mOperateType holds an OPERATE_TYPE_ constant that decides what the
     * popup's confirm button does.
     */
    private int
            mCanUseGoldCoin,
            mCanUseCoupon,
            mCollect,
            mOperateType ;

    /**
     * mProductId comes from the launching intent; mShopId from the product reply, and
     * getShopDetail, customer-service chat and the shop pages need it, so it is null before that
     * reply.
     */
    private String
            mProductId,
            mShopId ;

    /**
     * Share fields start as empty strings so share links and chat attachments can still be built
     * before the detail and shop replies fill them.
     */
    private String
            mShareImage = "",
            mShareTitle = "" ,
            mShareId = "" ;

    /**
     * Request code for picking chat members to forward the product to; onActivityResult passes the
     * chosen users to shareToAppFriend.
     */
    private final int REQUEST_CODE_SHARE_SELECT_MEMBER = 1001 ;

    /**
     * Banner URLs split from the comma-separated lunboImage value; a successful detail reply with
     * a non-empty value replaces the whole list.
     */
    private List<String>mBannerList = new ArrayList<>();
    private List<CategoryBean> mServiceList = new ArrayList<>();
    private List<ProductEvaluateBean> mProductEvaluateList = new ArrayList<>();
    private List<ProductSpecBean> mProductSpecList = new ArrayList<>();
    /**
     * Only its id and name are set on this page; it is handed to the spec request, the spec popup
     * and the evaluate screen.
     */
    private ProductBean mProductBean = new ProductBean();
    /**
     * mViewList and mItemList run in parallel: pager page i shows mViewList.get(i), built by
     * getView from mItemList.get(i), and the click, touch and page callbacks look items up by that
     * shared index.
     */
    private List<View> mViewList = new ArrayList<>() ;
    private List<BannerBean> mItemList = new ArrayList<>() ;
    private VpAdapter mAdapter ;
    /**
     * Created in viewPagerListener and called by the page views from getView; a null view means a
     * picture tap, and the type argument separates the enlarge icon from play/pause.
     */
    private OnPagerItemClickListener mOnItemClickListener;

    /**
     * Flipped by every touch on any video page; true hides the play/pause icon and false shows it.
     */
    private boolean isShowVideo= false  ;

    /**
     * Root view of the video page last acted on, set by getVideoView and onActivityResult; the
     * picture branch of onPageSelected does nothing while it is still null.
     */
    private View mView ;
    /**
     * Banner item whose player was last started, seeked or restored; setProgress reads its player
     * to move mMiniSB, and onDestroy clears it.
     */
    private BannerBean mPlayBean ;
    /**
     * Auto-advance state: WHAT_AUTO_PLAY ticks on handler turn the pager one page every
     * autoPlayDuration ms, 4000 here, but only while isAutoPlay is true.
     */
    private int WHAT_AUTO_PLAY = 1000;
    private boolean isAutoPlay = true;
    private int autoPlayDuration = 4000;
    /**
     * Copy of the is_playing extra returned by the zoom screen; 1 means the video was playing
     * there and playback resumes here.
     */
    private int mIs_Play = 0 ;

    /**
     * Message code for mHandler's roughly once-per-second refresh of the video progress bar and
     * time label.
     */
    private static final int SHOW_PROGRESS = 1 ;
    /**
     * Video position in milliseconds and pager page returned by the zoom screen; mCurrentPosition
     * also chooses the page initViewPagerData shows first.
     */
    private long progress = 0 ;
    private int mCurrentPosition = 0 ;

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        // Keeps the display on for as long as this activity's window is showing, so a playing
        // banner video is not interrupted by the screen timing out.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_product_detail1;
    }

    @Override
    public void initView() {
        mBackIV = byId(R.id.iv_activity_product_detail_back);
        mShareIV = byId(R.id.iv_activity_product_detail_share);
        mBannerPageTV = byId(R.id.tv_activity_product_detail_banner_page);
        mRmbSymbolTV = byId(R.id.tv_activity_product_detail_rmb_symbol);
        mPriceTV = byId(R.id.tv_activity_product_detail_price);
        mNameTV = byId(R.id.tv_activity_product_detail_name);
        mDeliveryAddressTV = byId(R.id.tv_activity_product_detail_deliver_address);
        mServiceTFL = byId(R.id.tfl_activity_product_detail_service);
        mPaymentNumTV = byId(R.id.tv_activity_product_detail_payment_num);
        mDiscountPromptTV = byId(R.id.tv_activity_product_detail_discount_prompt);
        mSeeDiscountTV = byId(R.id.tv_activity_product_detail_see_discount);
        mEvaluateNumTV = byId(R.id.tv_activity_product_detail_evaluate_num);
        mSeeAllEvaluateTV = byId(R.id.tv_activity_product_detail_see_all_evaluate);
        mEvaluateContainerLL = byId(R.id.ll_activity_product_detail_evaluate_container);
        mAvatarRIV = byId(R.id.riv_activity_product_detail_avatar);
        mBusinessNameTV = byId(R.id.tv_activity_product_detail_businessname);
        mLevelTV = byId(R.id.tv_layout_level_level);
        mCollectNumTV = byId(R.id.tv_activity_product_detail_collect_num);
        mDetailWB = byId(R.id.wb_activity_product_detail_detail);
        mBottomOperateView = byId(R.id.layout_product_operate);
        mContactCServiceTV = byId(R.id.tv_activity_product_detail_contact_customer_service);
        mCollectTV = byId(R.id.tv_activity_product_detail_collect);
        mAddCartTV = byId(R.id.tv_activity_product_detail_add_cart);
        mBuyNowTV = byId(R.id.tv_activity_product_detail_buy_now);
        mOriginalPriceTV = byId(R.id.tv_activity_product_detail_original_price);
        mShopIV = byId(R.id.iv_activity_product_detail_shop);
        mBusinessPageLL = byId(R.id.ll_activity_product_detail_business_page);
        mDetailWBLL = byId(R.id.ll_activity_product_detail_detail);
        mCollectDrawable = ContextCompat.getDrawable(mActivity, R.drawable.collect_normal);
        mCollectDrawable.setBounds(0, 0, mCollectDrawable.getIntrinsicWidth(), mCollectDrawable.getIntrinsicHeight());
        mCollectedDrawable = ContextCompat.getDrawable(mActivity, R.drawable.collect_orange);
        mCollectedDrawable.setBounds(0, 0, mCollectedDrawable.getIntrinsicWidth(), mCollectedDrawable.getIntrinsicHeight());
        mBannerVP = byId(R.id.vp_activity_product_detail_banner);
        //加载数据提示
        mLoadTipTV = byId(R.id.tv_activity_product_detail_banner_load);

        // The pager is made a square as wide as the screen: on a 1080 px wide screen it becomes
        // 1080 x 1080, matching the square picture and video pages built in getView.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBannerVP.getLayoutParams();
        lp.width = DisplayUtil.getScreenWidth(mActivity);
        lp.height = lp.width;
        mBannerVP.setLayoutParams(lp);
    }

    @Override
    public void initData() {
        // Registers before any request goes out so UpdateProductCollectStatusEvent is delivered;
        // onDestroy unregisters. The player SDK is initialised right after, before getView can
        // build any VodPlayer.
        EventBus.getDefault().register(mActivity);
        //初始化播放器，需要在播放视频前调用
        PlayerManager.init(mActivity, new SDKOptions());

        //获取商品ID
        mProductId = getIntent().getStringExtra("product_id");
        //设置商品ID
        mProductBean.setId(mProductId);
        //获取商品详情
        getProductDetail();
        //获取商品评论
        getProductEvaluate();
    }

    @Override
    public void initEvent() {
        // Every button on the page is routed to this activity's onClick, which switches on the
        // view id.
        mBackIV.setOnClickListener(this);
        mShareIV.setOnClickListener(this);
        mSeeDiscountTV.setOnClickListener(this);
        mSeeAllEvaluateTV.setOnClickListener(this);
        mCollectTV.setOnClickListener(this);
        mContactCServiceTV.setOnClickListener(this);
        mAddCartTV.setOnClickListener(this);
        mBuyNowTV.setOnClickListener(this);
        mShopIV.setOnClickListener(this);
        mBusinessPageLL.setOnClickListener(this);

        //ViewPager点击切换视频的监听
        viewPagerListener();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id. Cart and buy both refuse when the price label shows the
        // asterisk string, which getProductDetail writes when the server hides the price;
        // otherwise they record the operation and fetch specs, and the popup only opens once that
        // reply arrives.
        switch (v.getId()) {
            case R.id.iv_activity_product_detail_back:
                finish();
                break;
            case R.id.iv_activity_product_detail_share:
                showSharePopupWindow();
                break;
            case R.id.iv_activity_product_detail_shop:
                // mShopId is null until the product reply has been parsed, so the shop and
                // business pages opened before then receive null.
                ShopHomepageActivity.open(mActivity, mShopId);
                break;
            case R.id.ll_activity_product_detail_business_page:
                BusinessHomepageActivity.open(mActivity, mShopId);
                break;
            case R.id.tv_activity_product_detail_add_cart:
                if (mPriceTV.getText().toString().equals(getString(R.string.asterisk))) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_can_not_buy));
                } else {
                    mOperateType = OPERATE_TYPE_ADD_CART;
                    getProductSpec(mProductBean);
                }
                break;
            case R.id.tv_activity_product_detail_buy_now:
                if (mPriceTV.getText().toString().equals(getString(R.string.asterisk))) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_can_not_buy));
                } else {
                    mOperateType = OPERATE_TYPE_BUY_NOW;
                    getProductSpec(mProductBean);
                }
                break;
            case R.id.tv_activity_product_detail_collect:
                // mCollect 0 sends a collect request and 1 a cancel request; the button stays as
                // it is until the reply arrives and updates mCollect.
                switch (mCollect) {
                    case 0:
                        collectProduct((TextView) v);
                        break;
                    case 1:
                        cancelCollectProduct((TextView) v);
                        break;
                }
                break;
            case R.id.tv_activity_product_detail_contact_customer_service:
                // Chat needs the shop id, known only after the product reply; before that the user
                // gets a toast instead of a chat screen.
                if (!TextUtils.isEmpty(mShopId)) {
                    CP2PMessageActivity.start(mActivity, mShopId,
                            new DefaultP2PSessionCustomization(), null);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_no_shop_info));
                }
                break;
            case R.id.tv_activity_product_detail_see_all_evaluate:
                // The current collect state is handed on so the evaluate screen can show the same
                // collect button.
                ProductEvaluateActivity.open(mActivity, mProductBean, mShopId, mCollect);
                break;
            case R.id.tv_activity_product_detail_see_discount:
                ProductCouponActivity.open(mActivity, mProductId ,mBusinessBean);
                break;
        }
    }

    private void showEvaluateData() {
        // Cell size is a third of the screen width left after 40 dp, 15 dp and two 10 dp gaps:
        // 1080 px wide at density 3 gives (1080 - 120 - 45 - 60) / 3 = 285 px square cells. Each
        // call appends one view per review in mProductEvaluateList to mEvaluateContainerLL and
        // never clears it first.
        final int tableRowItemWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) -
                DisplayUtil.dpToPx(mActivity, 40) -
                DisplayUtil.dpToPx(mActivity, 15) -
                DisplayUtil.dpToPx(mActivity, 10) * 2) / 3);

        for (int i = 0; i < mProductEvaluateList.size(); i++) {
            final ProductEvaluateBean bean = mProductEvaluateList.get(i);
            View view2 = mInflater.inflate(R.layout.item_product_evaluate, null);
            RoundedImageView avatarRIV = view2.findViewById(R.id.riv_item_product_evaluate_avatar);
            TextView nameTV = view2.findViewById(R.id.tv_item_product_evaluate_name);
            TextView textTV = view2.findViewById(R.id.tv_item_product_evaluate_text);
            View dividerView = view2.findViewById(R.id.view_item_product_evaluate_divider);
            Glide.with(mActivity).load(bean.getAvatar()).into(avatarRIV);
            nameTV.setText(bean.getName());
            textTV.setText(bean.getTextContent());
            // The last review hides its divider so the list does not end with a line.
            if (i == mProductEvaluateList.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            //如果有视频，需要先显示视频，然后显示图片
            TableLayout tableLayout = view2.findViewById(R.id.tal_item_product_evaluate_picture_video);
            final List<String> pictureList = bean.getPictureList();
            final List<String> itemList = new ArrayList<>();
            itemList.addAll(pictureList);
            if (!TextUtils.isEmpty(bean.getVideoUrl())) {
                // Putting the video URL at index 0 makes j == 0 the video cell below and shifts
                // every picture index up by one.
                itemList.add(0, bean.getVideoUrl());
            }
            TableRow tableRow = null;
            for (int j = 0; j < itemList.size(); j++) {
                // A new TableRow starts at j = 0, 3, 6 and so on; because j == 0 always creates
                // one, tableRow is set before the first addView.
                if (j % 3 == 0) {
                    tableRow = new TableRow(mActivity);
                    tableLayout.addView(tableRow);
                }
                View view = mInflater.inflate(R.layout.item_picture_video, null);
                ImageView videoIconIV = view.findViewById(R.id.iv_item_picture_video_icon);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(tableRowItemWidth, tableRowItemWidth);
                // The third cell of each row (j = 2, 5, ...) gets no right margin, so three cells
                // and two 10 dp gaps fill the width computed above; all cells get a 13 dp top
                // margin.
                if ((j + 1) % 3 == 0) {
                    layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 13), 0, 0);
                } else {
                    layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 13),
                            (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                }
                view.setLayoutParams(layoutParams);
                RoundedImageView itemRIV = view.findViewById(R.id.riv_item_picture_video);
                // For the video cell, index 0, Glide is given the video URL itself as the
                // thumbnail source.
                Glide.with(mActivity).load(itemList.get(j)).into(itemRIV);

                // Only the first cell of a review with a video shows the play icon overlay.
                if (!TextUtils.isEmpty(bean.getVideoUrl()) && j == 0) {
                    videoIconIV.setVisibility(View.VISIBLE);
                } else {
                    videoIconIV.setVisibility(View.GONE);
                }

                // Copied into a final local so each click listener keeps its own cell index.
                final int position = j;
                //设置评论中点击图片或视频后的监听
                itemRIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a video, index 0 opens the video player and other cells open the
                        // zoom viewer over the pictures only, so position - 1 maps back to a
                        // picture: tapping j = 2 shows picture 1. Without a video, itemList holds
                        // just the pictures and j is used as is.
                        if (!TextUtils.isEmpty(bean.getVideoUrl())) {
                            if (position == 0) {
                                VideoPreviewActivity.open(mActivity, bean.getVideoUrl(), false);
                            } else {
                                //图片去除视频剩下的数量
                                List<String> zoomPictures = itemList.subList(1, itemList.size());
                                ZoomActivity.open(mActivity, new ArrayList<>(zoomPictures), position - 1);
                            }
                        } else {
                            // itemList was created as an ArrayList above, so this cast holds.
                            ZoomActivity.open(mActivity,
                                    (ArrayList<String>) itemList, position);
                        }
                    }
                });

                // The layout params set above are applied again after adding the cell to its row.
                tableRow.addView(view);
                view.setLayoutParams(layoutParams);
            }
            mEvaluateContainerLL.addView(view2);
        }
    }

    /**
     * 展示商品的服务
     */
    private void showServiceData() {
        // A new adapter over mServiceList is built on each call; each tag takes background and
        // colour from position % 3, so with five services the styles run 0, 1, 2, 0, 1.
        mServiceAdapter = new TagAdapter<CategoryBean>(mServiceList) {
            @Override
            public View getView(FlowLayout parent, int position, CategoryBean bean) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_service, null);
                int mod = position % 3;
                LogUtil.e(TAG, "showServiceData：" + mod);

                tv.setBackgroundResource(SERVICE_BG[mod]);
                tv.setTextColor(ContextCompat.getColor(mActivity, SERVICE_TEXT_COLOR[mod]));
                tv.setText(bean.getName());
                return tv;
            }
        };
        mServiceTFL.setAdapter(mServiceAdapter);
    }

    /**
     * 展示商品的详情(富文本展示)
     *
     * @param content 详情内容
     */
    private void showNewsDetail(String content) {
        // Parses the description with Jsoup, inserts it into the text-content element of the
        // web.html asset, forces tables, images, videos, paragraphs and links to full width, and
        // loads the result into a new WebView appended to mDetailWBLL. An IOException reading the
        // asset is only printed, and the WebView is still appended, empty.
        String b = Jsoup.parse(content).html();
        StringBuilder stringBuilder = new StringBuilder();
        WebView wv = new WebView(mActivity);

        try {
            // The asset is read whole in 1 KB chunks and decoded as UTF-8 only once complete, so
            // multi-byte characters split across chunk edges still decode correctly.
            InputStream is = mActivity.getAssets().open("web.html");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len = -1;
            while ((len = is.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
            }
            stringBuilder.append(bos.toString("utf-8"));
            is.close();
            Document doc = Jsoup.parse(stringBuilder.toString());
            // Precondition: web.html must contain an element with class text-content, because
            // first() returns null when none matches and html(b) is called on the result.
            doc.getElementsByClass("text-content").first().html(b);

            //设置正文表格宽度为100%
            Elements es = doc.getElementsByTag("table");
            // Tables get a width attribute, while the other tags below get an inline style that
            // replaces any style attribute the description carried.
            if (es.size() != 0) {
                for (Element e : es) {
                    e.attr("width", "100%");
                }
            }
            //设置正文图片宽度为100%
            es = doc.getElementsByTag("img");
            if (es.size() != 0) {
                for (Element e : es) {
                    e.attr("style", "width:100%;height:auto");
                }
            }

            //设置正文视频宽度为100%
            Elements videos = doc.getElementsByTag("video");
            if (videos.size() != 0) {
                for (Element e : videos) {
                    e.attr("style", "width:100%;height:auto");
                }
            }

            //设置正文段落边框为0
            es = doc.getElementsByTag("p");
            if (es.size() != 0) {
                for (Element e : es) {
                    e.attr("style", "width:100%;height:auto;padding:0px;margin:0px");
                }
            }

            //设置正文超链接宽度为100%
            es = doc.getElementsByTag("a");
            if (es.size() != 0) {
                for (Element e : es) {
                    e.attr("style", "width:100%;height:auto");
                }
            }
            // A null base URL gives the page no base to resolve against, so only absolute image
            // and video URLs in the description load.
            wv.loadDataWithBaseURL(null, doc.toString(), "text/html", "utf-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The WebView is added even when reading the asset failed, leaving a blank area below the
        // details.
        mDetailWBLL.addView(wv);
    }

    /**
     * 根据是否收藏，设置收藏图标和文字
     */
    private void setCollectStyle() {
        // Only 0 and 1 change the button; any other value leaves its previous icon and text in
        // place.
        switch (mCollect) {
            case 0:
                mCollectTV.setCompoundDrawables(null, mCollectDrawable, null, null);
                mCollectTV.setText(getString(R.string.collect));
                break;
            case 1:
                mCollectTV.setCompoundDrawables(null, mCollectedDrawable, null, null);
                mCollectTV.setText(getString(R.string.collected));
                break;
        }
    }

    /**
     * 展示弹窗：商品操作（加入购物车或立即购买）
     *
     * @param productBean 购买商品的商品bean
     */
    private void showOperatePopupWindow(final ProductBean productBean) {
        // A second call while the popup shows just closes it. Otherwise a full-screen popup shows
        // the selected spec's image and price, a three-column grid of mProductSpecList and a
        // counter starting at 1; confirm then adds to the cart or prepares an order by
        // mOperateType. mSelectProductSpec must already be set, as getProductSpec does right
        // before calling here.
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
            return;
        }

        View view = mInflater.inflate(R.layout.popwindow_product_operate, null);
        ImageView closeIV = view.findViewById(R.id.iv_popupwindow_product_operate_close);
        final ImageView imageIV = view.findViewById(R.id.iv_popwindow_product_operate_image);
        final TextView
                nameTV = view.findViewById(R.id.tv_popwindow_product_operate_name),
                rmbSymbolTV = view.findViewById(R.id.tv_popwindow_product_rmb_symbol),
                priceTV = view.findViewById(R.id.tv_popwindow_product_operate_price);
        final RecyclerView specRV = view.findViewById(R.id.rv_popwindow_product_operate_spec);
        ImageView subIV = view.findViewById(R.id.iv_popwindow_product_operate_sub);
        final TextView numTV = view.findViewById(R.id.tv_popwindow_product_operate_num);
        ImageView addIV = view.findViewById(R.id.iv_popwindow_product_operate_add);
        TextView addCartTV = view.findViewById(R.id.tv_popwindow_product_operate_add_cart);
        // The popup's own cart button is hidden: the operation was already chosen by the page
        // button that opened it, and confirm carries it out.
        addCartTV.setVisibility(View.GONE);
        TextView confirmTV = view.findViewById(R.id.tv_popwindow_product_operate_buy_now);


        Glide.with(mActivity)
                .load(mSelectProductSpec.getImage())
                .into(imageIV);
        nameTV.setText(productBean.getName());
        // HIDDEN_PRICE marks a spec whose price the server sent as the asterisk string; such a
        // spec shows the asterisk without the currency sign.
        if (mSelectProductSpec.getPrice() != ProductConstant.HIDDEN_PRICE) {
            rmbSymbolTV.setVisibility(View.VISIBLE);
            priceTV.setText(getString(R.string.format_price,
                    mSelectProductSpec.getPrice()));
        } else {
            rmbSymbolTV.setVisibility(View.GONE);
            priceTV.setText(getString(R.string.asterisk));
        }

        // The confirm button takes the place of a buy button and is relabelled, whichever
        // operation opened the popup.
        confirmTV.setBackgroundResource(R.drawable.bg_orange_rectangle);
        confirmTV.setText(getString(R.string.confirm));

        //设置规格列表的item宽度
        int width = (int) ((DisplayUtil.getScreenWidth(mActivity)
                - DisplayUtil.dpToPx(mActivity, 10) * 2
                - DisplayUtil.dpToPx(mActivity, 22) * 2) / 3);
        // Spec cells are a third of the screen minus two 10 dp and two 22 dp insets: at 1080 px
        // and density 3, (1080 - 60 - 132) / 3 = 296 px wide each.
        RecyclerCommonAdapter adapter = new RecyclerCommonAdapter<ProductSpecBean>(
                mActivity, R.layout.item_product_spec, mProductSpecList) {

            @Override
            protected void convert(ViewHolder holder, final ProductSpecBean bean, final int position) {
                TextView specTV = holder.getView(R.id.tv_item_product_spec);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT);
                // Margins by column: the third cell of each row gets 10 dp on both sides, position
                // 0 gets 10 left and 11 right, and every other cell 11 on both sides, so later
                // first-column cells (3, 6, ...) take the middle-cell margins.
                if ((position + 1) % 3 == 0) {
                    params.setMargins((int) DisplayUtil.dpToPx(mActivity, 10),
                            (int) DisplayUtil.dpToPx(mActivity, 11),
                            (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                } else if (position == 0) {
                    params.setMargins((int) DisplayUtil.dpToPx(mActivity, 10),
                            (int) DisplayUtil.dpToPx(mActivity, 10),
                            (int) DisplayUtil.dpToPx(mActivity, 11), 0);
                } else {
                    params.setMargins((int) DisplayUtil.dpToPx(mActivity, 11),
                            (int) DisplayUtil.dpToPx(mActivity, 10),
                            (int) DisplayUtil.dpToPx(mActivity, 11), 0);
                }
                specTV.setLayoutParams(params);
                // The cell whose id equals the selected spec's id is highlighted; ids are compared
                // as strings by value.
                if (mSelectProductSpec != null) {
                    if (mSelectProductSpec.getId().equals(bean.getId())) {
                        specTV.setBackgroundResource(R.drawable.bg_spec_select);
                        specTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue3));
                    } else {
                        specTV.setBackgroundResource(R.drawable.bg_spec_normal);
                        specTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                    }
                }
                specTV.setText(bean.getName());
                specTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already selected spec does nothing. A new spec redraws the
                        // grid, swaps image and price and resets the count to 1, so a count chosen
                        // for the old spec's stock is not carried over.
                        if (mSelectProductSpec == null || mSelectProductSpec.getId().equals(bean.getId())) {
                            return;
                        }
                        mSelectProductSpec = bean;
                        notifyDataSetChanged();
                        Glide.with(mActivity)
                                .load(mSelectProductSpec.getImage())
                                .into(imageIV);
                        nameTV.setText(productBean.getName());
                        if (mSelectProductSpec.getPrice() != ProductConstant.HIDDEN_PRICE) {
                            rmbSymbolTV.setVisibility(View.VISIBLE);
                            priceTV.setText(getString(R.string.format_price,
                                    mSelectProductSpec.getPrice()));
                        } else {
                            rmbSymbolTV.setVisibility(View.GONE);
                            priceTV.setText(getString(R.string.asterisk));
                        }
                        numTV.setText("1");
                    }
                });
            }
        };
        // Three columns match the cell width computed above.
        specRV.setLayoutManager(new GridLayoutManager(mActivity, 3));
        specRV.setAdapter(adapter);
        numTV.setText("" + 1);
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOperatePopupWindow.dismiss();
            }
        });
        subIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count can go down to 0 but not below; confirm then refuses 0 with a toast.
                int num = Integer.parseInt(numTV.getText().toString());
                if (num > 0) {
                    num--;
                }
                numTV.setText("" + num);
            }
        });
        addIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden-price specs cannot be counted up at all; otherwise the count stops at the
                // spec's stock from getNum, e.g. stock 3 lets it reach 3 and no further.
                if (mSelectProductSpec.getPrice() == ProductConstant.HIDDEN_PRICE) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_can_not_buy));
                } else {
                    int num = Integer.parseInt(numTV.getText().toString());
                    if (num < mSelectProductSpec.getNum()) {
                        num++;
                    }
                    numTV.setText("" + num);
                }
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: hidden price, count above 0, count within stock. Buy-now
                // wraps the one spec and count in lists because getConfirmOrderPrepareData takes
                // several of each.
                if (mSelectProductSpec.getPrice() == ProductConstant.HIDDEN_PRICE) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_can_not_buy));
                    return;
                }
                int num = Integer.parseInt(numTV.getText().toString());
                if (num > 0) {
                    if (num <= mSelectProductSpec.getNum()) {
                        switch (mOperateType) {
                            case OPERATE_TYPE_ADD_CART:
                                addCart(num);
                                break;
                            case OPERATE_TYPE_BUY_NOW:
                                //跳转至确认订单界面
                                List<ProductSpecBean> specBeans = new ArrayList<>();
                                specBeans.add(mSelectProductSpec);
                                List<Integer> nums = new ArrayList<>();
                                nums.add(num);
                                getConfirmOrderPrepareData(specBeans, nums);
                                break;
                        }
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.have_no_num));
                    }
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.please_add_num));
                }
            }
        });
        // A new full-screen popup is created on every call; the close icon dismisses it, and a
        // successful cart or order request dismisses it too.
        mOperatePopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mOperatePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 展示弹窗：分享
     */
    private void showSharePopupWindow() {
        // Toggles a full-screen share sheet with seven targets in a five-column menu. List order
        // fixes both the menu order and which ShareEnum a tapped position maps to. Every
        // link-based target builds the same product link from mProductId, mShopId and mShareId.
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
            return;
        }
        View view = mInflater.inflate(R.layout.popwindow_share_1, null);
        MenuContainer mc = view.findViewById(R.id.mc_popwindow_share);
        TextView cancelTV = view.findViewById(R.id.tv_popwindow_share_cancel);
        final List<ShareEnum> list = new ArrayList<>();
        list.add(ShareEnum.WECHAT_FRIEND);
        list.add(ShareEnum.WECHAT_CIRCLE);
        list.add(ShareEnum.QQ_FRIEND);
        list.add(ShareEnum.QQ_ZONE);
        list.add(ShareEnum.MICRO_BLOG);
        list.add(ShareEnum.FRIEND);
        list.add(ShareEnum.BFRIEND_CIRCLE);
        // Icon and title arrays are filled from the same list index, so menu cell i matches
        // list.get(i) in the click handler.
        int[] iconArray = new int[list.size()];
        String[] titleArray = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            iconArray[i] = list.get(i).getIcon();
            titleArray[i] = list.get(i).getTitle();
        }
        mc.setTitleArray(titleArray);
        mc.setIconArray(iconArray);
        mc.setColumnNum(5);
        mc.setIconHeight((int) DisplayUtil.dpToPx(mActivity, 45));
        mc.setIconWidth((int) DisplayUtil.dpToPx(mActivity, 45));
        mc.setTextPaddingTop((int) DisplayUtil.dpToPx(mActivity, 10));
        mc.setIconScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mc.setTextSize(12);
        mc.setItemClickListener(new MenuContainer.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final ShareEnum bean = list.get(position);
                // Both WeChat targets check the app is installed, then load the share image on a
                // worker thread, because Glide's submit().get() blocks until the bitmap is ready
                // and Glide refuses that call on the main thread.
                if (bean == ShareEnum.WECHAT_FRIEND) {
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        return;
                    }

                    CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            String title = mShareTitle;
                            Bitmap bm = null;
                            try {
                                // The image is downloaded fresh for each share; a load failure
                                // throws ExecutionException and skips the share call, while the
                                // finally block still hides the progress dialog.
                                bm = Glide.with(mActivity).asBitmap().
                                        load(mShareImage).submit().get();
                                byte[] thumb = null;
                                if (bm != null) {
                                    // The friend thumbnail is compressed as PNG to a 32 * 1024 =
                                    // 32768 byte target; the last argument of the share call is 0
                                    // here and 1 in the circle branch below.
                                    thumb = ImageUtil.getStaticSizeBitmapByteByBitmap(bm, 32 * 1024, Bitmap.CompressFormat.PNG);
                                }
                                //分享给微信好友
                                WechatUtil.wechatShare("https://www.app.example/h5Shop/goodsDetail.html?goodsId=" + mProductId + "&shopId=" +  mShopId + "&customerId=" + mShareId,

                                        title, "", thumb, 0);
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }finally {
                                CustomDialogUtil.hideProgress();
                            }

                        }
                    }.start() ;
                } else if (bean == ShareEnum.WECHAT_CIRCLE) {
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        return;
                    }

                    CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
                    new Thread() {
                        @Override
                        public void run() {
                        super.run();
                        String title = mShareTitle;
                        Bitmap bm = null;
                        try {
                            // Same flow as the friend branch, but the thumbnail is built with
                            // bitmap2BytesHighPre and the share call ends with 1.
                            bm = Glide.with(mActivity).asBitmap().
                                    load(mShareImage).submit().get();
                            byte[] thumb = null;
                            if (bm != null) {
                                thumb = ImageUtil.bitmap2BytesHighPre(bm, 32);
                            }
                            //分享到微信朋友圈
                            WechatUtil.wechatShare("https://www.app.example/h5Shop/goodsDetail.html?goodsId=" + mProductId + "&shopId=" +  mShopId + "&customerId=" + mShareId,

                                    title, "", thumb, 1);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }finally {
                            CustomDialogUtil.hideProgress();
                        }

                        }
                    }.start() ;
                } else if (bean == ShareEnum.QQ_FRIEND) {
                    // QQ shares pass the image URL instead of a bitmap, so they run directly in
                    // the click handler; the outcome comes back through the IUiListener as a
                    // success, failure or cancel toast.
                    if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                        return;
                    }
                    String title = mShareTitle;
                    String url = "https://www.app.example/h5Shop/goodsDetail.html?goodsId=" + mProductId + "&shopId=" +  mShopId + "&customerId=" + mShareId;
                    Bundle params = new Bundle();
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "");
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareImage);

                    LocalApplication.mTencent.shareToQQ(mActivity, params, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_share_success));
                        }

                        @Override
                        public void onError(UiError uiError) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_share_fail));
                        }

                        @Override
                        public void onCancel() {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_cancel_share));
                        }
                    });
                } else if (bean == ShareEnum.QQ_ZONE) {
                    if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                        return;
                    }
                    String title = mShareTitle;
                    String url = "https://www.app.example/h5Shop/goodsDetail.html?goodsId=" + mProductId + "&shopId=" +  mShopId + "&customerId=" + mShareId;
                    Bundle params = new Bundle();
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "");
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareImage);
                    // The only difference from the QQ friend branch is this extra int,
                    // SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN.
                    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                    LocalApplication.mTencent.shareToQQ(mActivity, params, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_share_success));
                        }

                        @Override
                        public void onError(UiError uiError) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_share_fail));
                        }

                        @Override
                        public void onCancel() {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_cancel_share));
                        }
                    });
                } else if (bean == ShareEnum.MICRO_BLOG) {
                    // The Weibo branch has no install check or progress dialog. If the image fails
                    // to load, bm stays null and the link goes out with a null thumbnail. The
                    // message is handed to the static share handler held by MainActivity.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            String title = mShareTitle;
                            Bitmap bm = null;
                            try {
                                bm = Glide.with(mActivity).asBitmap().
                                        load(mShareImage).submit().get();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Bitmap thumb = null;
                            if (bm != null) {
                                thumb = ImageUtil.bitmapHighPre(bm, 32);
                            }

                            String url = "https://www.app.example/h5Shop/goodsDetail.html?goodsId=" + mProductId + "&shopId=" +  mShopId + "&customerId=" + mShareId;
                            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                            weiboMessage.mediaObject = WeiBoUtil.getWebpageObj(url, title, "" , thumb);
                            MainActivity.mShareHandler.shareMessage(weiboMessage, false);
                        }
                    }.start() ;
                } else if (bean == ShareEnum.BFRIEND_CIRCLE) {
                    // The friend-circle target passes product id, image and title to the publish
                    // screen; the FRIEND target below starts member selection for a result,
                    // handled in onActivityResult.
                    PublishDynamicActivity.open(mActivity, BFriendCircleConstant.PUBLISH_TYPE_PRODUCE_DETAIL, mProductId, mShareImage, mShareTitle);
                } else if (bean == ShareEnum.FRIEND) {
                    //发送给朋友
                    SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_SELECT_SHARE_USER,
                            REQUEST_CODE_SHARE_SELECT_MEMBER);
                }
            }
        });
        mc.show();
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel text closes the sheet; touches elsewhere are handled by the root
                // listener below.
                mSharePopupWindow.dismiss();
            }
        });

        // A touch that no child consumes, such as one outside the menu, reaches this listener and
        // closes the sheet; returning false leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSharePopupWindow.dismiss();
                return false;
            }
        });
        mSharePopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSharePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable  Intent data) {
        // Two results are handled: chosen chat members, sent to shareToAppFriend, and the zoom
        // screen's return, which moves the banner back to the page viewed there and, for a video
        // page, rebinds the current-video fields, resumes if it was playing, seeks to the returned
        // progress and restarts the progress loop.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_SHARE_SELECT_MEMBER){
            if(resultCode == Activity.RESULT_OK){
                // The member list arrives as a serializable ArrayList under select_user_list.
                ArrayList<UserBean> beans = (ArrayList<UserBean>) data.getSerializableExtra("select_user_list");
                shareToAppFriend(beans);
            }
        }else if(requestCode == ZOOM_PIC_VIDEO_CODE){
            if(resultCode == RESULT_OK) {

                // Missing extras default to page 0, position 0 and not playing.
                mCurrentPosition = data.getIntExtra("position", 0);
                progress = data.getLongExtra("progress", 0);
                mIs_Play = data.getIntExtra("is_playing", 0);


                // The pager moves back to the page last viewed in the zoom screen before any video
                // state is restored.
                mBannerVP.setCurrentItem(mCurrentPosition);
                LogUtil.e(TAG, "返回缩小" + mCurrentPosition + "," + progress + "," +mIs_Play);
                BannerBean bean = mItemList.get(mCurrentPosition) ;
                // A picture page has no player, so only the page change applies and the playing
                // flag is cleared.
                if (bean.mVodPlayer == null) {
                    mIs_Play = 0 ;
                    return;
                }

                // Video controls are found in the page view at the same index as the item, since
                // mViewList and mItemList run in parallel.
                View view = mViewList.get(mCurrentPosition) ;
                mView = view ;

                mVideoATV = view.findViewById(R.id.adv_item_banner_video);
                mSwitchIV = view.findViewById(R.id.iv_item_banner_video_switch);
                mMiniSB = view.findViewById(R.id.sb_item_banner_video_progress);
                mProgressMiniTV = view.findViewById(R.id.tv_item_banner_video_progress);
                mSwitchIV = view.findViewById(R.id.iv_item_banner_video_switch);
                ImageView mCoverImageView = view.findViewById(R.id.iv_item_banner_video);

                // is_playing of 1 starts the player before the seek, so playback continues from
                // the returned position rather than from the start.
                if(mIs_Play == 1) {
                    bean.mVodPlayer.start();
                }
                bean.mVodPlayer.seekTo(progress);


                mPlayBean = bean ;

                // An IDLE player has not been started, so the cover and a paused icon stay
                // visible; any other state hides the cover so the video shows through.
                if (mPlayBean.mVodPlayer.getCurrentState().getState().equals(LivePlayer.STATE.IDLE)) {
                    mCoverImageView.setVisibility(View.VISIBLE);
                    mSwitchIV.setVisibility(View.VISIBLE);
                    mSwitchIV.setImageResource(R.drawable.ic_player_pause);
                } else {
                    mCoverImageView.setVisibility(View.GONE);
                    mSwitchIV.setVisibility(View.GONE);
                    mSwitchIV.setImageResource(R.drawable.ic_player_ing);
                }

                // Restarts the progress loop for the restored page one second from now.
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);

                // Cleared once used, so the flag never lingers into the next return.
                mIs_Play = 0 ;
            }
        }
    }

    private void shareToAppFriend(ArrayList<UserBean> mSelectUserList) {
        //构建专属消息
        for(final UserBean bean:mSelectUserList){
            // One custom P2P message is sent per chosen user, each carrying share type, product
            // id, image and title in a ShareContentAttachment; every send reports its own toast,
            // so forwarding to three users can show three toasts.
            ShareContentAttachment attachment = new ShareContentAttachment();
            attachment.setShareType(BFriendCircleConstant.PUBLISH_TYPE_PRODUCE_DETAIL);
            attachment.setObjectId(mProductId);
            attachment.setShareImage(mShareImage);
            attachment.setShareTitle(mShareTitle);
            //创建消息
            IMMessage imMessage = MessageBuilder.createCustomMessage(bean.getId(), SessionTypeEnum.P2P, "转发分享消息", attachment, new CustomMessageConfig());
            //发送消息
            NIMClient.getService(MsgService.class).sendMessage(imMessage,false).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    ToastUtil.showShort(mActivity, getString(R.string.forwarding_success));
                }

                @Override
                public void onFailed(int i) {
                    ToastUtil.showShort(mActivity, getString(R.string.forward_fail)+i);
                }

                @Override
                public void onException(Throwable throwable) {
                    ToastUtil.showShort(mActivity, getString(R.string.forward_fail)+throwable.getMessage());
                }
            });
        }
    }

    /**
     * 根据商品ID获取商品详情
     */
    private void getProductDetail() {
        // Requests the product with the current user's id. On code 0 it fills most of the page
        // from data.product and data.serviceList and starts getShopDetail once mShopId is known. A
        // non-zero code shows the server's info text; a missing or mistyped field stops parsing at
        // that point with a data-exception toast, leaving later views unfilled.
        Map<String, String> map = new HashMap<>();
        map.put("productId", mProductId);
        map.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getProductDetail(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        // View work is skipped when the reply arrives after the activity has begun
                        // finishing.
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                mItemList.clear();

                                jsonObject = jsonObject.getJSONObject("data");
                                JSONObject productObj = jsonObject.getJSONObject("product");
                                mProductBean.setName(productObj.getString("name"));
                                mShopId = productObj.getString("shopId");
                                // An owner viewing their own product gets no bottom bar, so they
                                // cannot cart, buy or collect it.
                                if (mShopId.equals(AccountManager.sUserBean.getId())) {
                                    mBottomOperateView.setVisibility(View.GONE);
                                } else {
                                    mBottomOperateView.setVisibility(View.VISIBLE);
                                }
                                // The shop request can only go out here, because it needs mShopId
                                // from this reply.
                                getShopDetail();
                                // lunboImage is a comma-separated URL list: "a.jpg,b.mp4" gives
                                // two pages and a counter of 1/2. A missing or empty value keeps
                                // the previous mBannerList.
                                if(productObj.has("lunboImage")){
                                    String lunboImage = productObj.getString("lunboImage");
                                    if(!TextUtils.isEmpty(lunboImage)){
                                        String[]split = lunboImage.split(",");
                                        mBannerList = new ArrayList<>(Arrays.asList(split));
                                        mBannerPageTV.setText(getString(R.string.format_page, 1,
                                                mBannerList.size()));
                                    }
                                }

                                for (int i = 0; i<mBannerList.size();i++){
                                    BannerBean bean = new BannerBean() ;
                                    String pictureUrl = mBannerList.get(i);
                                    bean.setObjectUrl(pictureUrl);
                                    bean.setObjectId(""+i);
                                    // The page type comes from the file suffix alone: URLs ending
                                    // in .mp4 become video pages, all others pictures. Object ids
                                    // are page indexes as strings, which later tell whether a
                                    // tapped video is the one already playing.
                                    if (!pictureUrl.endsWith(".mp4")) {
                                        bean.setBannerType(BannerBean.BANNER_PICTURE);
                                    } else {
                                        bean.setBannerType(BannerBean.BANNER_VIDEO);
                                    }

                                    mItemList.add(bean);
                                }

                                // Each videoBaseList entry fills the first video item still
                                // lacking a duration, so entries pair with video pages in order:
                                // the first entry goes to the first .mp4 page, the second to the
                                // next. Entries beyond the number of video pages find no empty
                                // slot and are dropped.
                                JSONArray videoBaseArray = productObj.getJSONArray("videoBaseList");
                                for(int i = 0 ; i<videoBaseArray.length();i++){
                                    JSONObject videoObj = videoBaseArray.getJSONObject(i);
                                    for(int k = 0 ; k<mItemList.size();k++){
                                        BannerBean b = mItemList.get(k) ;
                                        if(TextUtils.isEmpty(b.getDuration()) && b.getBannerType() == BannerBean.BANNER_VIDEO){
                                            mItemList.get(k).setDuration(videoObj.getString("duration"));
                                            mItemList.get(k).setPictureUrl(videoObj.getString("coverURL"));
                                            break;
                                        }
                                    }
                                }

                                // Runs after the durations are filled because getView parses each
                                // video item's duration while building its page.
                                initViewPagerData();

                                String price = productObj.getString("price");
                                // The price is shown exactly as the server sent it; the asterisk
                                // string means hidden, which hides the currency sign and makes
                                // onClick refuse cart and buy.
                                mPriceTV.setText(productObj.getString("price"));
                                if (price.equals(getString(R.string.asterisk))) {
                                    mRmbSymbolTV.setVisibility(View.GONE);
                                } else {
                                    mRmbSymbolTV.setVisibility(View.VISIBLE);
                                }
                                String originalPrice = getString(R.string.format_rmb_show,
                                        productObj.getString("formerPrice"));
                                // The former price is struck through over its whole formatted
                                // text, currency sign included.
                                SpannableString stringSpan = new SpannableString(originalPrice);
                                stringSpan.setSpan(new StrikethroughSpan(), 0, originalPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                mOriginalPriceTV.setText(stringSpan);
                                mNameTV.setText(productObj.getString("name"));
                                // The delivery address is province, city and area run together
                                // with no separator.
                                mDeliveryAddressTV.setText(productObj.getString("prov") + productObj.getString("city") +
                                        productObj.getString("area"));


                                JSONArray serviceJSONArray = jsonObject.getJSONArray("serviceList");
                                for (int i = 0; i < serviceJSONArray.length(); i++) {
                                    String serviceString = serviceJSONArray.getString(i);
                                    // A JSON null entry reads back through getString as the text
                                    // "null" and is skipped.
                                    if (!serviceString.equals("null")) {
                                        JSONObject serviceJSONObject = serviceJSONArray.getJSONObject(i);
                                        CategoryBean categoryBean = new CategoryBean();
                                        categoryBean.setId(serviceJSONObject.getString("id"));
                                        categoryBean.setName(serviceJSONObject.getString("name"));
                                        // Services are appended without clearing the list first,
                                        // then the tag view is rebuilt over the whole list.
                                        mServiceList.add(categoryBean);
                                    }
                                }
                                showServiceData();

                                mPaymentNumTV.setText(getString(R.string.format_pay_people_num,
                                        productObj.getInt("totalSales")));
                                mCanUseGoldCoin = productObj.getInt("ifhavepoint");
                                mCanUseCoupon = productObj.getInt("ifhavadiscount");
                                // The prompt depends on the two flags: both 1, gold coin only, or
                                // coupon only; with neither, the text the layout set stays.
                                if (mCanUseGoldCoin == 1 && mCanUseCoupon == 1) {
                                    mDiscountPromptTV.setText(getString(R.string.can_use_gold_coint_and_coupon));
                                } else if (mCanUseGoldCoin == 1) {
                                    mDiscountPromptTV.setText(getString(R.string.can_use_gold_coin));
                                } else if (mCanUseCoupon == 1) {
                                    mDiscountPromptTV.setText(getString(R.string.can_use_coupon));
                                }

                                //图文详情
                                showNewsDetail(productObj.getString("content"));

                                // ifCollected is read as 0 or 1 and drives the collect button's
                                // icon and text.
                                mCollect = productObj.getInt("ifCollected");
                                setCollectStyle();
                                // Share image and title come from this reply; the share id comes
                                // later from getShopDetail.
                                mShareImage = productObj.getString("image");
                                mShareTitle = productObj.getString("name");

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
                        // Failures are told apart only by connectivity at the time of the error:
                        // offline gets the network toast, anything else the server-error toast.
                        // The other requests below handle errors the same way.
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
     * 根据商品ID获取商品的评论
     */
    private void getProductEvaluate() {
        // Asks for page 1 with pageCount 2, so only the first reviews appear here, while totalNo
        // shows the overall count; the full list lives in ProductEvaluateActivity.
        Map<String, String> map = new HashMap<>();
        map.put("productId", mProductId);
        map.put("page", 1 + "");
        map.put("pageCount", 2 + "");
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getProductEvaluate(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                jsonObject = jsonObject.getJSONObject("data");
                                int totalNo = jsonObject.getInt("totalNo");
                                mEvaluateNumTV.setText(getString(R.string.format_product_evaluate, totalNo));
                                JSONArray evaluateArray = jsonObject.getJSONArray("commentList");
                                for (int i = 0; i < evaluateArray.length(); i++) {
                                    JSONObject evaluateObj = evaluateArray.getJSONObject(i);
                                    ProductEvaluateBean bean = new ProductEvaluateBean();
                                    bean.setId(evaluateObj.getString("id"));
                                    bean.setAvatar(evaluateObj.getString("headPic"));
                                    bean.setName(evaluateObj.getString("name"));
                                    bean.setTextContent(evaluateObj.getString("content"));

                                    // image is a comma-separated URL list; an empty value leaves
                                    // the bean's picture list as the bean set it up.
                                    String picture = evaluateObj.getString("image");
                                    if(!TextUtils.isEmpty(picture)){
                                        String[] pictureArray = picture.split(",");
                                        bean.setPictureList(new ArrayList<>(Arrays.asList(pictureArray)));
                                    }
                                    bean.setVideoId(evaluateObj.getString("videoId"));
                                    // playUrl may be empty, and showEvaluateData treats an empty
                                    // URL as a review without video.
                                    bean.setVideoUrl(evaluateObj.getString("playUrl"));
                                    mProductEvaluateList.add(bean);
                                }
                                // Appends rows for every review collected so far in
                                // mProductEvaluateList.
                                showEvaluateData();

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
     * 根据店铺ID获取店铺详情
     */
    private void getShopDetail() {
        // Called from the product reply once mShopId is known. It fills the seller row and builds
        // mBusinessBean for the coupon screen, and derives mShareId for share links.
        Map<String, String> map = new HashMap<>();
        map.put("shopId", mShopId);
        map.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getShopDetail(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                jsonObject = jsonObject.getJSONObject("data");
                                JSONObject shopObj = jsonObject.getJSONObject("shopInfo");
                                Glide.with(mActivity)
                                        .load(shopObj.getString("headPic"))
                                        .into(mAvatarRIV);
                                mBusinessNameTV.setText(shopObj.getString("name"));
                                // typeLevel and collectNo are read as strings for display and as
                                // ints for the bean; a non-numeric value makes getInt throw and
                                // skips the rest, including mShareId.
                                mLevelTV.setText(shopObj.getString("typeLevel"));
                                mCollectNumTV.setText(getString(R.string.format_collect_num,
                                        shopObj.getString("collectNo")));

                                mBusinessBean = new BusinessBean();
                                mBusinessBean.setId(shopObj.getString("id"));
                                mBusinessBean.setAvatar(shopObj.getString("headPic"));
                                mBusinessBean.setShopName(shopObj.getString("name"));
                                mBusinessBean.setLevel(shopObj.getInt("typeLevel"));
                                mBusinessBean.setCollectNum(shopObj.getInt("collectNo"));

                                // createtime must be a date and a time separated by one space. The
                                // date's first three '-'-separated pieces are joined with no
                                // separator and followed by mShopId to form mShareId; any other
                                // shape leaves mShareId empty, which share links then carry as is.
                                String createtime = shopObj.getString("createtime");
                                String[] split = createtime.split(" ");
                                if(split.length == 2){
                                    String[] s = split[0].split("-");
                                    mShareId = s[0]+s[1]+s[2]+mShopId  ;
                                }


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
     * 收藏商品
     */
    private void collectProduct(final TextView clickView) {
        // Collects the product under type 0. On code 0, mCollect becomes 1, the button is restyled
        // and two events are posted so other screens refresh user info and collect counts.
        // clickView is made clickable again after any parsed reply or error.
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("mainId", mProductId);
        map.put("type", "0");
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .collect(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // Reading data means a reply without that field falls into the
                                // JSONException branch instead of counting as success.
                                jsonObject.getString("data");
                                mCollect = 1;
                                setCollectStyle();
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                //收藏后需更新"我的"中收藏数量
                                EventBus.getDefault().post(new UpdateCollectEvent());
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                            clickView.setClickable(true);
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
                        clickView.setClickable(true);
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 取消收藏商品
     */
    private void cancelCollectProduct(final TextView clickView) {
        // Mirror of collectProduct against the cancel endpoint, ending with mCollect set to 0 and
        // the same two events posted.
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("mainId", mProductId);
        map.put("type", "0");
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cancelCollect(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // As in collectProduct, a reply lacking data is reported as a data
                                // exception rather than a success.
                                jsonObject.getString("data");
                                mCollect = 0;
                                setCollectStyle();
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                //取消收藏后需更新"我的"中收藏数量
                                EventBus.getDefault().post(new UpdateCollectEvent());
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                            clickView.setClickable(true);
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
                        clickView.setClickable(true);
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 获取商品的规格
     *
     * @param bean 商品bean
     */
    private void getProductSpec(final ProductBean bean) {
        // Loads the product's specs into mProductSpecList and opens the operate popup with the
        // first spec preselected; an empty list shows a no-spec toast instead. reserve becomes
        // each spec's stock, which caps the popup's counter.
        Map<String, String> map = new HashMap<>();
        map.put("productId", bean.getId());
        map.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getProductSpec(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                                JSONArray specJSONArray = dataJSONObject.getJSONArray("productSizeList");
                                // Cleared first so repeated taps on cart or buy do not pile up
                                // duplicate specs.
                                mProductSpecList.clear();
                                for (int i = 0; i < specJSONArray.length(); i++) {
                                    JSONObject jsonObject1 = specJSONArray.getJSONObject(i);
                                    ProductSpecBean specBean = new ProductSpecBean();
                                    specBean.setId(jsonObject1.getString("id"));
                                    specBean.setName(jsonObject1.getString("name"));
                                    specBean.setNum(jsonObject1.getInt("reserve"));
                                    String price = jsonObject1.getString("price");
                                    // The asterisk string maps to HIDDEN_PRICE; any other price is
                                    // read as a double, and a non-numeric one throws and aborts
                                    // the whole list.
                                    if (price.equals(getString(R.string.asterisk))) {
                                        specBean.setPrice(ProductConstant.HIDDEN_PRICE);
                                    } else {
                                        specBean.setPrice(jsonObject1.getDouble("price"));
                                    }
                                    specBean.setImage(jsonObject1.getString("image"));
                                    mProductSpecList.add(specBean);
                                }
                                if (mProductSpecList.size() > 0) {
                                    // The selection always resets to the first spec, so a choice
                                    // made in an earlier popup is not kept.
                                    mSelectProductSpec = mProductSpecList.get(0);
                                    showOperatePopupWindow(bean);
                                } else {
                                    ToastUtil.showShort(mActivity, getString(R.string.no_spec));
                                }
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
     * 添加购物车
     *
     * @param productNum 商品的数量
     */
    private void addCart(int productNum) {
        // Adds productNum of the selected spec to the cart. On success it toasts and closes the
        // popup; on a server-side failure the popup stays open for another try.
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("sizeId", mSelectProductSpec.getId());
        map.put("number", productNum + "");
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .addCart(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                jsonObject.getString("data");
                                ToastUtil.showShort(mActivity, getString(R.string.add_success));
                                // Closes the popup only after the server has accepted the item.
                                mOperatePopupWindow.dismiss();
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
     * 获取确认订单数据并跳转至确认订单界面
     *
     * @param mSpecs 购买的商品规格
     * @param mNums  购买的商品的数量
     */
    private void getConfirmOrderPrepareData(List<ProductSpecBean> mSpecs, List<Integer> mNums) {
        // Joins spec ids and counts into comma-separated strings in matching order: specs s1, s2
        // with counts 2, 1 give sizeIds "s1,s2" and numbers "2,1". From this page each list holds
        // one element. On code 0 the raw data string goes to ConfirmOrderActivity and the popup
        // closes.
        Map<String, String> map = new HashMap<>();
        String sizeIds = "";
        for (int i = 0; i < mSpecs.size(); i++) {
            if (i == mSpecs.size() - 1) {
                sizeIds += mSpecs.get(i).getId();
            } else {
                sizeIds += mSpecs.get(i).getId() + ",";
            }
        }
        String numbers = "";
        for (int i = 0; i < mNums.size(); i++) {
            if (i == mNums.size() - 1) {
                numbers += String.valueOf(mNums.get(i));
            } else {
                numbers += String.valueOf(mNums.get(i)) + ",";
            }
        }
        map.put("sizeIds", sizeIds);
        map.put("numbers", numbers);
        map.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getConfirmOrderPrepareData(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                String tmpData = jsonObject.getString("data");
                                mOperatePopupWindow.dismiss();
                                ConfirmOrderActivity.open(mActivity, tmpData);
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
     * 开始自动播放
     */
    private void startAutoPlay() {
        // Clears any pending tick first so a single auto-advance chain is queued, then queues the
        // next tick only while auto play is on.
        stopAutoPlay();
        if (isAutoPlay) {
            handler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, autoPlayDuration);
        }
    }

    /**
     * 结束自动播放
     */
    private void stopAutoPlay() {
        // Removal is skipped when isAutoPlay is false, so a tick already queued still arrives; the
        // handler then requeues without turning the page.
        if (isAutoPlay) {
            handler.removeMessages(WHAT_AUTO_PLAY);
        }
    }

    private void initViewPagerData() {
        //初始化加载数据
        for (int i = 0; i < mItemList.size(); i++) {
            // One page view is built per item, in item order, and added to mViewList.
            View view = getView(i);
            mViewList.add(view) ;
        }
        // POSITION_NONE tells the pager every page is stale on notifyDataSetChanged, so all pages
        // are rebuilt from mViewList.
        mAdapter = new VpAdapter(mViewList){
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };

        mBannerVP.setAdapter(mAdapter) ;
        // The offscreen limit equals the item count, so every page stays attached and each video
        // page keeps its texture view and player while the user swipes.
        mBannerVP.setOffscreenPageLimit(mItemList.size());
        // mCurrentPosition is 0 unless the zoom screen has returned a page.
        mBannerVP.setCurrentItem(mCurrentPosition);

        if(mItemList.size() > 0 ){
            // Auto play is turned off when the first page is a video and on when it is a picture;
            // an empty list leaves the flag unchanged.
            if(mItemList.get(0).getBannerType() == BannerBean.BANNER_VIDEO) {
                isAutoPlay = false;
            }else{
                isAutoPlay = true;
            }
        }
    }

    /**
     * 展示图片和视频的View
     */
    private View getView(final int position) {
        // Builds the banner page for mItemList.get(position): a square picture that reports taps
        // through mOnItemClickListener with a null view, or a video page whose controls report
        // through the same listener with the page view, plus a VodPlayer stored on the item. Any
        // other banner type returns null.
        BannerBean bean = mItemList.get(position) ;


        switch (bean.getBannerType()) {
            case BannerBean.BANNER_PICTURE:
                View view = LayoutInflater.from(this).inflate(R.layout.item_banner_img, null);
                ImageView imageIV = view.findViewById(R.id.iv_item_banner_img);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageIV.getLayoutParams();
                params.width = DisplayUtil.getScreenWidth(mActivity);
                params.height = DisplayUtil.getScreenWidth(mActivity);
                params.setMargins(0, 0, 0, 0);
                imageIV.setLayoutParams(params);

                //设置图片点击监听
                imageIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null view is how onItemClick knows the tap came from a picture page.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, null, 0);
                        }
                    }
                });
                Glide.with(mActivity).load(bean.getObjectUrl()).into(imageIV);
                return view ;
            case BannerBean.BANNER_VIDEO:
                View view1 = LayoutInflater.from(this).inflate(R.layout.item_banner_video, null);
                // These locals shadow the fields of the same names; the fields follow the current
                // page only through getVideoView, startPlay and onActivityResult.
                AdvanceTextureView mVideoATV = view1.findViewById(R.id.adv_item_banner_video);
                ImageView mCoverImageView = view1.findViewById(R.id.iv_item_banner_video);
                ImageView switchIV = view1.findViewById(R.id.iv_item_banner_video_switch);
                ImageView mLarge = view1.findViewById(R.id.iv_item_banner_video_large);
                SeekBar mMini = view1.findViewById(R.id.sb_item_banner_video_progress);
                TextView mProgressMiniTV = view1.findViewById(R.id.tv_item_banner_video_progress);
                TextView mDurationTV = view1.findViewById(R.id.tv_item_banner_video_progress_total);

                //设置视频封面，没有封面时取视频首帧
                String cover = bean.getPictureUrl();
                LogUtil.e(TAG,"封面:" + cover);

                // Without a cover URL, the video URL plus a fixed suffix is loaded as the cover
                // image.
                if(TextUtils.isEmpty(cover)){
                    cover = bean.getObjectUrl() + "?vframe/jpg/offset/1" ;
                }

                // Loaded as a Bitmap into a SimpleTarget so the cover view can be resized to a
                // screen-wide square before the image is set.
                Glide.with(mActivity).asBitmap().load(cover).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            int screenWidth = DisplayUtil.getScreenWidth(mActivity);
                            int h = resource.getHeight();
                            int w = resource.getWidth() ;

                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCoverImageView.getLayoutParams();

                            lp.height = DisplayUtil.getScreenWidth(mActivity) ;
                            lp.width = DisplayUtil.getScreenWidth(mActivity) ;

                            mCoverImageView.setLayoutParams(lp);
                            mCoverImageView.setImageBitmap(resource);

                    }
                });


                // The item duration is seconds as text: "12.5" gives 12500 ms for the total-time
                // label. Parsing needs getDuration set, which is why initViewPagerData runs after
                // videoBaseList is read.
                Double re = Double.parseDouble(bean.getDuration()) * 1000;
                Long mVideoDuration = Long.valueOf(re.longValue()) ;
                mDurationTV.setText(DateTimeUtil.millisecondToTime(mVideoDuration));
                mProgressMiniTV.setText("00:00");

                // The video surface is a screen-wide square, the same size as the pager and the
                // cover.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoATV.getLayoutParams();
                lp.width = DisplayUtil.getScreenWidth(mActivity);
                lp.height = DisplayUtil.getScreenWidth(mActivity);
                mVideoATV.setLayoutParams(lp);

                //设置视频播放暂停监听
                switchIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, view1, 0);
                        }
                    }
                });

                //设置切换大图监听
                mLarge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, view1, WATCH_LARGE_VIDEO);
                        }
                    }
                });

                //拖拽进度条，改变播放进度
                mMini.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Pausing the progress loop while the thumb is dragged stops the loop from
                        // moving the thumb back under the finger.
                        mHandler.removeMessages(SHOW_PROGRESS) ;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Progress is treated as a percentage here and in setProgress;
                        // onItemChange turns it into a time in milliseconds.
                        int progress = seekBar.getProgress();
                        if(mOnItemClickListener != null){
                            mOnItemClickListener.onItemChange(position, progress , view1);

                        }
                    }
                });
                //触摸视频时切换控件的显示
                view1.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the touch unconsumed, so the view's normal touch
                        // handling goes on.
                        if (mOnItemClickListener != null ){
                            mOnItemClickListener.onItemTouch(position, view1 );
                        }
                        return false;
                    }
                });

                //播放参数配置
                VideoOptions options = new VideoOptions();
                // 50 * 1024 * 1024 = 52428800 bytes of buffer, software decoding, anti-jitter
                // buffering and accurate seeking for each banner video.
                options.bufferSize = 50 * 1024 * 1024;
                options.hardwareDecode = false ;
                options.bufferStrategy = VideoBufferStrategy.ANTI_JITTER ;
                options.isAccurateSeek = true;//精准seek
                //创建VodPlayer
                VodPlayer mVodPlayer = PlayerManager.buildVodPlayer(
                        mActivity,
                        bean.getObjectUrl(),
                        options

                );

                //初始化自动重试配置AutoRetryConfig
                AutoRetryConfig autoRetryConfig = new AutoRetryConfig() ;
                //自动重试的最大次数
                autoRetryConfig.count = 0 ;
                //下次重试的间隔
                autoRetryConfig.delayDefault = 3000 ;
                //重试发生时的回调
                autoRetryConfig.retryListener = new NEAutoRetryConfig.OnRetryListener() {
                    @Override
                    public void onRetry(int i, int i1) {
                        //i代表错误类型errorType，i1代表附加错误信息extraInfo
                        ToastUtil.showShort(mActivity, "开始重试，错误类型：" + i + "，附加信息：" + i1);
                    }
                };
                //设置自动重试配置
                mVodPlayer.setAutoRetryConfig(autoRetryConfig) ;

                mVodPlayer.registerPlayerObserver(new VodPlayerObserverAdapter() {
                @Override
                public void onPrepared(MediaInfo mediaInfo) {
                    super.onPrepared(mediaInfo);
                }

                @Override
                public void onFirstVideoRendered() {
                    // bean.mVodPlayer is assigned below before playback can start, so by the first
                    // frame it refers to this player, and the render view is attached again.
                    bean.mVodPlayer.setupRenderView(mVideoATV, VideoScaleMode.FILL);
                }

                @Override
                public void onSeekCompleted() {
                    // After each seek completes, the progress loop is queued again one second
                    // later.
                    mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                }

                @Override
                public void onError(int i, int i1) {
                    // Playback errors show a blocking dialog with the error code that the user
                    // must confirm.
                    new AlertDialog.Builder(mActivity)
                            .setTitle("播放错误")
                            .setMessage("错误码：" + i)
                            .setPositiveButton("确定", null)
                            .setCancelable(false)
                            .show();
                }

                @Override
                public void onCompletion() {
                    super.onCompletion();

                    // On completion the bar is pinned to 100, the top of its percentage range.
                    mMini.setProgress(100);

                }

                @Override
                public void onAudioVideoUnsync() {
                    ToastUtil.showShort(mActivity, "音视频不同步");
                }
            }, true);

                // The player is kept on the item so onActivityResult, the pager listener and
                // onDestroy can reach it; onDestroy stops each one.
                bean.mVodPlayer = mVodPlayer;
                bean.mVodPlayer.setupRenderView(mVideoATV, VideoScaleMode.FILL);

                return view1 ;
        }

        return null ;
    }

    /**
     * 开始播放视频
     */
    private void startPlay(BannerBean bean ,View view) {
        //初始化播放控件
        mVideoATV = view.findViewById(R.id.adv_item_banner_video);
        // Rebinds the current-video fields to this page, starts the item's player, hides the icon
        // and cover, records the item as mPlayBean and queues the progress loop. bean needs a
        // player, which getView gives every video item.
        mSwitchIV = view.findViewById(R.id.iv_item_banner_video_switch);
        mMiniSB = view.findViewById(R.id.sb_item_banner_video_progress);
        mProgressMiniTV = view.findViewById(R.id.tv_item_banner_video_progress);
        mSwitchIV = view.findViewById(R.id.iv_item_banner_video_switch);
        ImageView mCoverImageView = view.findViewById(R.id.iv_item_banner_video);

        bean.mVodPlayer.start();
        mSwitchIV.setVisibility(View.GONE);
        mSwitchIV.setImageResource(R.drawable.ic_player_ing);
        mCoverImageView.setVisibility(View.GONE);

        mPlayBean = bean ;

        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
    }

    /**
     * 视频点击的监听
     */
    private void viewPagerListener() {

        mBannerVP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Returning false leaves the pager's swiping untouched.
                return false;
            }
        });

        //设置在设配器设置的ViewPage的点击监听
        mOnItemClickListener = new OnPagerItemClickListener() {
            @Override
            public void onItemClick(int position, final View view , final int type) {

                // Three cases: a picture opens the zoom screen at its page with no progress; the
                // enlarge icon pauses the video, records whether it was playing and opens the zoom
                // screen at its position; a play/pause tap pauses the current item if it plays,
                // resumes it if paused, or otherwise starts the tapped item.
                final BannerBean bean = mItemList.get(position);

                if (view == null) {  //图片

                    //跳转至大图预览
                    ZoomPicVideoActivity.open(mActivity, mProductId, position, 0, false, ZOOM_PIC_VIDEO_CODE);


                } else {  //视频

                    if (type == WATCH_LARGE_VIDEO) {

                        mPlayBean = bean;

                        getVideoView(view);

                        boolean wasPlaying = false ;
                        // wasPlaying travels to the zoom screen and back as is_playing, so
                        // playback resumes on return only if it was running.
                        if(mPlayBean.mVodPlayer != null && mPlayBean.mVodPlayer.isPlaying()){
                            mPlayBean.mVodPlayer.pause();
                            wasPlaying = true ;
                        }

                        mSwitchIV.setVisibility(View.VISIBLE);
                        mSwitchIV.setImageResource(R.drawable.ic_player_pause);




                        long progress = 0;
                        // The position in milliseconds at the moment of leaving, so the zoom
                        // screen can continue from the same place.
                        if (mPlayBean != null && mPlayBean.mVodPlayer != null) {
                            progress = mPlayBean.mVodPlayer.getCurrentPosition();
                        }

                        //保存视频进度,跳转至大图预览
                        ZoomPicVideoActivity.open(mActivity, mProductId, position, progress, wasPlaying, ZOOM_PIC_VIDEO_CODE);

                    } else {  //小预览图，播放或暂停

                        getVideoView(view);

                        // Items are matched by object id, the page index set in getProductDetail;
                        // a tapped item that differs from mPlayBean falls to the last branch and
                        // starts.
                        if (mPlayBean != null && mPlayBean.getObjectId().equals(bean.getObjectId()) && mPlayBean.mVodPlayer.isPlaying()) {

                          mPlayBean.mVodPlayer.pause();
                            mSwitchIV.setVisibility(View.VISIBLE);
                            mSwitchIV.setImageResource(R.drawable.ic_player_pause);

                        } else if (mPlayBean != null && mPlayBean.getObjectId().equals(bean.getObjectId()) && !mPlayBean.mVodPlayer.isPlaying()) {

                            startPlay(mPlayBean, view);


                        } else {

                            startPlay(bean, view);
                        }
                    }
                }
            }

            @Override
            public void onItemTouch(int position, View view) {

                // Each touch flips isShowVideo and sets the icon to match the play state: after an
                // odd number of touches the icon hides, after an even number it shows. The flag is
                // shared by all video pages.
                getVideoView(view);

                BannerBean bean = mItemList.get(position) ;

                //第一次单击显示控件后，第二次直接单击进行隐藏
                isShowVideo = !isShowVideo;
                try {
                    if(bean.mVodPlayer != null && bean.mVodPlayer.isPlaying()) {
                        mSwitchIV.setImageResource(R.drawable.ic_player_ing);
                    }else{
                        mSwitchIV.setImageResource(R.drawable.ic_player_pause);
                    }
                    if (isShowVideo) {
                        mSwitchIV.setVisibility(View.GONE);
                    } else {
                        mSwitchIV.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onItemChange(final int position,int progress , final View view) {
                //进度条的变化

                BannerBean bean = mItemList.get(position) ;

                // Called when a seek-bar drag ends. If the dragged item is the one playing,
                // progress is a percentage of the player's duration: 30 on a 60000 ms video seeks
                // to 18000 ms. Otherwise the dragged item starts from the beginning with its bar
                // reset, and the drag position is not used.
                getVideoView(view);

                final ImageView coverIV = view.findViewById(R.id.iv_item_banner_video);

                LogUtil.e("TAG","1进度=" + progress);

                if (mPlayBean != null && mPlayBean.getObjectId().equals(bean.getObjectId()) && mPlayBean.mVodPlayer.isPlaying()) {
                    long duration = mPlayBean.mVodPlayer.getDuration();
                    long seek = duration * progress / 100;

                    mPlayBean.mVodPlayer.seekTo(seek);

                    mPlayBean = bean;
                    mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                } else {

                    //选择视频进行播放
                    mPlayBean = bean;
                    mMiniSB.setProgress(0);
                    mProgressMiniTV.setText("00:00");

                    startPlay(mPlayBean,view);

                }

                // Either branch ends with the video visible: icon and cover hide and the
                // auto-advance flag turns off.
                mSwitchIV.setVisibility(View.GONE);
                mSwitchIV.setImageResource(R.drawable.ic_player_ing);

                coverIV.setVisibility(View.GONE);

                //拖动进度后关闭自动播放
                isAutoPlay = false ;
            }
        };

        mBannerVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Updates the 1-based counter: index 2 of 5 pages shows 3/5. A video page pauses
                // the current player, shows a paused icon on the new page and turns auto play off;
                // a picture page pauses a playing video and turns auto play back on only in that
                // case.
                mBannerPageTV.setText(getString(R.string.format_page, position + 1, mItemList.size()));

                BannerBean bean = mItemList.get(position) ;

                switch (bean.getBannerType()){
                    case BannerBean.BANNER_VIDEO:

                        View view = mViewList.get(position);

                        //获取当前控件
                        getVideoView(view);

                        //当前播放进度
                        int progress = mMiniSB.getProgress();

                        // The player recorded in mPlayBean is paused whichever video page was
                        // reached, so swiping back to a video never finds it still running.
                        if (mPlayBean != null && mPlayBean.mVodPlayer != null) {
                            mPlayBean.mVodPlayer.pause();


                        }

                        mSwitchIV =view.findViewById(R.id.iv_item_banner_video_switch);
                        mSwitchIV.setVisibility(View.VISIBLE);
                        mSwitchIV.setImageResource(R.drawable.ic_player_pause);

                        //切换到视频时关闭自动播放
                        isAutoPlay = false ;

                        break ;
                    case BannerBean.BANNER_PICTURE:
                        // mView is null until some video page has been acted on, so reaching a
                        // picture before that changes nothing.
                        if (mPlayBean != null && mView !=null && mPlayBean.mVodPlayer.isPlaying()) {
                            mPlayBean.mVodPlayer.pause();
                            //图片切换暂停视频播放
                            if(mPlayBean != null && mView != null && mPlayBean.getVodPlayer().isPlaying()){
                                mPlayBean.getVodPlayer().pause();
                                if(mSwitchIV != null) {
                                    mSwitchIV.setVisibility(View.VISIBLE);
                                    mSwitchIV.setImageResource(R.drawable.ic_player_pause);

                                }
                            }
                            //自动播放属性
                            isAutoPlay = true ;
                        }
                        break ;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void getVideoView(View mView){
        // Points mView and the current-video fields at the controls inside the given page, so
        // later calls from the listener, setProgress and startPlay act on that page.
        this.mView = mView ;

        mVideoATV = mView.findViewById(R.id.adv_item_banner_video);
        mSwitchIV = mView.findViewById(R.id.iv_item_banner_video_switch);
        mMiniSB = mView.findViewById(R.id.sb_item_banner_video_progress);
        mProgressMiniTV = mView.findViewById(R.id.tv_item_banner_video_progress);
        mSwitchIV = mView.findViewById(R.id.iv_item_banner_video_switch);
    }

    private long setProgress() {
        // Returns the player position in ms, or 0 without a player. While playing with a known
        // duration it sets the bar to the percent played and the label by scaling the item's own
        // duration: at 15000 of 60000 ms the bar reads 25, and an item duration of 60 s shows
        // 15000 ms.
        if (mPlayBean == null || mPlayBean.mVodPlayer == null) {
            return 0;
        }
        int position = (int) mPlayBean.mVodPlayer.getCurrentPosition() ;
        int duration = (int) mPlayBean.mVodPlayer.getDuration() ;
        if (mMiniSB != null && duration > 0 && mPlayBean.mVodPlayer.isPlaying()) {

            // 100L forces long arithmetic, so 100 times a long position cannot overflow an int.
            long pos = 100L * position / duration ;

            LogUtil.e(TAG,"进度=" +position + "," + duration);

            mMiniSB.setProgress((int) pos);

            Double re = Double.parseDouble(mPlayBean.getDuration()) * 1000;
            Long mVideoDuration = Long.valueOf(re.longValue()) ;
            long time = mVideoDuration * position / duration ;
            mProgressMiniTV.setText(DateTimeUtil.millisecondToTime(time));

            // An exact match of position and duration shows the paused icon again to mark the end.
            if(position == duration){
                mSwitchIV.setVisibility(View.VISIBLE);
                mSwitchIV.setImageResource(R.drawable.ic_player_pause);
                return position ;
            }
        }
        return position ;
    }

    /**
     * 更新商品收藏状态监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateProductCollectStatusEvent(UpdateProductCollectStatusEvent event) {
        // Events for other products are ignored; a match adopts the event's collect value and
        // restyles the button.
        if (event.getProductId().equals(mProductId)) {
            mCollect = event.getCollect();
            setCollectStyle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops and drops every banner player, clears all pending progress messages and
        // unregisters from EventBus, matching the registration in initData.
        super.onDestroy();
        //关闭播放器实例
        for (BannerBean bean : mItemList) {
            if (bean.mVodPlayer != null) {
                bean.mVodPlayer.stop();
                bean.mVodPlayer = null ;
            }
        }
        mPlayBean = null ;

        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(mActivity);
    }

    public static void open(Activity activity, String productId) {
        // Starts this screen for one product; initData reads the id back from the product_id
        // extra.
        Intent intent = new Intent(activity, ProductDetailActivity1.class);
        intent.putExtra("product_id", productId);
        activity.startActivity(intent);
    }

    /**
     * 更新播放进度
     */
    private Handler mHandler = new Handler() {
        // Each SHOW_PROGRESS message refreshes the bar and requeues itself aligned to the next
        // whole second of playback: at 2300 ms the next update comes in 1000 - 300 = 700 ms, and
        // with no player, position 0, it waits 1000 ms. onDestroy clears the queue.
        public void handleMessage(android.os.Message msg) {
            if(msg.what == SHOW_PROGRESS) {
                long pos = setProgress();
                sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
            }
        };
    };

    /**
     * Auto-advance ticker: each WHAT_AUTO_PLAY turns the pager to the next page with animation
     * while isAutoPlay is true, then queues the next tick after autoPlayDuration regardless.
     * ViewPager clamps a target past the last page, so at the end the page stays put.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == WHAT_AUTO_PLAY) {
                if (mBannerVP != null) {
                    if (isAutoPlay) {
                        mBannerVP.setCurrentItem(mBannerVP.getCurrentItem() + 1, true);
                    }
                    handler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, autoPlayDuration);
                }
            }
            return false;
        }

    });


}
