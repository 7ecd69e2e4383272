/*
 * Shows a paged, pull-to-refresh list of business cards, with the signed-in user's own card first
 * and friends' cards after it, fetched by a server request built from the current page and the
 * stored account id and token. The refresh and load-more listeners set mPage and mDataStatus
 * before getData runs, and the shared callback reads them to decide which pull animation to finish
 * and whether to clear the list first. Parsed entries go into mBusinessList, the same list the
 * adapter renders, so showBusinessRecycleView builds the adapter once and later only notifies it.
 * An EventBus subscription, registered in initData and removed in onDestroy, clears unread badges
 * when another screen reports a card as read. A popup menu offers friend search, group chat and
 * scanning, and sends users without a stored account to login.
 */
package com.valsavik.businessfastcircle.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseFragment;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.event.UpdateBusinessCenterReadEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.business.EAlbumActivity1;
import com.valsavik.businessfastcircle.ui.business.InfoPlatformActivity;
import com.valsavik.businessfastcircle.ui.business.ShopDetailActivity;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.business.VRListActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.VideoPreviewActivity;
import com.valsavik.businessfastcircle.ui.message.AddBusinessFriendActivity;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.search.SearchResultActivity;
import com.valsavik.businessfastcircle.util.ButtonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StatusBarUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ZoomActivity;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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
 * Implements View.OnClickListener so the three header icons share one switch in onClick instead of
 * separate listeners.
 */
public class BusinessCenterFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BusinessCenterFragment";

    /**
     * Tags for the request in flight: 1 marks a first-page reload that replaces the list, 2 marks
     * a following page that is appended.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    /**
     * Written by the refresh and load-more listeners just before getData and read later inside the
     * network callback, so it holds the most recent trigger when the response arrives.
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * One-based page number sent as curPage. It is incremented before a load-more request and
     * decremented again when that request is not sent or fails.
     */
    private int mPage = 1;


    private RelativeLayout mTopRL;
    private ImageView mAddressBookIV;
    private ImageView mSearchIV;
    private ImageView mOperateIV;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mBusinessRV;
    private RecyclerCommonAdapter<BusinessBean> mBusinessAdapter;
    /**
     * This exact list instance is handed to the adapter, so it must be changed in place with clear
     * and add rather than replaced, or the adapter would keep rendering the old list.
     */
    private  List<BusinessBean> mBusinessList = new ArrayList<>();

    /**
     * Optional host callback for the address-book icon. It stays null until
     * setOnAddressBookClikListener is called, and onClick checks for that.
     */
    private OnAddressBookClikListener mOnAddressBookClikListener;

    /**
     * Kept in a field so a second tap on the operate icon can find and dismiss the menu that is
     * already showing.
     */
    private PopupWindow mMenuPopupWindow;
    private PopupWindow mOperatePopupWindow;

    /**
     * Set visible only after a successful response leaves the list empty, and hidden when it has
     * entries.
     */
    private View mNoResultLayout;
    /**
     * Visible from initData until the first response or error arrives, or hidden at once when no
     * usable account is stored.
     */
    private View mLoadingView;

    /**
     * Overlay shown by onResume when no user is stored; initData wires its login button.
     */
    RelativeLayout noLoginLayout;
    TextView tv_activity_login_login;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_business_center;
    }

    @Override
    public void initView() {
        mTopRL = byId(R.id.rl_fragment_business_center_top);
        LinearLayout.LayoutParams mTopRLParams = (LinearLayout.LayoutParams) mTopRL.getLayoutParams();
        // Pushes the header down by the status bar height. The cast requires the header's parent
        // to be a LinearLayout, otherwise it throws ClassCastException.
        mTopRLParams.setMargins(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0);

        mAddressBookIV = byId(R.id.iv_fragment_business_center_address_book);
        mSearchIV = byId(R.id.iv_fragment_business_center_search);
        mOperateIV = byId(R.id.iv_fragment_business_center_operate);
        mSmartRefreshLayout = byId(R.id.srl_fragment_business_center);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mBusinessRV = byId(R.id.rv_fragment_business_center);

        mNoResultLayout = byId(R.id.layout_content_empty);
        mLoadingView = byId(R.id.layout_progress);
        noLoginLayout = byId(R.id.no_login_layout);
        tv_activity_login_login = byId(R.id.tv_activity_login_login);
    }

    @Override
    public void initData() {
        //注册监听
        EventBus.getDefault().register(mFragment);

        // The loading view covers the list until getData's callback hides it. The EventBus
        // registration just above must be matched by the unregister in onDestroy, because EventBus
        // throws if the same subscriber is registered twice.
        mLoadingView.setVisibility(View.VISIBLE);

        // Data is requested only when the stored user has both an id and a login token. If the
        // user, the id or the token is missing, the list stays empty and the spinner is hidden
        // immediately.
        if(AccountManager.sUserBean!=null&&AccountManager.sUserBean.getId() != null && AccountManager.sUserBean.getLoginToken() != null){
         getData();
        }else{
            mLoadingView.setVisibility(View.GONE);
        }
        tv_activity_login_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ButtonUtil.isFastDoubleClick()) {
                    intent(LoginActivity.class);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Visibility depends only on whether sUserBean is null, and it is checked again each time
        // the fragment resumes, for example after returning from LoginActivity. Data loading also
        // needs an id and a token.
        noLoginLayout.setVisibility(AccountManager.sUserBean==null?View.VISIBLE:View.GONE);
    }

    @Override
    public void initEvent() {
        mAddressBookIV.setOnClickListener(this);
        mSearchIV.setOnClickListener(this);
        mOperateIV.setOnClickListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh always restarts from page 1 and marks the request as a replacing one,
                // so the callback clears the list before adding results.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                if(AccountManager.sUserBean!=null&&AccountManager.sUserBean.getId() != null && AccountManager.sUserBean.getLoginToken() != null){
                    //获取企业圈数据
                    getData();
                } else {
                    // Without credentials no request is sent, so the refresh animation is stopped
                    // here instead of in the callback.
                    mSmartRefreshLayout.finishRefresh();
                }
            }
        });


        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the request so getData sends the next page number;
                // for example, after the first page mPage goes from 1 to 2.
                mPage++;
                mDataStatus = STATUS_LOAD;
                if(AccountManager.sUserBean!=null&&AccountManager.sUserBean.getId() != null && AccountManager.sUserBean.getLoginToken() != null){
                    //获取企业圈数据
                    getData();
                } else {
                    // Undoes the increment when nothing is sent, so the next load-more asks for
                    // the same page again instead of skipping one.
                    mPage--;
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fragment_business_center_search:
                SearchResultActivity.open(mActivity, SearchResultActivity.TYPE_BUSINESS);
                break;
            // The fragment only forwards this tap; whatever the address book does is up to whoever
            // set the listener.
            case R.id.iv_fragment_business_center_address_book:
                if (mOnAddressBookClikListener != null) {
                    mOnAddressBookClikListener.onAddressBookClick();
                }
                break;
            case R.id.iv_fragment_business_center_operate:
                // showMenuPopupWindow toggles, so a tap while the menu is open closes it.
                showMenuPopupWindow();
                break;
            default:
                break;
        }
    }


    /**
     * Builds the query from mPage and the stored credentials, sends it asynchronously, and updates
     * mBusinessList according to mDataStatus when the response arrives. Callers must set both
     * fields before calling.
     */
    private void getData()  {
        Map params = new HashMap();
        // curPage goes out as a string; page 2 is sent as "2".
        params.put("curPage", "" + mPage);
        // userId and loginToken are added only when present. Both callers already require them, so
        // in practice both are sent.
        if(AccountManager.sUserBean!=null&& AccountManager.sUserBean.getId()!=null) {
            params.put("userId", AccountManager.sUserBean.getId());
        }
        if(AccountManager.sUserBean!=null&& AccountManager.sUserBean.getLoginToken()!=null) {
            params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        }
        LogUtil.e(TAG,params.toString());
        // The parameter map goes through RequestManager.encryptParams before getAllMerchant is
        // called, and enqueue later delivers the outcome to onSuccess or onError.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAllMerchant( RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String json) {
                CustomDialogUtil.hideProgress();
                // The initial loading view is hidden on every response, whichever trigger caused
                // the request.
                mLoadingView.setVisibility(View.GONE);
                LogUtil.e(TAG, json);
                // Only the pull animation that matches the current trigger is finished.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        ///刷新完成
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        //加载完成
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                    default:
                        break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // A non-zero code means the server rejected the request. Its info text is
                    // shown as a toast and the list is left unchanged.
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        //清空数据
                        if (mDataStatus == STATUS_REFRESH) {
                            // Clearing only on refresh means a load-more page is appended to what
                            // is already there. Example: a refresh that returns the own card and
                            // 10 friends gives 11 items; a second page of 10 friends brings it to
                            // 21.
                            mBusinessList.clear();

                            //个人的企业圈数据
                            if(!dataObject.getString("userFriend").equals("null")) {
                                // The guard above compares the string form of userFriend with
                                // "null", which is how org.json renders a JSON null, so a response
                                // without an own card skips this block. When present, the own card
                                // is added only on refresh and always comes first.
                                JSONObject userFriendObejct = dataObject.getJSONObject("userFriend");
                                BusinessBean businessBean = new BusinessBean();
                                // Marked as self so the list item hides its chat icon.
                                businessBean.setSelf(true);
                                businessBean.setId(userFriendObejct.getString("merchantUserId"));
                                businessBean.setAvatar(userFriendObejct.getString("headPic"));
                                businessBean.setShopName(userFriendObejct.getString("name"));
                                businessBean.setOpenShopName(userFriendObejct.getString("merchantName"));

                                businessBean.setLevel(userFriendObejct.getInt("typeLevel"));
                                businessBean.setDescribe(userFriendObejct.getString("introduction"));
                                List<String> pictureList = new ArrayList<>();
                                String promotionPic = userFriendObejct.getString("promotionPic");
                                // promotionPic is split on commas into URLs, so "a.jpg,b.mp4"
                                // becomes two entries. The empty check prevents an empty string
                                // from becoming a list with one blank entry.
                                if (!TextUtils.isEmpty(promotionPic)) {
                                    String pictures[] = promotionPic.split(",");
                                    for (int i = 0; i < pictures.length; i++) {
                                        pictureList.add(pictures[i]);
                                    }
                                }
                                businessBean.setPictureList(pictureList);
                                // Stored as ints. The adapter shows the matching unread badge for
                                // 1 and hides it for 0.
                                businessBean.setEAlbumRead(userFriendObejct.getInt("isERead"));
                                businessBean.setInfoPlatRead(userFriendObejct.getInt("isMRead"));
                                mBusinessList.add(businessBean);
                            }
                        }

                        //好友的企业圈数据
                        JSONArray userFriendListArray = dataObject.getJSONArray("userFriendList");
                        // Each friend entry is parsed the same way as the own card, but with self
                        // set to false; an empty array adds nothing.
                        for (int i = 0; i < userFriendListArray.length(); i++) {

                            JSONObject userFriendListObject = userFriendListArray.getJSONObject(i);

                            BusinessBean businessBean = new BusinessBean();
                            businessBean.setSelf(false);
                            businessBean.setId(userFriendListObject.getString("merchantUserId"));
                            businessBean.setAvatar(userFriendListObject.getString("headPic"));
                            businessBean.setShopName(userFriendListObject.getString("name"));
                            businessBean.setOpenShopName(userFriendListObject.getString("merchantName"));
                            businessBean.setLevel(userFriendListObject.getInt("typeLevel"));
                            businessBean.setDescribe(userFriendListObject.getString("introduction"));
                            List<String> pictureList = new ArrayList<>();
                            String promotionPic = userFriendListObject.getString("promotionPic");
                            if (!TextUtils.isEmpty(promotionPic)) {
                                String pictures[] = promotionPic.split(",");
                                for (int j = 0; j < pictures.length; j++) {
                                    pictureList.add(pictures[j]);
                                }
                            }
                            businessBean.setPictureList(pictureList);
                            businessBean.setEAlbumRead(userFriendListObject.getInt("isERead"));
                            businessBean.setInfoPlatRead(userFriendListObject.getInt("isMRead"));
                            mBusinessList.add(businessBean);
                        }

                        // The empty-state view is decided after merging, so on load-more it
                        // reflects the whole list and not just the new page.
                        if(mBusinessList.size() > 0) {
                            mNoResultLayout.setVisibility(View.GONE);
                        }else{
                            mNoResultLayout.setVisibility(View.VISIBLE);
                        }
                        // Creates the adapter on the first response and only notifies it on later
                        // ones.
                        showBusinessRecycleView();
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    // Any missing key or wrong type in the response ends parsing at that point.
                    // Entries added to the list before the failure stay in it, and the list is
                    // redrawn.
                    showBusinessRecycleView();
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));

                }
            }

            @Override
            public void onError(Throwable e) {
                CustomDialogUtil.hideProgress();
                mLoadingView.setVisibility(View.GONE);
                LogUtil.e(TAG, e.getMessage());
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        //刷新失败
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        //加载失败
                        mSmartRefreshLayout.finishLoadMore();
                        // The failed page is rolled back so the next load-more retries it; on
                        // refresh mPage stays at 1.
                        mPage--;
                        break;
                    default:
                        break;
                }
                // The toast separates a missing connection from a reachable server that failed.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }




    /**
     * The first call builds the adapter over mBusinessList and attaches it with a vertical
     * LinearLayoutManager; later calls only tell it the shared list changed. It runs after every
     * parse, including one that failed partway, and from the read-event handler.
     */
    private void showBusinessRecycleView() {
        if (mBusinessAdapter == null) {
            mBusinessAdapter = new RecyclerCommonAdapter<BusinessBean>(mActivity, R.layout.item_business_center, mBusinessList) {
                // Binds one card: its texts, the visibility of optional parts, a three-column
                // media grid and the click targets. Item views are recycled, so every visibility
                // is set explicitly in both branches and the grid is emptied before it is
                // refilled.
                @Override
                protected void convert(ViewHolder holder, final BusinessBean businessBean, int layoutPosition) {
                    //加载头像
                    Glide.with(mActivity)
                            .load(businessBean.getAvatar()  )
                            .into((RoundedImageView) holder.getView(R.id.riv_item_business_center_avatar));
                    //加载姓名
                    holder.setText(R.id.tv_item_business_center_name, businessBean.getShopName());
                    //设置店铺名
                    TextView ShopNameTV = holder.getView(R.id.tv_item_business_center_shop_name);
                    // An empty open-shop name hides the line, but the text is set from the
                    // shop_name format resource in both cases.
                    if(businessBean.getOpenShopName().equals("")){
                        ShopNameTV.setVisibility(View.GONE);
                    }else{
                        ShopNameTV.setVisibility(View.VISIBLE);
                    }
                    ShopNameTV.setText(getString(R.string.shop_name, businessBean.getOpenShopName()));

                    //设置店铺等级
                    holder.setText(R.id.tv_layout_level_level, businessBean.getLevel() + "");

                    //设置描述文字
                    TextView desTV = holder.getView(R.id.tv_item_business_center_describe);
                    desTV.setText(businessBean.getDescribe());
                      // An empty description hides the view with GONE, so it takes no space in the
                      // card.
                      if(businessBean.getDescribe().equals("")){
                        desTV.setVisibility(View.GONE);
                    }else{
                        desTV.setVisibility(View.VISIBLE);
                    }
                    ImageView messageIV =   holder.getView(R.id.iv_item_business_center_message);
                   //自己的企业圈不显示聊天按钮
                    if(businessBean.isSelf()){
                        // The user's own card hides the chat icon; friends' cards show it.
                        messageIV.setVisibility(View.GONE);
                    }else{
                        messageIV.setVisibility(View.VISIBLE);
                    }

                    //显示企业动态图片
                    TableLayout mPictureTAL = holder.getView(R.id.tal_item_business_center_picture_container);
                    // The container is cleared first because a recycled item still holds the
                    // previous card's tiles.
                    mPictureTAL.removeAllViews();
                    final List<String> pictureList = businessBean.getPictureList();
                    //生成非视频数据
                    final List<String> showPictureList = new ArrayList<>();
                    // Any URL containing "mp4" counts as a video and is left out of
                    // showPictureList, the image-only list handed to the zoom viewer.
                    for(int j  = 0;j <businessBean.getPictureList().size();j++){
                        if(!businessBean.getPictureList().get(j).contains("mp4")) {
                            showPictureList.add(businessBean.getPictureList().get(j));
                        }
                    }
                    //宽度
                     int width = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 8) * 2 - DisplayUtil.dpToPx(mActivity, 10) * 2 - DisplayUtil.dpToPx(mActivity, 10) - DisplayUtil.dpToPx(mActivity, 10) * 2 - DisplayUtil.dpToPx(mActivity, 39)) / 3);
                    // width, computed above, is one third of what remains after subtracting fixed
                    // dp insets (8×2, 10×2, 10, 10×2, 39). Example: a 360 px screen at density 1
                    // gives (360 − 16 − 20 − 10 − 20 − 39) / 3 = 85 px per square tile. tr is
                    // assigned at i = 0 because 0 % 3 == 0, so it is set before its first use.
                    TableRow tr = null;
                    for (int i = 0; i < pictureList.size(); i++) {
                        // A new row starts at every index divisible by 3, so five pictures give
                        // one row of three and one row of two.
                        if (i % 3 == 0) {
                            tr = new TableRow(mActivity);
                            mPictureTAL.addView(tr);
                        }
                        // The tile is inflated without a parent, so its size comes only from the
                        // TableRow.LayoutParams set below.
                        View viewPictureAndVideo = mInflater.inflate(R.layout.item_picture_video, null);
                        ImageView videoIconView = (ImageView) viewPictureAndVideo.findViewById(R.id.iv_item_picture_video_icon);

                        // Each tile is a width-by-width square with an 8 dp top and right margin.
                        TableRow.LayoutParams params = new TableRow.LayoutParams(width, width);
                        if ((i + 1) % 3 == 0) {
                            params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                        } else {
                            params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                        }

                        viewPictureAndVideo.setLayoutParams(params);

                        //缩略图
                        RoundedImageView fileImageView = (RoundedImageView) viewPictureAndVideo.findViewById(R.id.riv_item_picture_video);
                        // A corner radius of 0 gives the grid thumbnails square corners.
                        fileImageView.setCornerRadius(0);
                        Glide.with(mActivity)
                                .load(pictureList.get(i))
                                .into(fileImageView);
                        // Videos stay in the grid, load through Glide like images, and are marked
                        // by the play icon.
                        if(pictureList.get(i).contains("mp4")){
                            videoIconView.setVisibility(View.VISIBLE);
                        }else{
                            videoIconView.setVisibility(View.GONE);
                        }
                        // The loop index is copied into a final local so the click listener can
                        // capture it.
                        final int finali = i;
                        fileImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if(pictureList.get(finali).contains("mp4")) {
                                    //视频打开播放界面
                                    VideoPreviewActivity.open(mActivity, pictureList.get(finali), false);
                                }else{
                                    //图片放大图片的界面
                                    int initPosition = 0;
                                    // Finds the tapped image's position in the image-only list by
                                    // URL; with duplicate URLs the last match wins. Example: for
                                    // [a.jpg, v.mp4, b.jpg], tapping b.jpg (index 2) searches
                                    // [a.jpg, b.jpg] and gives position 1.
                                    for (int k = 0; k < showPictureList.size(); k++) {
                                        if (pictureList.get(finali).equals(showPictureList.get(k))) {
                                            initPosition = k;
                                        }
                                    }
                                    // A copy of the image list is passed, so the viewer does not
                                    // share the list this listener captured.
                                    ZoomActivity.open(mActivity, new ArrayList<>(showPictureList), initPosition);
                                }
                            }
                        });
                        tr.addView(viewPictureAndVideo);
                        viewPictureAndVideo.setLayoutParams(params);
                    }

                    // Only 1 shows the e-album unread badge and 0 hides it. Any other value leaves
                    // the recycled view's previous visibility in place.
                    switch (businessBean.getEAlbumRead()){
                        case 0:
                            holder.setVisible(R.id.iv_item_business_center_ealbum_unread,false);
                            break;
                        case 1:
                            holder.setVisible(R.id.iv_item_business_center_ealbum_unread,true);
                            break;
                    }
                    // The info-platform badge follows the same rule: 1 shows it, 0 hides it, and
                    // other values leave it unchanged.
                    switch (businessBean.getInfoPlatRead()){
                        case 0:
                            holder.setVisible(R.id.iv_item_business_center_info_platform_unread,false);
                            break;
                        case 1:
                            holder.setVisible(R.id.iv_item_business_center_info_platform_unread,true);
                            break;
                    }

                    //打开店铺详情
                    holder.setOnClickListener(R.id.tv_item_business_center_describe, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                          // Tapping the description opens the shop detail in its
                          // TYPE_SHOP_INTRODUCE mode, using the card's merchantUserId.
                          ShopDetailActivity.open(mActivity,  businessBean.getId(),ShopDetailActivity.TYPE_SHOP_INTRODUCE);
                        }
                    });

                   //打开店铺主页
                    holder.setOnClickListener(R.id.ll_item_business_center_shop, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShopHomepageActivity.open(mActivity, businessBean.getId());
                        }
                    });
                    //打开VR主页
                    holder.setOnClickListener(R.id.ll_item_business_center_vr, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VRListActivity.open(mActivity, businessBean.getId());
                        }
                    });
                    //打开Ealbum
                    holder.setOnClickListener(R.id.ll_item_business_center_ealbum, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EAlbumActivity1.open(mActivity, businessBean.getId());
                        }
                    });
                    //打开资讯平台
                    holder.setOnClickListener(R.id.ll_item_business_center_info_platform, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InfoPlatformActivity.open(mActivity, businessBean.getId());
                        }
                    });

                 messageIV.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Opens a peer-to-peer chat for the card's id with a fresh
                         // DefaultP2PSessionCustomization; it can only be tapped on friends'
                         // cards, because the own card hides this icon.
                         CP2PMessageActivity.start(mActivity,businessBean.getId(), new DefaultP2PSessionCustomization(), null);
                     }
                 });

                    // Taps that the child listeners above do not handle go to the whole item,
                    // which opens the business homepage.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusinessHomepageActivity.open(mActivity, businessBean.getId());
                        }
                    });
                }
            };
            // The layout manager and adapter are attached only once, together with the adapter's
            // creation.
            mBusinessRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mBusinessRV.setAdapter( mBusinessAdapter);
        } else {
            mBusinessAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Can be called at any time; the listener is read only when the address-book icon is tapped.
     */
    public void setOnAddressBookClikListener(OnAddressBookClikListener onAddressBookClikListener) {
        mOnAddressBookClikListener = onAddressBookClikListener;
    }

    /**
     * Toggles the menu. A tap while it is showing only dismisses it; otherwise a fresh popup is
     * inflated, wired and shown near the operate icon.
     */
    private void showMenuPopupWindow() {
        if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
            mMenuPopupWindow.dismiss();
            return;
        }
        View contentView = mInflater.inflate(R.layout.popwindow_msg_menu, null);
        TextView tvAddFriend = (TextView) contentView.findViewById(R.id.tv_popwindow_msg_menu_add_friend);
        TextView tvGroupChat = (TextView) contentView.findViewById(R.id.tv_popwindow_msg_menu_group_chat);
        TextView tvScan = (TextView) contentView.findViewById(R.id.tv_popwindow_msg_menu_scan);
        tvAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each menu action sends users without a stored account to login and then
                // dismisses the menu in every case.
                if (AccountManager.sUserBean == null) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                } else {
                    //跳转到查找商企
                    AddBusinessFriendActivity.open(mActivity);
                }
                mMenuPopupWindow.dismiss();
            }
        });
        tvGroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountManager.sUserBean == null) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                } else {
                    SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_SELECT_GROUP_MSG_MEMBER);
                }
                mMenuPopupWindow.dismiss();
            }
        });
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountManager.sUserBean == null) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                } else {
                    startActivity(new Intent(mActivity, ScanActivity.class));
                }
                mMenuPopupWindow.dismiss();
            }
        });
        // The window is created after the listeners are attached; they read mMenuPopupWindow only
        // when tapped, by which time the field holds this new window.
        mMenuPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the menu body dismisses it; returning false leaves the event
                // unconsumed by this listener.
                mMenuPopupWindow.dismiss();
                return false;
            }
        });
        // Being focusable, together with a background drawable and outside touchability, lets a
        // tap outside the window or the back key close it.
        mMenuPopupWindow.setFocusable(true);
        mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMenuPopupWindow.setOutsideTouchable(true);
        //获取mOperateIV位置
        int[] location = new int[2];
        // location receives the operate icon's window coordinates, and only its x value is used.
        mOperateIV.getLocationInWindow(location);
        //获取contentView的宽高
        contentView.measure(0, 0);
        // The menu's left edge is 10 dp right of the icon's left edge, and its top y equals the
        // header's measured height.
        mMenuPopupWindow.showAtLocation(mOperateIV, Gravity.NO_GRAVITY,
                location[0] + (int) DisplayUtil.dpToPx(mActivity, 10), mTopRL.getHeight());
    }


    /**
     * Runs on the main thread because of ThreadMode.MAIN, so it can update views directly. It
     * stops at the first card whose id equals the event id; type 0 clears that card's e-album
     * flag, type 1 its info-platform flag, and other types change nothing. The list is redrawn
     * even when no card matched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBusinessReadEvent(UpdateBusinessCenterReadEvent event) {
        for (BusinessBean bean:mBusinessList) {
            if(bean.getId().equals(event.getId() )){
                switch (event.getType()){
                    case 0:
                        bean.setEAlbumRead(0);
                        break;
                    case 1:
                        bean.setInfoPlatRead(0);
                        break;
                }
                break;
            }
        }
        //显示企业动态数据
        showBusinessRecycleView();
    }

    @Override
    public void onDestroy() {
        // Removes the subscription that initData registered with the same mFragment object, so
        // events stop reaching it after destruction.
        super.onDestroy();
        //关闭监听
        EventBus.getDefault().unregister(mFragment);
    }

    /**
     * Callback a host implements to react to the address-book icon; the fragment only forwards the
     * tap and does nothing else with it.
     */
    public interface OnAddressBookClikListener {

        void onAddressBookClick();
    }
}
