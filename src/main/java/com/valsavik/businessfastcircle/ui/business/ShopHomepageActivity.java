/*
 * Shows one shop's homepage: header details, a coupon strip, a banner, a category column and a
 * two-column product grid, plus a share sheet and a buy-options popup. initData reads the shop id
 * from the launching intent, seeds three synthetic categories, then starts separate requests for
 * details, coupons, banners, categories and the first product page. Each callback parses the JSON
 * reply and updates fields and views as it arrives. Category taps, pull-to-refresh and load-more
 * all go through mSelectCategory, mSelectSecondCategory, mPage and mDataStatus, which pick the
 * product request and decide whether its results replace or extend mProductList.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BannerBean;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductCategoryBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.bean.ShareEnum;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateShopEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.global.constant.ProductConstant;
import com.valsavik.businessfastcircle.global.constant.BFriendCircleConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.PublishDynamicActivity;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.message.extension.ShareContentAttachment;
import com.valsavik.businessfastcircle.ui.search.SearchResultActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;
import com.valsavik.businessfastcircle.util.WeiBoUtil;
import com.valsavik.businessfastcircle.widget.BannerLayout;
import com.valsavik.businessfastcircle.widget.MenuContainer;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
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

/**
 * Registered with EventBus from initData until onDestroy, so a posted UpdateShopEvent reaches
 * updateShopEvent only while this screen exists.
 */
public class ShopHomepageActivity extends BaseActivity {
    private static final String TAG = "ShopHomepageActivity";

    /**
     * mDataStatus holds one of these two values. STATUS_REFRESH makes the product callbacks call
     * finishRefreshing and clear mProductList before parsing. STATUS_LOAD makes them call
     * finishLoadmore and append instead, and in getAllProduct and getCategoryProduct it also makes
     * a failed request step mPage back by one.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    /**
     * Read from the shop_id extra that open puts on the intent. initData calls equals on it, so
     * the activity must be started with a non-null id. It is also compared with the signed-in
     * user's id to tell whether the shop belongs to the viewer.
     */
    private String mShopId;//商店id

    private ImageView mBackIV;//返回
    private TextView mSearchTV;//搜索
    private ImageView mQRCodeIV;//二维码

    private LinearLayout mInfoLL;//商店信息区域
    private RoundedImageView mAvatarRIV;//头像
    private TextView mNameTV;//名字
    private TextView mLevelTV;//等级
    private LinearLayout mOperateLL;//收藏数、聊天区域
    private TextView mCollectNumTV;//收藏人数
    private ImageView mChatIV;//聊天
    private ImageView mShareIV;//分享
    private ImageView mCollectIV;//收藏

    private BannerLayout mBannerLayout;//banner
    private ImageView mCouponIV;//优惠券
    private RecyclerView mCategoryRV;//商店商品分类
    private TwinklingRefreshLayout mTwinklingRefreshLayout;
    private RecyclerView mProductRV;//菜单商品列表
    private View mNoResultLayout;//无结果提示

    /**
     * Both popups toggle: calling their show method while one is visible dismisses it. Otherwise a
     * new instance is built and replaces this reference.
     */
    private PopupWindow mSharePopupWindow;//分享弹窗
    private PopupWindow mOperatePopupWindow;//选择商品规格弹窗

    /**
     * These two icons are shared by every product cell. The product's like value, 0 or 1, decides
     * which one a cell's like count shows.
     */
    private Drawable mLikeNormalDrawable;
    private Drawable mLikedDrawable;

    /**
     * Null until getShopDetail succeeds. The QR code, chat and coupon buttons check it and show
     * prompt_no_shop_info while it is still null.
     */
    private BusinessBean mBusinessBean;
    /**
     * 0 means not collected and 1 means collected. It is set from ifCollected in getShopDetail and
     * by the collect and cancelCollect callbacks. onClick and setCollectStyle act only on these
     * two values.
     */
    private int mCollect;//是否已收藏
    private int mCollectNum = 0;//收藏人数
    /**
     * The share image and title come from the shop's headPic and name in getShopDetail. They stay
     * empty strings until that reply arrives, and every share branch reads them at the moment of
     * the tap.
     */
    private String mShareImage = "";//分享图片
    private String mShareTitle = "";//分享标题
    /**
     * Built in getShopDetail from the date part of createtime followed by mShopId, and sent as
     * customerId in the shared link. It stays empty until a createtime with exactly two
     * space-separated parts has been parsed.
     */
    private String mShareId = "";//分享id
    /**
     * Request code passed to SelectMemberActivity and matched in onActivityResult, which then
     * sends the share to the users that were picked.
     */
    private final int REQUEST_CODE_SHARE_SELECT_MEMBER = 1001;//分享到APP好友请求码

    /**
     * Kept parallel with mBannerPictureList. getBanner appends one entry to each list per banner,
     * so the position that BannerLayout reports indexes the same banner in mBannerList.
     */
    private List<BannerBean> mBannerList = new ArrayList<>();//轮播图
    private List<String> mBannerPictureList = new ArrayList<>();//轮播图图片地址

    /**
     * Sent as the page parameter by getProductCategory, with a page size of 30.
     */
    private int mCategoryPage = 1;//分类页码
    /**
     * Holds the three synthetic entries with ids -1, -2 and -3 added in initData, followed by the
     * server categories that getProductCategory appends. It is the data list of mCategoryAdapter.
     */
    private List<ProductCategoryBean> mCategoryList = new ArrayList<>();//商品分类列表
    private RecyclerCommonAdapter<ProductCategoryBean> mCategoryAdapter;//一级分类

    /**
     * The highlighted first-level category. initData sets it to the -1 entry and category taps
     * replace it. Its id decides which request refresh, load-more and category taps send.
     */
    private ProductCategoryBean mSelectCategory;//选中的分类
    /**
     * getCategoryProduct sends this entry's id as "type", or the selected category's id when this
     * is null.
     */
    private ProductCategoryBean.SecondCategory mSelectSecondCategory;//选中的二级分类
    /**
     * Replaced by the selected category's own list when that row binds expanded, so it is the same
     * list object that the second-level adapter shows.
     */
    private List<ProductCategoryBean.SecondCategory> mSecondCategoryList = new ArrayList<>();//二级分类列表
    /**
     * Assigned the nested list of a category row while that row binds.
     * showSecondCategoryRecycleView attaches its adapter to whatever this field holds at that
     * moment.
     */
    private RecyclerView mSecondCategoryRV;
    /**
     * Recreated by every call to showSecondCategoryRecycleView. The click handler inside it
     * rebinds the rows through this field.
     */
    private RecyclerCommonAdapter<ProductCategoryBean.SecondCategory> mSecondCategoryAdapter;//二级分类

    /**
     * Starts as STATUS_REFRESH, so the first getAllProduct call from initData clears the list and
     * ends the refresh state when its reply arrives.
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * The product page, counted from 1. Refresh and category switches reset it to 1, and load-more
     * increments it before sending the request.
     */
    private int mPage = 1;//商品页数

    private List<ProductBean> mProductList = new ArrayList<>();//商品列表
    private RecyclerCommonAdapter<ProductBean> mProductAdapter;//商品

    /**
     * Filled by getProductSpec for the product whose add-to-cart button was tapped. The spec grid
     * in the options popup uses this same list.
     */
    private List<ProductSpecBean> mProductSpecList = new ArrayList<>();//商品规格列表
    /**
     * Set to the first spec before the popup opens and changed by spec taps. addCart and buy now
     * send its id, and the quantity limit in the popup comes from its num.
     */
    private ProductSpecBean mSelectProductSpec;//选中的规格


    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_homepage;
    }

    @Override
    public void initView() {
        // Looks up the views from activity_shop_homepage and sizes the banner and coupon strips to
        // the screen width. Click, banner and refresh listeners are attached later in initEvent.
        mBackIV = (ImageView) byId(R.id.iv_activity_shop_homepage_back);
        mSearchTV = (TextView) byId(R.id.tv_activity_shop_homepage_search);
        mQRCodeIV = (ImageView) byId(R.id.iv_activity_shop_homepage_qr_code);
        mInfoLL = (LinearLayout) byId(R.id.ll_activity_shop_homepage_info);
        mAvatarRIV = (RoundedImageView) byId(R.id.riv_activity_shop_homepage_avatar);
        mNameTV = (TextView) byId(R.id.tv_activity_shop_homepage_name);
        mLevelTV = (TextView) byId(R.id.tv_layout_level_level);
        mOperateLL = (LinearLayout) byId(R.id.ll_activity_shop_homepage_operate);
        mCollectNumTV = (TextView) byId(R.id.tv_activity_shop_homepage_collect_num);
        mChatIV = (ImageView) byId(R.id.iv_activity_shop_homepage_chat);
        mShareIV = (ImageView) byId(R.id.iv_activity_shop_homepage_share);
        mCollectIV = (ImageView) byId(R.id.iv_activity_shop_homepage_collect);
        mBannerLayout = (BannerLayout) byId(R.id.bl_activity_shop_homepage);
        // The banner keeps a 750:270 shape at full screen width. On a screen 1080 px wide the
        // height is 1080 * 270 / 750 = 388.8, which the int cast truncates to 388.
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) mBannerLayout.getLayoutParams();
        bannerParams.width = DisplayUtil.getScreenWidth(mActivity);
        bannerParams.height = (int) (bannerParams.width * 270 / 750f);
        mBannerLayout.setLayoutParams(bannerParams);
        mCouponIV = (ImageView) byId(R.id.iv_activity_shop_homepage_coupon);
        // The coupon strip uses a 750:100 shape, so a screen 1080 px wide gives 1080 * 100 / 750 =
        // 144 px of height.
        LinearLayout.LayoutParams couponParams = (LinearLayout.LayoutParams) mCouponIV.getLayoutParams();
        couponParams.width = DisplayUtil.getScreenWidth(mActivity);
        couponParams.height = (int) (couponParams.width * 100 / 750f);
        mCouponIV.setLayoutParams(couponParams);
        mCategoryRV = (RecyclerView) byId(R.id.rv_activity_shop_homepage_category);
        mTwinklingRefreshLayout = (TwinklingRefreshLayout) byId(R.id.srl_activity_shop_homepage_product);
        StyleUtil.setRefreshStyle(mActivity, mTwinklingRefreshLayout);
        mProductRV = (RecyclerView) byId(R.id.rv_activity_shop_homepage_product);
        mTwinklingRefreshLayout.setTargetView(mProductRV);
        mNoResultLayout = byId(R.id.layout_content_empty);

        // Bounds are set here because setCompoundDrawables, which the product cells call, draws a
        // drawable at its existing bounds and shows nothing when the bounds are empty.
        mLikeNormalDrawable = ContextCompat.getDrawable(mActivity, R.drawable.like_gray);
        mLikeNormalDrawable.setBounds(0, 0, mLikeNormalDrawable.getIntrinsicWidth(), mLikeNormalDrawable.getIntrinsicHeight());
        mLikedDrawable = ContextCompat.getDrawable(mActivity, R.drawable.like_orange);
        mLikedDrawable.setBounds(0, 0, mLikedDrawable.getIntrinsicWidth(), mLikedDrawable.getIntrinsicHeight());
    }

    @Override
    public void initData() {
        // This registration is paired with unregister in onDestroy. It lets updateShopEvent reload
        // the header whenever an UpdateShopEvent is posted.
        EventBus.getDefault().register(this);

        mShopId = getIntent().getStringExtra("shop_id");

        // AccountManager.sUserBean must already hold the signed-in user. When the shop id equals
        // that user's id, the screen shows the viewer's own shop, so chat and collect are hidden.
        // The product cells make the same check to hide their add-to-cart area.
        if (mShopId.equals(AccountManager.sUserBean.getId())) {//我的商店
            mChatIV.setVisibility(View.GONE);
            mCollectIV.setVisibility(View.GONE);
        } else {
            mChatIV.setVisibility(View.VISIBLE);
            mCollectIV.setVisibility(View.VISIBLE);
        }

        // These three requests run independently, and their callbacks can arrive in any order.
        // Each callback touches only its own views and fields.
        getShopDetail();
        getShopCoupon();
        getBanner();

        // The synthetic categories are added before getProductCategory appends the server ones, so
        // they always sit at the top of the column. Their ids -1, -2 and -3 are matched as strings
        // in the refresh, load-more and category click switches. needTag keeps their names orange
        // when they are not selected.
        ProductCategoryBean allCategory = new ProductCategoryBean();
        allCategory.setId("-1");
        allCategory.setName(getString(R.string.all_treasure));
        allCategory.setNeedTag(true);
        mCategoryList.add(allCategory);
        ProductCategoryBean newCategory = new ProductCategoryBean();
        newCategory.setId("-2");
        newCategory.setName(getString(R.string.new_recommend));
        newCategory.setNeedTag(true);
        mCategoryList.add(newCategory);
        ProductCategoryBean hotCategory = new ProductCategoryBean();
        hotCategory.setId("-3");
        hotCategory.setName(getString(R.string.hot_sale));
        hotCategory.setNeedTag(true);
        mCategoryList.add(hotCategory);
        // Selecting the -1 entry first matches the getAllProduct call below, so the first list
        // shown is the shop's full, paged product list.
        mSelectCategory = mCategoryList.get(0);

        getProductCategory();
        getAllProduct();
    }

    /**
     * Wires the header buttons to onClick, the banner taps to their detail screens, and
     * pull-to-refresh and load-more to the product requests.
     */
    @Override
    public void initEvent() {
        // Each of these views is handled by onClick below. mInfoLL and mAvatarRIV both open
        // ShopDetailActivity for the same shop.
        mBackIV.setOnClickListener(this);
        mQRCodeIV.setOnClickListener(this);
        mSearchTV.setOnClickListener(this);
        mChatIV.setOnClickListener(this);
        mShareIV.setOnClickListener(this);
        mCollectIV.setOnClickListener(this);
        mAvatarRIV.setOnClickListener(this);
        mInfoLL.setOnClickListener(this);
        mCouponIV.setOnClickListener(this);

        mBannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes mBannerList, which getBanner keeps in step with the picture
                // list. Banners of any other jump type have no case here, so tapping them does
                // nothing.
                switch (mBannerList.get(position).getJumpType()) {//1:商品id 2:文章id
                    case BannerBean.JUMP_PRODUCT_DETAIl:
                        ProductDetailActivity1.open(mActivity, mBannerList.get(position).getObjectId());
                        break;
                    case BannerBean.JUMP_ARTICLE_DETAIl:
                        ArticleDetailActivity.open(mActivity, mBannerList.get(position).getObjectId());
                        break;
                }
            }
        });

        // Refresh and load-more both choose their request from the id of mSelectCategory, so they
        // always reload the list the user is looking at.
        mTwinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always restarts at page 1 in refresh mode, so the callback replaces
                // mProductList. The switch checks the synthetic ids first, and any other id is a
                // server category that goes through getCategoryProduct with the current
                // second-level choice.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                switch (mSelectCategory.getId()) {
                    case "-1":
                        getAllProduct();
                        break;
                    case "-3":
                        getHotSaleProduct();
                        break;
                    case "-2":
                        getNewRecommendProduct();
                        break;
                    default:
                        getCategoryProduct();
                        break;
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page advances before the request and goes back when the request fails. The
                // paged responses append because mDataStatus is STATUS_LOAD. Load-more is switched off when "-2" or "-3" is
                // picked from the category list.
                mPage++;
                mDataStatus = STATUS_LOAD;
                // Only the -1 entry and server categories have a paged request. For example, after
                // pages 1 and 2 have loaded, a pull-up sets mPage to 3. If that request fails, the
                // callback sets it back to 2, so the next pull-up asks for page 3 again.
                switch (mSelectCategory.getId()) {
                    case "-1":
                        getAllProduct();
                        break;
                    default:
                        getCategoryProduct();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_activity_shop_homepage_back:
                finish();
                break;
            case R.id.tv_activity_shop_homepage_search:
                SearchResultActivity.open(mActivity, SearchResultActivity.TYPE_PRODUCT, mShopId);
                break;
            case R.id.iv_activity_shop_homepage_qr_code://二维码
                // mBusinessBean is built only by a successful getShopDetail. Until then this
                // button and the chat and coupon buttons show prompt_no_shop_info instead of
                // opening anything.
                if (mBusinessBean != null) {
                    ShopQRCodeActivity.open(mActivity, mBusinessBean);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_no_shop_info));
                }
                break;
            case R.id.riv_activity_shop_homepage_avatar://头像
                ShopDetailActivity.open(mActivity, mShopId);
                break;
            case R.id.ll_activity_shop_homepage_info://商店信息
                ShopDetailActivity.open(mActivity, mShopId);
                break;
            case R.id.iv_activity_shop_homepage_chat://聊天
                if (mBusinessBean != null) {
                    // The chat uses the id from the shop detail reply as the peer account and the
                    // default P2P session customization.
                    CP2PMessageActivity.start(mActivity, mBusinessBean.getId(), new DefaultP2PSessionCustomization(), null);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_no_shop_info));
                }
                break;
            case R.id.iv_activity_shop_homepage_share://分享
                showSharePopupWindow();
                break;
            case R.id.iv_activity_shop_homepage_collect://收藏
                // The button is made unclickable before the request so repeated taps cannot send a
                // second one. The success and error callbacks of collect and cancelCollect make it
                // clickable again. A mCollect value other than 0 or 1 makes the tap do nothing.
                switch (mCollect) {
                    case 0:
                        mCollectIV.setClickable(false);
                        collect(mCollectIV);
                        break;
                    case 1:
                        mCollectIV.setClickable(false);
                        cancelCollect(mCollectIV);
                        break;
                }
                break;
            case R.id.iv_activity_shop_homepage_coupon://优惠券
                if (mBusinessBean != null) {
                    // Opens the shop coupon screen in look mode with the shop id and the loaded
                    // BusinessBean.
                    ShopCouponActivity.open(mActivity, ShopCouponActivity.OPERATE_LOOK_COUPON, mShopId, mBusinessBean);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_no_shop_info));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示一级分类
     */
    private void showCategoryRecycleView() {
        // The adapter is created and attached on the first call only, with mCategoryList as its
        // data. Later calls rebind every row, which reapplies the selection colours and the expand
        // state.
        if (mCategoryAdapter == null) {
            mCategoryAdapter = new RecyclerCommonAdapter<ProductCategoryBean>(mActivity, R.layout.item_product_category, mCategoryList) {
                @Override
                protected void convert(ViewHolder holder, final ProductCategoryBean productCategoryBean, int position) {
                    ImageView lineIV = (ImageView) holder.getView(R.id.iv_item_product_category_line);
                    TextView nameTV = (TextView) holder.getView(R.id.tv_item_product_category_name);
                    // Stored in the shared field so that showSecondCategoryRecycleView, called
                    // just below, attaches its adapter to this row's nested list.
                    mSecondCategoryRV = (RecyclerView) holder.getView(R.id.rv_item_product_category_second);

                    // A row shows its second-level list only when it is the selected category, has
                    // a second-level list and is expanded. Then that list becomes
                    // mSecondCategoryList and its first entry is selected, so each rebind of an
                    // expanded row sets the second-level choice back to the first entry.
                    if (mSelectCategory != null && productCategoryBean.getId().equals(mSelectCategory.getId())
                            && mSelectCategory.getSecondCategoryList() != null && mSelectCategory.isExpand()) {
                        mSecondCategoryList = mSelectCategory.getSecondCategoryList();
                        if (mSecondCategoryList.size() > 0) {
                            mSelectSecondCategory = mSecondCategoryList.get(0);
                        }
                        showSecondCategoryRecycleView();
                        mSecondCategoryRV.setVisibility(View.VISIBLE);
                    } else {
                        mSecondCategoryRV.setVisibility(View.GONE);
                    }

                    nameTV.setText(productCategoryBean.getName());
                    // The selected row gets a white background, orange text and a visible line.
                    // Every other row is marked collapsed here, which closes the previous category
                    // when the user switches. Its text is orange when needTag is set, as for the
                    // three synthetic rows, and dark otherwise.
                    if (productCategoryBean.getId().equals(mSelectCategory.getId())) {
                        nameTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                        nameTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                        lineIV.setVisibility(View.VISIBLE);
                    } else {
                        productCategoryBean.setExpand(false);
                        nameTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGray9));
                        if (productCategoryBean.getNeedTag()) {
                            nameTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                        } else {
                            nameTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark7));
                        }
                        lineIV.setVisibility(View.GONE);
                    }

                    // Only the -3 hot-sale row carries an icon. The else branch clears it because
                    // row views are recycled and could still hold the icon from an earlier bind.
                    if (productCategoryBean.getId().equals("-3")) {//热销
                        nameTV.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.hot_sale), null, null, null);
                    } else {
                        nameTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tap flips the expand flag first. For a newly chosen category the
                            // flag becomes true, so the rebind in showCategoryRecycleView opens
                            // its second-level list. Tapping the category that is already selected
                            // only rebinds, which toggles its list between shown and hidden.
                            productCategoryBean.setExpand(!productCategoryBean.isExpand());
                            if (mSelectCategory != null && !mSelectCategory.getId().equals(productCategoryBean.getId())) {
                                mSelectCategory = productCategoryBean;
                                showCategoryRecycleView();
                                // Switching category resets paging and refresh mode, so the new
                                // results replace the old list. Load-more is turned on for the -1
                                // entry and server categories and off for -2 and -3, whose
                                // requests take no page.
                                mDataStatus = STATUS_REFRESH;
                                mPage = 1;
                                switch (mSelectCategory.getId()) {
                                    case "-1":
                                        mTwinklingRefreshLayout.setEnableLoadmore(true);
                                        getAllProduct();
                                        break;
                                    case "-3":
                                        mTwinklingRefreshLayout.setEnableLoadmore(false);
                                        getHotSaleProduct();
                                        break;
                                    case "-2":
                                        mTwinklingRefreshLayout.setEnableLoadmore(false);
                                        getNewRecommendProduct();
                                        break;
                                    default:
                                        mTwinklingRefreshLayout.setEnableLoadmore(true);
                                        // For a server category, the first second-level entry is
                                        // selected when there is one. With an empty list,
                                        // mSelectSecondCategory is cleared.
                                        if (mSelectCategory.getSecondCategoryList().size() > 0) {
                                            mSelectSecondCategory = mSelectCategory.getSecondCategoryList().get(0);
                                        } else {
                                            mSelectSecondCategory = null;
                                        }
                                        mSecondCategoryRV.setVisibility(View.VISIBLE);
                                        getCategoryProduct();
                                        break;
                                }
                            } else {
                                showCategoryRecycleView();
                            }
                        }
                    });
                }
            };
            mCategoryRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mCategoryRV.setAdapter(mCategoryAdapter);
        } else {
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示二级分类
     */
    private void showSecondCategoryRecycleView() {
        // A new adapter is built on every call over the current mSecondCategoryList and attached
        // to the nested list that mSecondCategoryRV holds at that moment.
        mSecondCategoryAdapter = new RecyclerCommonAdapter<ProductCategoryBean.SecondCategory>(mActivity, R.layout.item_product_category, mSecondCategoryList) {
            @Override
            protected void convert(ViewHolder holder, final ProductCategoryBean.SecondCategory secondCategory, int position) {
                ImageView lineIV = (ImageView) holder.getView(R.id.iv_item_product_category_line);
                TextView nameTV = (TextView) holder.getView(R.id.tv_item_product_category_name);

                nameTV.setText(secondCategory.getName());
                // The entry whose id matches mSelectSecondCategory is highlighted like a selected
                // first-level row. The others use the grey background, with orange or dark text
                // depending on needTag.
                if (mSelectSecondCategory != null && secondCategory.getId().equals(mSelectSecondCategory.getId())) {
                    nameTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                    nameTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                    lineIV.setVisibility(View.VISIBLE);
                } else {
                    nameTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGray9));
                    if (secondCategory.isNeedTag()) {
                        nameTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                    } else {
                        nameTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark7));
                    }
                    lineIV.setVisibility(View.GONE);
                }

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both branches leave the tapped entry selected; only a change away from a
                        // different, non-null selection is logged. The rows are then rebound and
                        // the products of that entry are requested with mPage and mDataStatus as
                        // they currently stand.
                        if (mSelectSecondCategory != null && !mSelectSecondCategory.getId().equals(secondCategory.getId())) {
                            mSelectSecondCategory = secondCategory;
                            LogUtil.e(TAG, mSelectSecondCategory.getId() + "=========mSelectSecondCategory.getId()");
                        } else {
                            mSelectSecondCategory = secondCategory;
                        }
                        mSecondCategoryAdapter.notifyDataSetChanged();
                        getCategoryProduct();
                    }
                });
            }
        };
        mSecondCategoryRV.setLayoutManager(new LinearLayoutManager(mActivity));
        mSecondCategoryRV.setAdapter(mSecondCategoryAdapter);
    }

    /**
     * 显示商品
     */
    private void showProductRecycleView() {
        // An empty mProductList swaps the grid for the empty-result layout. This check runs on
        // every call, including after a refresh that returned no products.
        if (mProductList.size() > 0) {
            mNoResultLayout.setVisibility(View.GONE);
            mProductRV.setVisibility(View.VISIBLE);
        } else {
            mNoResultLayout.setVisibility(View.VISIBLE);
            mProductRV.setVisibility(View.GONE);
        }
        // Each cell is half of the width left after subtracting 70 + 10 dp, 5 dp and twice 10 dp.
        // If dpToPx gives 3 px per dp on a screen 1080 px wide, the width is (1080 - 240 - 15 -
        // 60) / 2 = 382.5, truncated to 382 px.
        final int itemWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 70 + 10) - DisplayUtil.dpToPx(mActivity, 5) - DisplayUtil.dpToPx(mActivity, 10) * 2) / 2f);
        // The adapter is built once over mProductList and reused. Later calls, including those
        // from the like callbacks, rebind every cell through notifyDataSetChanged.
        if (mProductAdapter == null) {
            mProductAdapter = new RecyclerCommonAdapter<ProductBean>(mActivity, R.layout.item_product, mProductList) {
                @Override
                protected void convert(ViewHolder holder, final ProductBean productBean, int position) {
                    LinearLayout rootLL = (LinearLayout) holder.getView(R.id.ll_item_product_root);
                    RecyclerView.LayoutParams rootParams = new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    // Margins depend on column and row. Odd positions are the right column and get
                    // a 10 dp right margin, even positions a 5 dp one. Positions 0 and 1 form the
                    // first row and get no top margin, every later cell 21 dp. For example,
                    // position 3 gets top 21 dp and right 10 dp.
                    if ((position + 1) % 2 == 0) {
                        if (position < 2) {
                            rootParams.setMargins(0, 0, (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                        } else {
                            rootParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 21), (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                        }
                    } else {
                        if (position < 2) {
                            rootParams.setMargins(0, 0, (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                        } else {
                            rootParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 21), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                        }
                    }
                    rootLL.setLayoutParams(rootParams);

                    FrameLayout imageFL = (FrameLayout) holder.getView(R.id.fl_item_product_image);
                    LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) imageFL.getLayoutParams();
                    // The image frame is made square at the cell width, so a 382 px cell shows a
                    // 382 x 382 px image.
                    imageParams.width = itemWidth;
                    imageParams.height = itemWidth;
                    imageFL.setLayoutParams(imageParams);
                    Glide.with((Activity) mActivity).load(productBean.getImage()).into((RoundedImageView) holder.getView(R.id.riv_item_product_image));
                    TextView likeTV = (TextView) holder.getView(R.id.tv_item_product_like);
                    // The count is joined to an empty string because setText with a bare int would
                    // treat the number as a string resource id.
                    likeTV.setText("" + productBean.getLikeNum());
                    // The like value picks the icon: 0 gives grey and 1 gives orange. Any other
                    // value keeps whatever icon the recycled view already held.
                    switch (productBean.getLike()) {
                        case 0://未赞
                            likeTV.setCompoundDrawables(mLikeNormalDrawable, null, null, null);
                            break;
                        case 1://已赞
                            likeTV.setCompoundDrawables(mLikedDrawable, null, null, null);
                            break;
                        default:
                            break;
                    }
                    holder.setText(R.id.tv_item_product_name, productBean.getName());
                    // HIDDEN_PRICE is the value the parsers store when the server sends the
                    // asterisk text instead of a number. Such products show the asterisk without
                    // the currency symbol, and their add-to-cart tap is refused below.
                    if (productBean.getPrice() == ProductConstant.HIDDEN_PRICE) {
                        holder.setVisible(R.id.tv_item_product_rmb_symbol, false);
                        holder.setText(R.id.tv_item_product_price, getString(R.string.asterisk));
                    } else {
                        holder.setVisible(R.id.tv_item_product_rmb_symbol, true);
                        holder.setText(R.id.tv_item_product_price, getString(R.string.format_price, productBean.getPrice()));
                    }

                    // Own-shop products hide the add-to-cart area, matching the chat and collect
                    // buttons that initData hides for the same case.
                    if (mShopId.equals(AccountManager.sUserBean.getId())) {//我的商店
                        holder.setVisible(R.id.ll_item_product_add_cart, false);
                    } else {
                        holder.setVisible(R.id.ll_item_product_add_cart, true);
                    }

                    likeTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tap sends the request that is the opposite of the current state.
                            // The product and the grid change only when the callback reports
                            // success, so on failure the count stays as it was.
                            switch (productBean.getLike()) {
                                case 0://未赞
                                    likeProduct(productBean);
                                    break;
                                case 1://已赞
                                    cancelLikeProduct(productBean);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    holder.setOnClickListener(R.id.ll_item_product_add_cart, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A hidden-price product shows prompt_can_not_buy instead of loading
                            // specs. Otherwise getProductSpec loads the specs and opens the
                            // options popup only when at least one spec exists.
                            if (productBean.getPrice() == ProductConstant.HIDDEN_PRICE) {
                                ToastUtil.showShort(mActivity, getString(R.string.prompt_can_not_buy));
                            } else {
                                getProductSpec(productBean);
                            }
                        }
                    });

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProductDetailActivity1.open(mActivity, productBean.getId());
                        }
                    });

                }
            };
            // A two-column grid; the per-position margins set in convert assume this span count.
            mProductRV.setLayoutManager(new GridLayoutManager(mActivity, 2));
            mProductRV.setAdapter(mProductAdapter);
        } else {
            mProductAdapter.notifyDataSetChanged();
        }
    }

    private void showOperatePopupWindow(final ProductBean productBean) {
        // Called only after getProductSpec has succeeded. If a popup is still showing, the call
        // just dismisses it and opens nothing for the new product.
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View convertView = mInflater.inflate(R.layout.popwindow_product_operate, null);
            ImageView closeIV = (ImageView) convertView.findViewById(R.id.iv_popupwindow_product_operate_close);
            final ImageView imageIV = (ImageView) convertView.findViewById(R.id.iv_popwindow_product_operate_image);
            final TextView nameTV = (TextView) convertView.findViewById(R.id.tv_popwindow_product_operate_name);
            final TextView priceSymbolTV = (TextView) convertView.findViewById(R.id.tv_popwindow_product_rmb_symbol);
            final TextView priceTV = (TextView) convertView.findViewById(R.id.tv_popwindow_product_operate_price);
            RecyclerView specRV = (RecyclerView) convertView.findViewById(R.id.rv_popwindow_product_operate_spec);
            ImageView subIV = (ImageView) convertView.findViewById(R.id.iv_popwindow_product_operate_sub);
            final TextView numTV = (TextView) convertView.findViewById(R.id.tv_popwindow_product_operate_num);
            ImageView addIV = (ImageView) convertView.findViewById(R.id.iv_popwindow_product_operate_add);
            final TextView addCartTV = (TextView) convertView.findViewById(R.id.tv_popwindow_product_operate_add_cart);
            final TextView buyNowTV = (TextView) convertView.findViewById(R.id.tv_popwindow_product_operate_buy_now);

            // The header shows the selected spec's image and price, not the product's. A hidden
            // price shows the asterisk and hides the currency symbol.
            Glide.with(mActivity).load(mSelectProductSpec.getImage()).into(imageIV);
            nameTV.setText(productBean.getName());
            if (mSelectProductSpec.getPrice() != ProductConstant.HIDDEN_PRICE) {
                priceSymbolTV.setVisibility(View.VISIBLE);
                priceTV.setText(getString(R.string.format_price, mSelectProductSpec.getPrice()));
            } else {
                priceSymbolTV.setVisibility(View.GONE);
                priceTV.setText(getString(R.string.asterisk));
            }

            // Three spec columns share the width left after twice 10 dp and twice 22 dp. At 1080
            // px and 3 px per dp that is (1080 - 60 - 132) / 3 = 296 px per cell.
            final int itemWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10) * 2 - DisplayUtil.dpToPx(mActivity, 22) * 2) / 3f);

            RecyclerCommonAdapter<ProductSpecBean> specAdapter = new RecyclerCommonAdapter<ProductSpecBean>(mActivity, R.layout.item_product_spec, mProductSpecList) {
                @Override
                protected void convert(ViewHolder holder, final ProductSpecBean productSpec, int position) {
                    TextView specTV = (TextView) holder.getView(R.id.tv_item_product_spec);
                    RecyclerView.LayoutParams specParams = new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    // Positions 2, 5, 8 and so on are the third column and get 10 dp on both sides
                    // with an 11 dp top. Position 0 gets left 10, top 10, right 11. Every other
                    // position, including 3 and 6, gets 11 dp on both sides with a 10 dp top.
                    if ((position + 1) % 3 == 0) {
                        specParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 11), (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                    } else {
                        if (position == 0) {
                            specParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 11), 0);
                        } else {
                            specParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 11), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 11), 0);
                        }
                    }
                    specTV.setLayoutParams(specParams);
                    // The spec whose id matches mSelectProductSpec gets the selected background
                    // and blue text, and every other spec gets the normal look.
                    if (mSelectProductSpec != null) {
                        if (mSelectProductSpec.getId().equals(productSpec.getId())) {
                            specTV.setBackgroundResource(R.drawable.bg_spec_select);
                            specTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue3));
                        } else {
                            specTV.setBackgroundResource(R.drawable.bg_spec_normal);
                            specTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                        }
                    }
                    specTV.setText(productSpec.getName());

                    specTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a different spec selects it, rebinds the grid and refreshes
                            // the header image, name and price. The quantity goes back to 1
                            // because the old count may be above the new spec's stock. Tapping the
                            // spec that is already selected changes nothing.
                            if (mSelectProductSpec != null && !mSelectProductSpec.getId().equals(productSpec.getId())) {
                                mSelectProductSpec = productSpec;
                                notifyDataSetChanged();

                                Glide.with((Activity) mActivity).load(mSelectProductSpec.getImage()).into(imageIV);
                                nameTV.setText(productBean.getName());
                                if (mSelectProductSpec.getPrice() != ProductConstant.HIDDEN_PRICE) {
                                    priceSymbolTV.setVisibility(View.VISIBLE);
                                    priceTV.setText(getString(R.string.format_price, mSelectProductSpec.getPrice()));
                                } else {
                                    priceSymbolTV.setVisibility(View.GONE);
                                    priceTV.setText(getString(R.string.asterisk));
                                }
                                numTV.setText("1");
                            }
                        }
                    });
                }
            };
            specRV.setLayoutManager(new GridLayoutManager(mActivity, 3));
            specRV.setAdapter(specAdapter);

            // Each newly built popup starts with a quantity of 1.
            numTV.setText("1");

            closeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOperatePopupWindow.dismiss();
                }
            });

            subIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The quantity is parsed back from the text on every tap, so the TextView is
                    // its only store. It never drops below 0. Pressing minus at 1 gives 0, which
                    // the cart and buy buttons then reject with please_add_num.
                    int tempNum = Integer.parseInt(numTV.getText().toString());
                    if (tempNum > 0) {
                        tempNum--;
                    }
                    numTV.setText("" + tempNum);
                }
            });

            addIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plus is refused for a hidden-price spec. Otherwise the count rises only
                    // while it is below the spec's num, which comes from reserve; with num 3 and a
                    // count of 3 the text stays 3.
                    if (mSelectProductSpec.getPrice() == ProductConstant.HIDDEN_PRICE) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_can_not_buy));
                    } else {
                        int tempNum = Integer.parseInt(numTV.getText().toString());
                        if (tempNum < mSelectProductSpec.getNum()) {
                            tempNum++;
                        }
                        numTV.setText("" + tempNum);
                    }
                }
            });

            addCartTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled before the request. addCart's callbacks enable it
                    // again, or this handler does when the count is 0.
                    addCartTV.setClickable(false);

                    int productNum = Integer.parseInt(numTV.getText().toString());
                    if (productNum > 0) {
                        addCart(productNum, addCartTV);
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.please_add_num));
                        addCartTV.setClickable(true);
                    }

                }
            });

            buyNowTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Buy now wraps the selected spec and its count in one-element lists for
                    // getConfirmOrderPrepareData. That request's callbacks re-enable the button,
                    // or this handler does when the count is 0.
                    buyNowTV.setClickable(false);

                    int productNum = Integer.parseInt(numTV.getText().toString());
                    if (productNum > 0) {
                        List<ProductSpecBean> tempSpecs = new ArrayList<>();
                        tempSpecs.add(mSelectProductSpec);
                        List<Integer> tempNums = new ArrayList<>();
                        tempNums.add(productNum);
                        getConfirmOrderPrepareData(tempSpecs, tempNums, buyNowTV);
                    } else {
                        buyNowTV.setClickable(true);
                        ToastUtil.showShort(mActivity, getString(R.string.please_add_num));
                    }

                }
            });
            // A new full-screen popup is created on every open and stored here, so close, addCart
            // and the order callback all dismiss this latest instance.
            mOperatePopupWindow = new PopupWindow(convertView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            mOperatePopupWindow.showAtLocation(convertView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Applies mCollect and mCollectNum to the header: a grey icon for 0, an orange icon for 1, and
     * the count through format_collect_num. Callers change those fields first and then call this.
     */
    private void setCollectStyle() {
        switch (mCollect) {
            case 0:
                mCollectIV.setImageResource(R.drawable.collect_gray);
                break;
            case 1:
                mCollectIV.setImageResource(R.drawable.collect_orange);
                break;
        }
        mCollectNumTV.setText(getString(R.string.format_collect_num, "" + mCollectNum));
    }

    /**
     * Builds a full-screen share sheet each time it opens; a call while the sheet is showing
     * dismisses it instead.
     */
    private void showSharePopupWindow() {
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        } else {
            View convertView = mInflater.inflate(R.layout.popwindow_share_1, null);
            MenuContainer menuContainer = (MenuContainer) convertView.findViewById(R.id.mc_popwindow_share);
            TextView cancelTV = (TextView) convertView.findViewById(R.id.tv_popwindow_share_cancel);

            // The order of shareList fixes the menu order. The title and icon arrays are filled
            // from it index by index, and the click position is looked up in it again, so all
            // three must stay aligned.
            final List<ShareEnum> shareList = new ArrayList<>();
            shareList.add(ShareEnum.WECHAT_FRIEND);
            shareList.add(ShareEnum.WECHAT_CIRCLE);
            shareList.add(ShareEnum.QQ_FRIEND);
            shareList.add(ShareEnum.QQ_ZONE);
            shareList.add(ShareEnum.MICRO_BLOG);
            shareList.add(ShareEnum.FRIEND);
            shareList.add(ShareEnum.BFRIEND_CIRCLE);
            int[] shareIcons = new int[shareList.size()];
            String[] shareTitle = new String[shareList.size()];
            for (int i = 0; i < shareList.size(); i++) {
                shareIcons[i] = shareList.get(i).getIcon();
                shareTitle[i] = shareList.get(i).getTitle();
            }

            menuContainer.setTitleArray(shareTitle);
            menuContainer.setIconArray(shareIcons);
            menuContainer.setColumnNum(5);
            menuContainer.setIconHeight((int) DisplayUtil.dpToPx(mActivity, 45));
            menuContainer.setIconWidth((int) DisplayUtil.dpToPx(mActivity, 45));
            menuContainer.setTextPaddingTop((int) DisplayUtil.dpToPx(mActivity, 10));
            menuContainer.setIconScaleType(ImageView.ScaleType.CENTER_INSIDE);
            menuContainer.setTextSize(12);
            menuContainer.setItemClickListener(new MenuContainer.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    ShareEnum shareEnum = shareList.get(position);
                    // The two WeChat branches differ only in the last argument to wechatShare: 0
                    // for the friend entry and 1 for the circle entry. Both need the app to be
                    // installed, which is checked through the application's IWXAPI.
                    if (shareEnum == ShareEnum.WECHAT_FRIEND) {//微信好友
                        if (WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                            // Glide's submit().get() blocks until the image has loaded, so the
                            // download and compression run on a new thread rather than the main
                            // thread. If loading fails, the exception is printed, imageBytes stays
                            // null, and the share is still sent without an image.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();

                                    byte[] imageBytes = null;
                                    try {
                                        Bitmap bitmap = Glide.with((Activity) mActivity).asBitmap().load(mShareImage).submit().get();
                                        if (bitmap != null) {
                                            imageBytes = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                                        }
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    String userId = mShareId;
                                    // The shared link carries mShopId and mShareId. Both are read
                                    // when the thread runs, so a share made before getShopDetail
                                    // returns sends an empty customerId.
                                    String url = "https://www.circle-app.example/h5Shop/shopIndex.html?shopId=" + mShopId + "&customerId=" + userId;
                                    String title = mShareTitle;
                                    String description = "";
                                    WechatUtil.wechatShare(url, title, description, imageBytes, 0);
                                }
                            }.start();
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        }
                    } else if (shareEnum == ShareEnum.WECHAT_CIRCLE) {//微信朋友圈
                        if (WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();

                                    byte[] imageBytes = null;
                                    try {
                                        Bitmap bitmap = Glide.with((Activity) mActivity).asBitmap().load(mShareImage).submit().get();
                                        if (bitmap != null) {
                                            imageBytes = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                                        }
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    String userId = mShareId;
                                    String url = "https://www.circle-app.example/h5Shop/shopIndex.html?shopId=" + mShopId + "&customerId=" + userId;
                                    String title = mShareTitle;
                                    String description = "";
                                    WechatUtil.wechatShare(url, title, description, imageBytes, 1);
                                }
                            }.start();
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        }
                    } else if (shareEnum == ShareEnum.QQ_FRIEND) {
                        // The QQ branches need QQ to be installed, checked through
                        // LocalApplication.mTencent. They pass mShareImage as a URL, so nothing is
                        // downloaded here, and the listener shows a toast for success, failure or
                        // cancel.
                        if (LocalApplication.mTencent.isQQInstalled(mActivity)) {
                            String title = mShareTitle;
                            String userId = mShareId;

                            String url = "https://www.circle-app.example/h5Shop/shopIndex.html?shopId=" + mShopId + "&customerId=" + userId;
                            String description = "";
                            Bundle params = new Bundle();
                            params.putInt("req_type", 1);
                            params.putString("title", title);
                            params.putString("summary", description);
                            params.putString("targetUrl", url);
                            params.putString("imageUrl", mShareImage);
                            LocalApplication.mTencent.shareToQQ(mActivity, params, new IUiListener() {
                                @Override
                                public void onComplete(Object object) {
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
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                        }
                    } else if (shareEnum == ShareEnum.QQ_ZONE) {
                        if (LocalApplication.mTencent.isQQInstalled(mActivity)) {
                            String title = mShareTitle;
                            String userId = mShareId;
                            String url = "https://www.circle-app.example/h5Shop/shopIndex.html?shopId=" + mShopId + "&customerId=" + userId;
                            String description = "";

                            Bundle params = new Bundle();
                            params.putInt("req_type", 1);
                            params.putString("title", title);
                            params.putString("summary", description);
                            params.putString("targetUrl", url);
                            params.putString("imageUrl", mShareImage);
                            // This branch differs from the QQ friend branch only by this extra
                            // cflag entry.
                            params.putInt("cflag", 1);
                            LocalApplication.mTencent.shareToQQ(mActivity, params, new IUiListener() {
                                @Override
                                public void onComplete(Object object) {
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
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                        }
                    } else if (shareEnum == ShareEnum.MICRO_BLOG) {// 新浪微博
                        // The Weibo branch has no install check. It loads the image on its own
                        // thread for the same blocking reason, reduces it with
                        // ImageUtil.bitmapHighPre, and sends a webpage object through the static
                        // MainActivity.mShareHandler. A failed load leaves the bitmap null.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                String title = mShareTitle;
                                Bitmap bitmap = null;
                                try {
                                    bitmap = Glide.with((Activity) mActivity)
                                            .asBitmap()
                                            .load(mShareImage)
                                            .submit()
                                            .get();
                                    if (bitmap != null) {
                                        bitmap = ImageUtil.bitmapHighPre(bitmap, 32);
                                    }
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                String userId = mShareId;
                                String url = "https://www.circle-app.example/h5Shop/shopIndex.html?shopId=" + mShopId + "&customerId=" + userId;
                                String description = "";

                                WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                                weiboMultiMessage.mediaObject = WeiBoUtil.getWebpageObj(url, title, description, bitmap);
                                MainActivity.mShareHandler.shareMessage(weiboMultiMessage, false);
                            }
                        }.start();
                    } else if (shareEnum == ShareEnum.BFRIEND_CIRCLE) {//友快圈
                        // Sharing to the in-app circle opens the publish screen with the shop
                        // type, shop id, image and title instead of sending anything directly.
                        PublishDynamicActivity.open(mActivity, BFriendCircleConstant.PUBLISH_TYPE_SHOP, mShopId, mShareImage, mShareTitle);
                    } else if (shareEnum == ShareEnum.FRIEND) {//APP好友
                        // Picking in-app friends happens on another screen. The selection returns
                        // through onActivityResult under REQUEST_CODE_SHARE_SELECT_MEMBER.
                        SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_SELECT_SHARE_USER, REQUEST_CODE_SHARE_SELECT_MEMBER);
                    }
                }
            });
            menuContainer.show();

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSharePopupWindow.dismiss();
                }
            });

            // Any touch that reaches the sheet's root view dismisses it. Returning false leaves
            // the touch unconsumed, so it can still be handled elsewhere.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mSharePopupWindow.dismiss();
                    return false;
                }
            });
            // As with the options popup, a new full-screen instance replaces mSharePopupWindow on
            // every open. The cancel button and root touches dismiss this instance.
            mSharePopupWindow = new PopupWindow(convertView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            mSharePopupWindow.showAtLocation(convertView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share-member request is handled, and only when the picker returned RESULT_OK.
        // The users arrive as a serializable ArrayList under select_user_list.
        switch (requestCode) {
            case REQUEST_CODE_SHARE_SELECT_MEMBER:
                if (resultCode == RESULT_OK) {
                    List<UserBean> userList = (ArrayList<UserBean>) data.getSerializableExtra("select_user_list");
                    shareToAppFriend((ArrayList<UserBean>) userList);
                }
                break;
        }
    }

    /**
     * Sends one custom P2P message per selected user through the NIMClient message service. Each
     * carries a new ShareContentAttachment with the shop type, id, image and title. Every send has
     * its own callback, so sharing to three users shows three toasts; a failure toast appends the
     * error code or exception message.
     */
    private void shareToAppFriend(ArrayList<UserBean> userList) {
        for (UserBean userBean : userList) {
            ShareContentAttachment attachment = new ShareContentAttachment();

            attachment.setShareType(BFriendCircleConstant.PUBLISH_TYPE_SHOP);
            attachment.setObjectId(mShopId);
            attachment.setShareImage(mShareImage);
            attachment.setShareTitle(mShareTitle);

            IMMessage message = MessageBuilder.createCustomMessage(userBean.getId(), SessionTypeEnum.P2P, "转发分享消息", attachment, new CustomMessageConfig());
            NIMClient.getService(MsgService.class).sendMessage(message, false)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            ToastUtil.showShort(mActivity, getString(R.string.forwarding_success));
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtil.showShort(mActivity, getString(R.string.forward_fail) + code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastUtil.showShort(mActivity, getString(R.string.forward_fail) + exception.getMessage());
                        }
                    });
        }
    }

    /**
     * 获取商店详情
     */
    private void getShopDetail() {
        // Sends the shop id with the viewer's id. The reply's ifCollected is read into mCollect
        // below.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", mShopId);
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getShopDetail(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            // Code 0 means success, and any other code shows the server's info
                            // text. A missing key or wrong type in the data throws JSONException,
                            // which shows data_exception and keeps whatever fields were already
                            // set.
                            switch (status) {
                                case 0:
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONObject shopInfo = data.getJSONObject("shopInfo");
                                    // headPic and name feed both the header and the share fields
                                    // that every share branch reads.
                                    mShareImage = shopInfo.getString("headPic");
                                    Glide.with((Activity) mActivity).load(shopInfo.getString("headPic")).into(mAvatarRIV);
                                    mShareTitle = shopInfo.getString("name");
                                    mNameTV.setText(shopInfo.getString("name"));
                                    // typeLevel is read as text for the label and again as an int
                                    // for the BusinessBean, so getInt throws if the value is not
                                    // numeric.
                                    mLevelTV.setText(shopInfo.getString("typeLevel"));
                                    mCollectNum = shopInfo.getInt("collectNo");
                                    mCollectNumTV.setText(getString(R.string.format_collect_num, "" + mCollectNum));
                                    mCollect = shopInfo.getInt("ifCollected");
                                    setCollectStyle();

                                    // A fresh BusinessBean is built on every success, including
                                    // the reload from updateShopEvent. It is what the QR code,
                                    // chat and coupon buttons pass on.
                                    mBusinessBean = new BusinessBean();
                                    mBusinessBean.setId(shopInfo.getString("id"));
                                    mBusinessBean.setAvatar(shopInfo.getString("headPic"));
                                    mBusinessBean.setShopName(shopInfo.getString("name"));
                                    mBusinessBean.setLevel(shopInfo.getInt("typeLevel"));
                                    mBusinessBean.setCollectNum(shopInfo.getInt("collectNo"));
                                    mBusinessBean.setProvince(shopInfo.getString("prov"));
                                    mBusinessBean.setCity(shopInfo.getString("city"));
                                    mBusinessBean.setArea(shopInfo.getString("area"));
                                    mBusinessBean.setQRCode(shopInfo.getString("ewm"));

                                    // mShareId is the date part of createtime with its dashes
                                    // removed, followed by mShopId. For a value shaped like
                                    // aaaa-bb-cc hh:mm:ss and shop 42, the result is aaaabbcc42.
                                    String createTime = shopInfo.getString("createtime");
                                    String[] createTimeArray = createTime.split(" ");
                                    // When createtime does not split into exactly two parts on a
                                    // space, mShareId keeps its previous value, which is empty on
                                    // the first load.
                                    if (createTimeArray.length == 2) {
                                        String[] createTimeArray2 = createTimeArray[0].split("-");
                                        mShareId = createTimeArray2[0] + createTimeArray2[1] + createTimeArray2[2] + mShopId;
                                    }
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
                        // The error callbacks here tell a missing connection apart from other
                        // failures by checking NetworkUtil.isConnected at the time of the error.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 获取商店优惠券列表
     */
    private void getShopCoupon() {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", mShopId);
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getShopCoupon(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray jsonArray = data.getJSONArray("discountList");
                                    // This reply only decides whether the coupon strip shows: it
                                    // is visible when discountList has at least one entry and
                                    // hidden when the list is empty.
                                    if (jsonArray.length() > 0) {
                                        mCouponIV.setVisibility(View.VISIBLE);
                                    } else {
                                        mCouponIV.setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
     * 收藏商店
     *
     * @param clickView 控件
     */
    private void collect(final View clickView) {
        // Sends the shop id as mainId with type 1, the same parameters that cancelCollect sends to
        // its own endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("mainId", mShopId);
        params.put("type", "1");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .collect(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    // Reading data sends a reply without that key to the catch
                                    // branch before any state changes.
                                    jsonObject.getString("data");
                                    // The local state is updated without reloading the details:
                                    // mCollect becomes 1 and the count goes up by one, for example
                                    // from 7 to 8. The two events tell other subscribers that the
                                    // user's info and collection data changed.
                                    mCollect = 1;
                                    mCollectNum++;
                                    setCollectStyle();
                                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                                    EventBus.getDefault().post(new UpdateCollectEvent());
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }
                            clickView.setClickable(true);
                        } catch (JSONException e) {
                            clickView.setClickable(true);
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
     * 取消收藏商店
     */
    private void cancelCollect(final View clickView) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("mainId", mShopId);
        params.put("type", "1");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cancelCollect(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    jsonObject.getString("data");
                                    mCollect = 0;
                                    // The reverse of collect: mCollect becomes 0 and the count
                                    // goes down by one, for example from 8 to 7.
                                    mCollectNum--;
                                    setCollectStyle();
                                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                                    EventBus.getDefault().post(new UpdateCollectEvent());
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }
                            clickView.setClickable(true);
                        } catch (JSONException e) {
                            clickView.setClickable(true);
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
     * 获取商店轮播图列表
     */
    private void getBanner() {
        // Called once from initData. Results are appended to both banner lists without clearing
        // them first.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", mShopId);
        params.put("type", "1");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getBanner(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // Each lunboList entry needs id, picture and skipType. A
                                    // missing one ends parsing in the catch branch, keeping the
                                    // banners added before it but skipping the visibility update.
                                    JSONArray lunboList = data.getJSONArray("lunboList");
                                    for (int i = 0; i < lunboList.length(); i++) {
                                        JSONObject tempJsonObject = lunboList.getJSONObject(i);
                                        BannerBean bannerBean = new BannerBean();
                                        bannerBean.setId(tempJsonObject.getString("id"));
                                        bannerBean.setPictureUrl(tempJsonObject.getString("picture"));
                                        bannerBean.setJumpType(tempJsonObject.getInt("skipType"));//1:商品id 2:文章id
                                        // Only product and article banners carry objId. Other jump
                                        // types leave the object id unset, and the click handler
                                        // has no case for them.
                                        switch (bannerBean.getJumpType()) {
                                            case BannerBean.JUMP_PRODUCT_DETAIl://商品
                                            case BannerBean.JUMP_ARTICLE_DETAIl://文章
                                                bannerBean.setObjectId(tempJsonObject.getString("objId"));
                                                break;
                                            default:
                                                break;
                                        }
                                        mBannerList.add(bannerBean);
                                        mBannerPictureList.add(bannerBean.getPictureUrl());
                                    }
                                    // The banner is made visible only when at least one picture
                                    // arrived; with none, its visibility stays as the layout set
                                    // it.
                                    if (mBannerPictureList.size() > 0) {
                                        mBannerLayout.setVisibility(View.VISIBLE);
                                        mBannerLayout.setViewUrls(mBannerPictureList);
                                    }
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
     * 获取商店商品分类
     */
    private void getProductCategory() {
        // Requests up to 30 categories per page. Each productTypeList entry becomes a
        // ProductCategoryBean appended after the synthetic entries, and its secondTypeList becomes
        // its second-level list. An empty secondTypeList gives an empty list, not null.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", mShopId);
        params.put("page", mCategoryPage + "");
        params.put("pageCount", "30");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getProductCategory(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray productTypeList = data.getJSONArray("productTypeList");
                                    for (int i = 0; i < productTypeList.length(); i++) {
                                        JSONObject tempJsonObject = productTypeList.getJSONObject(i);
                                        ProductCategoryBean productCategoryBean = new ProductCategoryBean();
                                        // The server's type field becomes the category id, which
                                        // getCategoryProduct later sends as type.
                                        productCategoryBean.setId(tempJsonObject.getString("type"));
                                        productCategoryBean.setName(tempJsonObject.getString("typeName"));

                                        List<ProductCategoryBean.SecondCategory> secondCategoryList = new ArrayList<>();
                                        // Every category entry needs secondTypeList. getJSONArray
                                        // throws when it is missing, which ends the loop in the
                                        // catch branch before showCategoryRecycleView runs.
                                        JSONArray secondTypeList = tempJsonObject.getJSONArray("secondTypeList");
                                        for (int j = 0; j < secondTypeList.length(); j++) {
                                            JSONObject tempJsonObject2 = secondTypeList.getJSONObject(j);
                                            ProductCategoryBean.SecondCategory secondCategory = new ProductCategoryBean.SecondCategory();
                                            secondCategory.setId(tempJsonObject2.getString("type"));
                                            secondCategory.setName(tempJsonObject2.getString("typeName"));
                                            secondCategoryList.add(secondCategory);
                                            // Each category that has second-level entries
                                            // overwrites mSelectSecondCategory with its first
                                            // entry. After parsing, it holds the first entry of
                                            // the last such category. getCategoryProduct falls back
                                            // to the selected category when this is null.
                                            if (j == 0) {
                                                mSelectSecondCategory = secondCategory;
                                            }
                                        }

                                        productCategoryBean.setSecondCategoryList(secondCategoryList);
                                        mCategoryList.add(productCategoryBean);
                                    }
                                    // The category column is first attached here, once the server
                                    // categories are in mCategoryList.
                                    showCategoryRecycleView();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
     * 获取全部商品列表
     */
    private void getAllProduct() {
        // The paged list of every product in the shop, 30 per page. It serves the -1 entry and the
        // first load.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", mShopId);
        params.put("userId", AccountManager.sUserBean.getId());
        // mPage is read when the request is built, so callers set it first, as the refresh,
        // load-more and category handlers do.
        params.put("page", mPage + "");
        params.put("pageCount", "30");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAllProduct(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        // The refresh or load-more animation ends before parsing, so it stops even
                        // when the reply holds an error code or bad JSON.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mTwinklingRefreshLayout.finishRefreshing();
                                break;
                            case STATUS_LOAD:
                                mTwinklingRefreshLayout.finishLoadmore();
                                break;
                            default:
                                break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray productList = data.getJSONArray("productList");
                                    // On refresh the list is cleared only once productList has
                                    // been read, so a reply with an error code or without
                                    // productList keeps the old products. On load-more the new
                                    // products are appended after the existing ones.
                                    if (mDataStatus == STATUS_REFRESH) {
                                        mProductList.clear();
                                    }
                                    for (int i = 0; i < productList.length(); i++) {
                                        JSONObject tempJsonObject = productList.getJSONObject(i);
                                        ProductBean productBean = new ProductBean();
                                        productBean.setId(tempJsonObject.getString("id"));
                                        productBean.setName(tempJsonObject.getString("name"));
                                        productBean.setLikeNum(tempJsonObject.getInt("zanNum"));
                                        productBean.setLike(tempJsonObject.getInt("ifzan"));
                                        // A price equal to the asterisk text marks a hidden price
                                        // and is stored as HIDDEN_PRICE. Anything else is read
                                        // with getDouble, which throws on any other non-numeric
                                        // text.
                                        if (tempJsonObject.getString("price").equals(getString(R.string.asterisk))) {
                                            productBean.setPrice(ProductConstant.HIDDEN_PRICE);
                                        } else {
                                            productBean.setPrice(tempJsonObject.getDouble("price"));
                                        }
                                        productBean.setImage(tempJsonObject.getString("image"));
                                        mProductList.add(productBean);
                                    }
                                    showProductRecycleView();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mTwinklingRefreshLayout.finishRefreshing();
                                break;
                            case STATUS_LOAD:
                                mPage--;
                                mTwinklingRefreshLayout.finishLoadmore();
                                break;
                            default:
                                break;
                        }
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 获取新品商品列表
     */
    private void getNewRecommendProduct() {
        // Sends no page parameters and clears mProductList on every success whatever mDataStatus
        // holds, so the -2 entry shows one list without paging. Load-more is turned off when this
        // entry is picked.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", mShopId);
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getNewRecommendProduct(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mTwinklingRefreshLayout.finishRefreshing();
                                break;
                            case STATUS_LOAD:
                                mTwinklingRefreshLayout.finishLoadmore();
                                break;
                            default:
                                break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    mProductList.clear();
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray productList = data.getJSONArray("productList");
                                    for (int i = 0; i < productList.length(); i++) {
                                        JSONObject tempJsonObject = productList.getJSONObject(i);
                                        ProductBean productBean = new ProductBean();
                                        productBean.setId(tempJsonObject.getString("id"));
                                        productBean.setName(tempJsonObject.getString("name"));
                                        productBean.setLikeNum(tempJsonObject.getInt("zanNum"));
                                        productBean.setLike(tempJsonObject.getInt("ifzan"));
                                        if (tempJsonObject.getString("price").equals(getString(R.string.asterisk))) {
                                            productBean.setPrice(ProductConstant.HIDDEN_PRICE);
                                        } else {
                                            productBean.setPrice(tempJsonObject.getDouble("price"));
                                        }
                                        productBean.setImage(tempJsonObject.getString("image"));
                                        mProductList.add(productBean);
                                    }
                                    showProductRecycleView();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mTwinklingRefreshLayout.finishRefreshing();
                                break;
                            case STATUS_LOAD:
                                mTwinklingRefreshLayout.finishLoadmore();
                                break;
                            default:
                                break;
                        }
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 获取热销商品列表
     */
    private void getHotSaleProduct() {
        // Same flow as getNewRecommendProduct against the hot-sale request, used for the -3 entry;
        // it also sends no page and always replaces the list.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", mShopId);
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getHotSaleProduct(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mTwinklingRefreshLayout.finishRefreshing();
                                break;
                            case STATUS_LOAD:
                                mTwinklingRefreshLayout.finishLoadmore();
                                break;
                            default:
                                break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    mProductList.clear();
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray productList = data.getJSONArray("productList");
                                    for (int i = 0; i < productList.length(); i++) {
                                        JSONObject tempJsonObject = productList.getJSONObject(i);
                                        ProductBean productBean = new ProductBean();
                                        productBean.setId(tempJsonObject.getString("id"));
                                        productBean.setName(tempJsonObject.getString("name"));
                                        productBean.setLikeNum(tempJsonObject.getInt("zanNum"));
                                        productBean.setLike(tempJsonObject.getInt("ifzan"));
                                        if (tempJsonObject.getString("price").equals(getString(R.string.asterisk))) {
                                            productBean.setPrice(ProductConstant.HIDDEN_PRICE);
                                        } else {
                                            productBean.setPrice(tempJsonObject.getDouble("price"));
                                        }
                                        productBean.setImage(tempJsonObject.getString("image"));
                                        mProductList.add(productBean);
                                    }
                                    showProductRecycleView();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
                        // No page is stepped back here because this request sends no page.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mTwinklingRefreshLayout.finishRefreshing();
                                break;
                            case STATUS_LOAD:
                                mTwinklingRefreshLayout.finishLoadmore();
                                break;
                            default:
                                break;
                        }
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 获取商品种类下商品列表
     */
    private void getCategoryProduct() {
        // The products of one server category, paged like getAllProduct with 30 per page.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", mShopId);
        // The request sends the second-level id as "type", or the selected first-level id when no
        // second-level entry is selected.
        params.put("type", mSelectSecondCategory != null ? mSelectSecondCategory.getId() : mSelectCategory.getId());
        params.put("page", mPage + "");
        params.put("pageCount", "30");
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getCategoryProduct(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mTwinklingRefreshLayout.finishRefreshing();
                                break;
                            case STATUS_LOAD:
                                mTwinklingRefreshLayout.finishLoadmore();
                                break;
                            default:
                                break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    // As in getAllProduct, refresh replaces the list and load-more
                                    // appends to it.
                                    if (mDataStatus == STATUS_REFRESH) {
                                        mProductList.clear();
                                    }
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray productList = data.getJSONArray("productList");
                                    for (int i = 0; i < productList.length(); i++) {
                                        JSONObject tempJsonObject = productList.getJSONObject(i);
                                        ProductBean productBean = new ProductBean();
                                        productBean.setId(tempJsonObject.getString("id"));
                                        productBean.setName(tempJsonObject.getString("name"));
                                        productBean.setLikeNum(tempJsonObject.getInt("zanNum"));
                                        productBean.setLike(tempJsonObject.getInt("ifzan"));
                                        if (tempJsonObject.getString("price").equals(getString(R.string.asterisk))) {
                                            productBean.setPrice(ProductConstant.HIDDEN_PRICE);
                                        } else {
                                            productBean.setPrice(tempJsonObject.getDouble("price"));
                                        }
                                        productBean.setImage(tempJsonObject.getString("image"));
                                        mProductList.add(productBean);
                                    }
                                    showProductRecycleView();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mTwinklingRefreshLayout.finishRefreshing();
                                break;
                            case STATUS_LOAD:
                                mPage--;
                                mTwinklingRefreshLayout.finishLoadmore();
                                break;
                            default:
                                break;
                        }
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 点赞商品
     *
     * @param productBean 商品
     */
    private void likeProduct(final ProductBean productBean) {
        // On success the ProductBean in mProductList is changed in place, with like set to 1 and
        // the count raised by one (for example 4 to 5), and then the grid is rebound. The product
        // list is not reloaded.
        Map<String, String> params = new HashMap<>();
        params.put("productId", productBean.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .likeProduct(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    // This is the same instance the cell was bound with, so
                                    // changing it and rebinding updates that cell.
                                    productBean.setLike(1);
                                    productBean.setLikeNum(productBean.getLikeNum() + 1);
                                    showProductRecycleView();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
     * 取消给商品点赞
     *
     * @param productBean 商品
     */
    private void cancelLikeProduct(final ProductBean productBean) {
        // The reverse of likeProduct: on success like becomes 0 and the count drops by one, for
        // example from 5 to 4.
        Map<String, String> params = new HashMap<>();
        params.put("productId", productBean.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cancelLikeProduct(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    productBean.setLike(0);
                                    productBean.setLikeNum(productBean.getLikeNum() - 1);
                                    showProductRecycleView();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
     * 获取商品规格
     *
     * @param productBean 商品
     */
    private void getProductSpec(final ProductBean productBean) {
        // Loads the specs of the tapped product into mProductSpecList, replacing those of any
        // earlier product.
        Map<String, String> params = new HashMap<>();
        params.put("productId", productBean.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getProductSpec(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray productSizeList = data.getJSONArray("productSizeList");
                                    // The list is cleared only after productSizeList has been
                                    // read, so a reply without it keeps the previous specs.
                                    mProductSpecList.clear();
                                    for (int i = 0; i < productSizeList.length(); i++) {
                                        JSONObject tempJsonObject = productSizeList.getJSONObject(i);
                                        ProductSpecBean spec = new ProductSpecBean();
                                        spec.setId(tempJsonObject.getString("id"));
                                        spec.setName(tempJsonObject.getString("name"));
                                        // reserve becomes the spec's num, the upper bound for the
                                        // quantity in the popup.
                                        spec.setNum(tempJsonObject.getInt("reserve"));
                                        if (tempJsonObject.getString("price").equals(getString(R.string.asterisk))) {
                                            spec.setPrice(ProductConstant.HIDDEN_PRICE);
                                        } else {
                                            spec.setPrice(tempJsonObject.getDouble("price"));
                                        }
                                        spec.setImage(tempJsonObject.getString("image"));
                                        mProductSpecList.add(spec);
                                    }
                                    // The first spec is selected before the popup opens, because
                                    // showOperatePopupWindow reads it at once. With no specs, no
                                    // popup opens and no_spec is shown.
                                    if (mProductSpecList.size() > 0) {
                                        mSelectProductSpec = mProductSpecList.get(0);
                                        showOperatePopupWindow(productBean);
                                    } else {
                                        ToastUtil.showShort(mActivity, getString(R.string.no_spec));
                                    }
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
     * 加入购物车
     *
     * @param number    数量
     * @param clickView 控件
     */
    private void addCart(int number, final View clickView) {
        // Adds the chosen count of mSelectProductSpec to the cart, sending its id as sizeId.
        // Success closes the options popup; an error code leaves it open and shows the server's
        // message.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("sizeId", mSelectProductSpec.getId());
        params.put("number", number + "");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .addCart(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    jsonObject.getString("data");
                                    ToastUtil.showShort(mActivity, getString(R.string.add_success));
                                    mOperatePopupWindow.dismiss();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }
                            clickView.setClickable(true);
                        } catch (JSONException e) {
                            clickView.setClickable(true);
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
     * 获取订单准备数据
     *
     * @param specs     商品规格列表
     * @param numbers   商品数量列表
     * @param clickView 控件
     */
    private void getConfirmOrderPrepareData(List<ProductSpecBean> specs, List<Integer> numbers, final View clickView) {
        // Joins spec ids and counts into comma lists in matching order. Specs with ids 11 and 12
        // and counts 2 and 1 give sizeIds 11,12 and numbers 2,1, and a single spec gives no comma.
        // Both lists must have the same length and order.
        Map<String, String> params = new HashMap<>();
        String sizeIds = "";
        for (int i = 0; i < specs.size(); i++) {
            if (i == specs.size() - 1) {
                sizeIds = sizeIds + specs.get(i).getId();
            } else {
                sizeIds = sizeIds + specs.get(i).getId() + ",";
            }
        }
        String number = "";
        for (int j = 0; j < numbers.size(); j++) {
            if (j == numbers.size() - 1) {
                number = number + String.valueOf(numbers.get(j));
            } else {
                number = number + String.valueOf(numbers.get(j)) + ",";
            }
        }
        params.put("sizeIds", sizeIds);
        params.put("numbers", number);

        params.put("userId", AccountManager.sUserBean.getId());

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getConfirmOrderPrepareData(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            switch (status) {
                                case 0:
                                    // data is passed to ConfirmOrderActivity as a raw string after
                                    // the popup closes.
                                    String data = jsonObject.getString("data");
                                    mOperatePopupWindow.dismiss();
                                    ConfirmOrderActivity.open(mActivity, data);
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }
                            clickView.setClickable(true);
                        } catch (JSONException e) {
                            clickView.setClickable(true);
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
     * Runs on the main thread for each posted UpdateShopEvent while the activity is registered. It
     * reloads only the header details, not the products or categories.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateShopEvent(UpdateShopEvent updateShopEvent) {
        getShopDetail();
    }

    /**
     * Unregisters so that EventBus no longer holds this activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the screen for one shop. The id goes into the shop_id extra that initData reads, and
     * it must not be null.
     */
    public static void open(Activity mActivity, String shopId) {
        Intent intent = new Intent(mActivity, ShopHomepageActivity.class);
        intent.putExtra("shop_id", shopId);
        mActivity.startActivity(intent);
    }
}
