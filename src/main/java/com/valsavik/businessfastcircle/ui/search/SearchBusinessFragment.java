/*
 * Searches merchants by keyword and shows the results as a list of cards, each with avatar, names,
 * level, description, up to any number of promotion pictures or videos laid out three per row,
 * unread markers and links to the merchant's pages. A keyword update stores the keyword and posts
 * one encrypted request per call; the callback parses the JSON into BusinessBean objects, swaps
 * them into the list the adapter reads, and either creates the adapter on first use or notifies
 * it. Responses whose keyword no longer matches the current one are dropped, so only the latest
 * search fills the list.
 */
package com.valsavik.businessfastcircle.ui.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.business.EAlbumActivity1;
import com.valsavik.businessfastcircle.ui.business.InfoPlatformActivity;
import com.valsavik.businessfastcircle.ui.business.ShopDetailActivity;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.business.VRListActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.VideoPreviewActivity;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家搜索
 */
public class SearchBusinessFragment extends BaseSearchFragment {
    private static final String TAG = "SearchBusinessFragment";

    private RecyclerView mBusinessRV;

    /**
     * Shared by reference with the adapter, so it is refilled in place and never reassigned; a new
     * list object would leave the adapter showing the old one.
     */
    private List<BusinessBean> mBusinessList = new ArrayList<>();
    /**
     * Created lazily on the first successful response, then reused for every later search.
     */
    private RecyclerCommonAdapter<BusinessBean> mBusinessAdapter;

    private View mEmptyView;

    /**
     * Each call starts a new request at once; an older request still in flight is not cancelled,
     * only its result is ignored once it returns.
     */
    @Override
    protected void updateKeyword(String keyword) {
        mKeyword = keyword;
        search();
    }

    /**
     * The response callback dereferences both views, so this lookup has to run before any search
     * response arrives.
     */
    @Override
    public void initView() {
        mBusinessRV = byId(R.id.rv_activity_search_business);
        mEmptyView = byId(R.id.layout_no_data);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }

    /**
     * Builds the request from the keyword plus the logged-in user's id and token, so
     * AccountManager.sUserBean has to be set before a search runs.
     */
    private void search() {
        // Snapshot of the keyword this request was made for, compared with the live keyword when
        // the response comes back.
        final String requestKeyword = mKeyword;
        Map<String, String> map = new HashMap<>();
        map.put("content", mKeyword);
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        // Log the request parameters without the login token
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("loginToken");
        LogUtil.e(TAG, logMap.toString());

        // Parameters go through RequestManager.encryptParams before being passed to
        // getMerchantBySearch; the response body arrives as a raw JSON string.
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .getMerchantBySearch(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, data);
                        // Drops a response for an older keyword, e.g. typing "te" then "tea" sends
                        // two requests; if the "te" reply comes back after the keyword became
                        // "tea", it is ignored so it cannot overwrite the newer results. The
                        // progress dialog is still hidden first.
                        if (!TextUtils.equals(requestKeyword, mKeyword)) {
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // Code 0 means success; any other code shows the server's info text
                            // and leaves the current list untouched.
                            if (code == 0) {
                                // Parsed into a temporary list first, so a JSONException partway
                                // through leaves mBusinessList and the screen as they were.
                                List<BusinessBean> businessList = new ArrayList<>();

                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONArray resultArray = dataObject.getJSONArray("resultList");
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject resultObject = resultArray.getJSONObject(i);

                                    BusinessBean business = new BusinessBean();
                                    // Search results are always other merchants, which keeps the
                                    // message icon visible on every card.
                                    business.setSelf(false);
                                    business.setId(resultObject.getString("merchantUserId"));
                                    business.setAvatar(resultObject.getString("headPic"));
                                    business.setShopName(resultObject.getString("name"));
                                    business.setOpenShopName(resultObject.getString("merchantName"));
                                    business.setLevel(resultObject.getInt("typeLevel"));
                                    business.setDescribe(resultObject.getString("introduction"));

                                    List<String> ppUrlList = new ArrayList<>();
                                    // Comma-separated picture or video URLs; an empty string
                                    // yields an empty list and no picture rows.
                                    String ppPic = resultObject.getString("promotionPic");
                                    if (!TextUtils.isEmpty(ppPic)) {
                                        String[] ppPicArray = ppPic.split(",");
                                        for (int j = 0; j < ppPicArray.length; j++) {
                                            ppUrlList.add(ppPicArray[j]);
                                        }
                                    }
                                    business.setPictureList(ppUrlList);

                                    business.setEAlbumRead(resultObject.getInt("isERead"));
                                    business.setInfoPlatRead(resultObject.getInt("isMRead"));

                                    businessList.add(business);
                                }
                                // Replaced in place because the adapter holds this same list
                                // object.
                                mBusinessList.clear();
                                mBusinessList.addAll(businessList);

                                // The empty-state view is shown only when the parsed result list
                                // has no entries.
                                if (mBusinessList.size() > 0) {
                                    mEmptyView.setVisibility(View.GONE);
                                } else {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                }
                                showBusinessRecycleView();
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            // Any missing key or wrong type in the response lands here and shows
                            // the generic data error toast.
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());

                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // The toast text depends on connectivity at failure time: no connection
                        // gets the network message, otherwise a server error is assumed.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * On first call builds the adapter and attaches it with a vertical layout manager; on later
     * calls only tells the existing adapter its list changed.
     */
    private void showBusinessRecycleView() {
        if (mBusinessAdapter == null) {
            mBusinessAdapter = new RecyclerCommonAdapter<BusinessBean>(mActivity, R.layout.item_business_center, mBusinessList) {
                @Override
                protected void convert(ViewHolder holder, final BusinessBean business, int position) {

                    Glide.with(mActivity)
                            .load(business.getAvatar())
                            .into((RoundedImageView) holder.getView(R.id.riv_item_business_center_avatar));
                    holder.setText(R.id.tv_item_business_center_name, business.getShopName());

                    TextView shopNameTV = holder.getView(R.id.tv_item_business_center_shop_name);
                    // An empty open-shop name hides the line; its text is still set either way.
                    if (business.getOpenShopName().equals("")) {
                        shopNameTV.setVisibility(View.GONE);
                    } else {
                        shopNameTV.setVisibility(View.VISIBLE);
                    }
                    shopNameTV.setText(getString(R.string.shop_name, business.getOpenShopName()));

                    // The int level is turned into a string by concatenation so setText gets text
                    // rather than an int.
                    holder.setText(R.id.tv_layout_level_level,"" + business.getLevel());

                    TextView describeTV = holder.getView(R.id.tv_item_business_center_describe);
                    describeTV.setText(business.getDescribe());
                    if (business.getDescribe().equals("")) {
                        describeTV.setVisibility(View.GONE);
                    } else {
                        describeTV.setVisibility(View.VISIBLE);
                    }

                    ImageView messageIV = holder.getView(R.id.iv_item_business_center_message);
                    if (business.isSelf()) {
                        messageIV.setVisibility(View.GONE);
                    } else {
                        messageIV.setVisibility(View.VISIBLE);
                    }

                    TableLayout pictureTL = holder.getView(R.id.tal_item_business_center_picture_container);
                    // Recycled rows still hold the previous merchant's pictures, so the table is
                    // cleared before rebuilding it.
                    pictureTL.removeAllViews();
                    final List<String> pictureList = business.getPictureList();
                    // Three equal columns from the screen width minus paddings and margins; for
                    // example on a 1080 px screen where one dp is 3 px, 1080 − 30 − 60 − 48 − 117
                    // − 30 = 795, giving 265 px per picture.
                    final int itemWidth = (int) (DisplayUtil.getScreenWidth(mActivity) -
                            DisplayUtil.dpToPx(mActivity, 5) * 2 -
                            DisplayUtil.dpToPx(mActivity, 10) * 2 -
                            DisplayUtil.dpToPx(mActivity, 8) * 2 -
                            DisplayUtil.dpToPx(mActivity, 39) -
                            DisplayUtil.dpToPx(mActivity, 10)) / 3;

                    TableRow tableRow = null;
                    for (int i = 0; i < pictureList.size(); i++) {
                        // Starts a new TableRow at indexes 0, 3, 6 and so on; five pictures give a
                        // row of three and a row of two.
                        if (i % 3 == 0) {
                            tableRow = new TableRow(mActivity);
                            pictureTL.addView(tableRow);
                        }

                        // Inflated without a parent, so its layout params are supplied by hand
                        // below.
                        View itemView = mInflater.inflate(R.layout.item_picture_video, null);
                        ImageView iconIV = (ImageView) itemView.findViewById(R.id.iv_item_picture_video_icon);

                        // Square cells of the computed width, each with an 8 dp top and right
                        // margin.
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemWidth, itemWidth);
                        if ((i + 1) % 3 == 0) {
                            layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                        } else {
                            layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                        }
                        itemView.setLayoutParams(layoutParams);

                        RoundedImageView pictureRIV = (RoundedImageView) itemView.findViewById(R.id.riv_item_picture_video);
                        pictureRIV.setCornerRadius(0);
                        Glide.with(mActivity)
                                .load(pictureList.get(i))
                                .into(pictureRIV);
                        // Any URL containing "mp4" is treated as a video and gets the play icon
                        // overlay.
                        if (pictureList.get(i).contains("mp4")) {
                            iconIV.setVisibility(View.VISIBLE);
                        } else {
                            iconIV.setVisibility(View.GONE);
                        }

                        // Final copy of the loop index so the click listener sees this cell's
                        // position.
                        final int picturePosition = i;
                        pictureRIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (pictureList.get(picturePosition).contains("mp4")) {
                                    VideoPreviewActivity.open(mActivity, pictureList.get(picturePosition), false);
                                } else {
                                    // Scans for the last index whose URL equals the tapped one;
                                    // with unique URLs this is just picturePosition.
                                    int position = 0;
                                    for (int i = 0; i < pictureList.size(); i++) {
                                        if (pictureList.get(picturePosition).equals(pictureList.get(i))) {
                                            position = i;
                                        }
                                    }
                                    // The cast holds for lists built in search, which creates each
                                    // picture list as an ArrayList.
                                    ZoomActivity.open(mActivity, (ArrayList<String>) pictureList, position);
                                }
                            }
                        });

                        // tableRow is never null here because index 0 always creates the first
                        // row.
                        tableRow.addView(itemView);
                        itemView.setLayoutParams(layoutParams);
                    }

                    // 0 hides the e-album unread dot and 1 shows it; any other value leaves the
                    // recycled view's visibility unchanged.
                    switch (business.getEAlbumRead()) {
                        case 0:  //已读
                            holder.setVisible(R.id.iv_item_business_center_ealbum_unread, false);
                            break;
                        case 1:  //未读
                            holder.setVisible(R.id.iv_item_business_center_ealbum_unread, true);
                            break;
                        default:
                            break;
                    }

                    // Same rule for the info-platform unread dot.
                    switch (business.getInfoPlatRead()) {
                        case 0:  //已读
                            holder.setVisible(R.id.iv_item_business_center_info_platform_unread, false);
                            break;
                        case 1:  //未读
                            holder.setVisible(R.id.iv_item_business_center_info_platform_unread, true);
                            break;
                        default:
                            break;
                    }

                    // The description text opens the shop introduction, while the separate shop,
                    // VR, e-album and info-platform areas each open their own screen for this
                    // merchant id.
                    holder.setOnClickListener(R.id.tv_item_business_center_describe, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShopDetailActivity.open(mActivity, business.getId(), ShopDetailActivity.TYPE_SHOP_INTRODUCE);
                        }
                    });
                    holder.setOnClickListener(R.id.ll_item_business_center_shop, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShopHomepageActivity.open(mActivity, business.getId());
                        }
                    });
                    holder.setOnClickListener(R.id.ll_item_business_center_vr, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VRListActivity.open(mActivity, business.getId());
                        }
                    });
                    holder.setOnClickListener(R.id.ll_item_business_center_ealbum, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EAlbumActivity1.open(mActivity, business.getId());
                        }
                    });
                    holder.setOnClickListener(R.id.ll_item_business_center_info_platform, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InfoPlatformActivity.open(mActivity, business.getId());
                        }
                    });
                    // Opens a one-to-one chat session with the merchant, using the merchant id as
                    // the session target.
                    messageIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CP2PMessageActivity.start(mActivity, business.getId(), new DefaultP2PSessionCustomization(), null);
                        }
                    });
                    // Taps outside the more specific targets above fall through to the whole card
                    // and open the merchant homepage.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BusinessHomepageActivity.open(mActivity, business.getId());
                        }
                    });
                }
            };
            // Layout manager and adapter are attached only once, together with the adapter's
            // creation.
            mBusinessRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mBusinessRV.setAdapter(mBusinessAdapter);
        } else {
            mBusinessAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Supplies the layout inflated for this fragment, which must contain the recycler and
     * empty-state views looked up in initView.
     */
    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_search_business;
    }
}
