/*
 * Loads one shop's details from the server and lets the user collect it or stop collecting it.
 * initData reads the shop id and the optional type extra and calls getData. getData's callback
 * does four things: it fills the header, builds mBean for the QR screen, splits the
 * comma-separated promotionPic string into mPictureList and mVideoUrlList, and then calls
 * showPictureData to lay the items out in rows of three. collect and cancelCollect send the same
 * parameters to different endpoints. Only a code 0 reply changes mAlreadyCollect and mCollectNum
 * locally, restyles the icon and posts three EventBus events.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateShopEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.VideoPreviewActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ZoomActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户详情
 */
public class ShopDetailActivity extends BaseActivity {
    /**
     * Values for the "type" intent extra. The one-argument open never sets the extra, so initData
     * falls back to TYPE_SHOP_DETAIl.
     */
    public static final int TYPE_SHOP_DETAIl = 0;   //商户详情
    public static final int TYPE_SHOP_INTRODUCE = 1;   //商户介绍

    private final static String TAG = "ShopDetailActivity";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private LinearLayout mBasicInfoLL;
    private RoundedImageView mAvatarRIV;
    private TextView mNameTV;
    private TextView mCollectNumTV;
    private TextView mLevelTV;
    private ImageView mCollectIV;
    private LinearLayout mQRCodeLL;
    private TextView mIntroduceTV;
    private TableLayout mPictureContainerTAL;   //图片容器

    /**
     * Sent as "shopId" when loading and as "mainId" when collecting or cancelling.
     */
    private String mShopId;
    /**
     * 0 means not collected and 1 means collected. onClick and setCollectStyle act only on these
     * two values, and any other value makes the icon click do nothing.
     */
    private int mAlreadyCollect;
    /**
     * Seeded from collectNo and then changed by one on each successful collect or cancel, with no
     * reload from the server.
     */
    private int mCollectNum;
    private String mCodeUrl;
    private String mShopName;

    /**
     * Holds every promotion URL in server order, videos included, so a video keeps its place in
     * the grid. mVideoUrlList holds only the URLs containing "mp4".
     */
    private List<String> mPictureList = new ArrayList<>();
    private List<String> mVideoUrlList = new ArrayList<>();
    /**
     * Sets where rows break and which item loses its right margin. The item width in
     * showPictureData divides by a literal 3, so changing this value alone does not resize the
     * items.
     */
    private int COLUMN_NUM = 3;     //图片容器列数

    /**
     * Stays null until getData gets a code 0 reply, and the QR click checks for that before
     * opening ShopQRCodeActivity.
     */
    private BusinessBean mBean = null;

    private int mType = TYPE_SHOP_DETAIl;

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mBasicInfoLL = (LinearLayout) byId(R.id.ll_activity_shop_detail_basic_info);
        mAvatarRIV = (RoundedImageView) byId(R.id.riv_activity_shop_detail_avatar);
        mNameTV = (TextView) byId(R.id.tv_activity_shop_detail_name);
        mCollectNumTV = (TextView) byId(R.id.tv_activity_shop_detail_collect_num);
        mLevelTV = (TextView) byId(R.id.tv_layout_level_level);
        mCollectIV = (ImageView) byId(R.id.iv_activity_shop_detail_collect);
        mQRCodeLL = (LinearLayout) byId(R.id.ll_activity_shop_detail_qrcode);
        mIntroduceTV = (TextView) byId(R.id.tv_activity_shop_detail_introduce);
        mPictureContainerTAL = (TableLayout) byId(R.id.tal_activity_shop_detail_picture_container);
    }

    @Override
    public void initData() {
        mShopId = getIntent().getStringExtra("shop_id");
        // An intent without the extra gets TYPE_SHOP_DETAIl. A value that matches neither case
        // leaves the title unset.
        mType = getIntent().getIntExtra("type", TYPE_SHOP_DETAIl);

        //判断从哪个页面跳转过来
        switch (mType) {
            case TYPE_SHOP_DETAIl:      //商户详情
                mTitleTV.setText(getString(R.string.shop_detail));
                break;

            case TYPE_SHOP_INTRODUCE:   //商户介绍
                // The introduce mode hides the basic-info block, but getData still fills the views
                // inside it.
                mBasicInfoLL.setVisibility(View.GONE);
                mTitleTV.setText(getString(R.string.business_introduce));
                break;
        }

        // The request is asynchronous, so every view below the title is filled only inside the
        // callback.
        getData();
    }

    @Override
    public void initEvent() {
        // All three views share this activity's onClick, which tells them apart by view id.
        mBackLL.setOnClickListener(this);
        mQRCodeLL.setOnClickListener(this);
        mCollectIV.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:   //返回
                finish();
                break;

            case R.id.ll_activity_shop_detail_qrcode:   //二维码
                // mBean is null before the detail reply arrives and after a failed load, so the
                // user gets a prompt instead of the QR screen.
                if (mBean != null)
                    ShopQRCodeActivity.open(mActivity, mBean);
                else
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_no_shop_info));
                break;

            case R.id.iv_activity_shop_detail_collect:  //收藏
                // The flag changes only when the server replies with code 0. Until then, another
                // tap sends the same request again.
                switch (mAlreadyCollect) {
                    case 0:
                        collect();
                        break;

                    case 1:
                        cancelCollect();
                        break;
                }
                break;
        }

    }

    /**
     * 请求数据
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        // Requires AccountManager.sUserBean to be set before this screen loads.
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("shopId", mShopId);

        LogUtil.e(TAG, map.toString());

        // The parameters are passed through encryptParams, and the reply comes back as a raw
        // string in onSuccess or as a Throwable in onError.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .shopDetail(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // Code 0 is the only success case. Any other code shows the server's
                            // info text and leaves every view and field unchanged.
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject shopInfo = data.getJSONObject("shopInfo");
                                mBean = new BusinessBean();
                                //头像
                                Glide.with(mActivity)
                                        .load(shopInfo.getString("headPic"))
                                        .into(mAvatarRIV);
                                mNameTV.setText(shopInfo.getString("name"));  //名字
                                mLevelTV.setText(shopInfo.getString("typeLevel"));   //级别
                                // collectNo is read as text for display and as an int for the
                                // counter. If it is not numeric, getInt throws, and the catch
                                // shows the data-exception toast after the views above are already
                                // filled.
                                mCollectNumTV.setText(getString(R.string.format_collect_num, shopInfo.getString("collectNo"))); //收藏数量
                                mCollectNum = shopInfo.getInt("collectNo");
                                mIntroduceTV.setText(shopInfo.getString("introduction"));   //商户简介
                                // ifCollected is stored before setCollectStyle runs below, so the
                                // icon matches the server state.
                                mAlreadyCollect = shopInfo.getInt("ifCollected");
                                mCodeUrl = shopInfo.getString("ewm");
                                mShopName = shopInfo.getString("name");
                                // mBean carries only the id, name and QR URL, which is what
                                // ShopQRCodeActivity reads.
                                mBean.setId(shopInfo.getString("id"));
                                mBean.setShopName(shopInfo.getString("name"));
                                mBean.setQRCode(shopInfo.getString("ewm"));

                                setCollectStyle();

                                String promotionPic = shopInfo.getString("promotionPic");
                                // An empty promotionPic string adds nothing, and the grid stays
                                // empty.
                                if (!TextUtils.isEmpty(promotionPic)) {
                                    // For example, "a.jpg,b.mp4,c.jpg" gives mPictureList [a.jpg,
                                    // b.mp4, c.jpg] and mVideoUrlList [b.mp4].
                                    String[] picUrls = promotionPic.split(",");
                                    for (int i = 0; i < picUrls.length; i++) {
                                        // The test matches "mp4" anywhere in the URL, not only at
                                        // the end.
                                        if (!picUrls[i].contains("mp4"))
                                            mPictureList.add(picUrls[i]);
                                        else {
                                            mVideoUrlList.add(picUrls[i]);
                                            mPictureList.add(picUrls[i]);
                                        }
                                    }
                                }

                                // Runs only after both lists are filled from this reply.
                                showPictureData();

                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            // Any missing key or wrong type jumps here. Fields and views set
                            // before the failing key keep their new values.
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));

                        }

                    }

                    @Override
                    public void onError(Throwable ex) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, ex.getMessage());
                        // The connectivity check decides which toast to show: no network or a
                        // server error.
                        if (!NetworkUtil.isConnected())
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        else
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                    }
                });
    }

    /**
     * 收藏
     */
    private void collect() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("mainId", mShopId);
        // cancelCollect sends this same map; only the endpoint differs.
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
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // getString throws if "data" is missing, so the flag and the count
                                // below would then stay unchanged.
                                String data = jsonObject.getString("data");
                                mAlreadyCollect = 1;
                                // For example, a count of 12 becomes 13, and the label is rebuilt
                                // from the local number rather than from the server.
                                mCollectNum += 1;
                                mCollectNumTV.setText(getString(R.string.format_collect_num, String.valueOf(mCollectNum))); //收藏数量
                                setCollectStyle();
                                // Tells the user-info, collection and shop screens that the
                                // collection has changed.
                                EventBus.getDefault().post(new UpdateUserInfoEvent());   //更新“我”的用户信息界面
                                EventBus.getDefault().post(new UpdateCollectEvent());    //更新“我”的收藏界面
                                EventBus.getDefault().post(new UpdateShopEvent());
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
                    public void onError(Throwable ex) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, ex.getMessage());
                        if (!NetworkUtil.isConnected())
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        else
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                    }
                });
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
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
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                String data = jsonObject.getString("data");
                                mAlreadyCollect = 0;
                                // For example, 13 goes back to 12. The count is kept locally, as
                                // in collect.
                                mCollectNum -= 1;
                                mCollectNumTV.setText(getString(R.string.format_collect_num, String.valueOf(mCollectNum))); //收藏数量
                                setCollectStyle();
                                EventBus.getDefault().post(new UpdateUserInfoEvent());   //更新“我”的用户信息界面
                                EventBus.getDefault().post(new UpdateCollectEvent());    //更新“我”的收藏界面
                                EventBus.getDefault().post(new UpdateShopEvent());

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
                    public void onError(Throwable ex) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, ex.getMessage());
                        if (!NetworkUtil.isConnected())
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        else
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                    }
                });
    }

    /**
     * 设置收藏样式
     */
    private void setCollectStyle() {
        // Any value other than 0 or 1 leaves the current drawable in place.
        switch (mAlreadyCollect) {
            case 0: //未收藏
                mCollectIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_collect_gray_article));
                break;

            case 1: //已收藏
                mCollectIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_collect_article_orange));
                break;
        }
    }

    private void testData() {
        Glide.with(mActivity).load("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=970020308,4065631646&fm=26&gp=0.jpg")
                .into(mAvatarRIV);  //头像
        mNameTV.setText("生意部有限公司");  //名字
        mLevelTV.setText("1");   //级别
        mCollectNumTV.setText(getString(R.string.format_collect_num, "12.9万")); //收藏数量

        for (int i = 0; i < 3; i++) {
            mPictureList.add("https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=2644538707,98063918&fm=26&gp=0.jpg");
        }

        showPictureData();
    }

    /**
     * 展示相关图片
     */
    private void showPictureData() {
        // The screen width minus two 15dp gaps and two 20dp gaps, divided by 3. The two 20dp gaps
        // match the right margins of the first two columns. For example, a 1080px width with 15dp
        // as 45px and 20dp as 60px gives (1080 - 90 - 120) / 3 = 290px.
        int itemWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2 - DisplayUtil.dpToPx(mActivity, 20) * 2) / 3); //图片、视频宽
        // The image-only list that ZoomActivity receives, so the zoom index counts images only.
        final ArrayList<String> showPictureList = new ArrayList<>();  //不含有视频
        for (int j = 0; j < mPictureList.size(); j++) {
            if (!mPictureList.get(j).contains("mp4")) {
                showPictureList.add(mPictureList.get(j));
            }
        }

        TableRow row = null;    //行

        for (int i = 0; i < mPictureList.size(); i++) {
            // A new row starts at i = 0, 3, 6 and so on. Each row is added to the table before any
            // items are placed in it.
            if (i % COLUMN_NUM == 0) {
                row = new TableRow(mActivity);    //创建行
                mPictureContainerTAL.addView(row);
            }

            // Inflated with no parent, so its size and margins come only from the TableRow params
            // set below.
            View itemView = mInflater.inflate(R.layout.item_picture_video, null);
            TableRow.LayoutParams itemParams = new TableRow.LayoutParams(itemWidth, itemWidth);
            // The last item in each row (i = 2, 5 and so on) gets no right margin, which keeps
            // three items plus two 20dp gaps within the width computed above.
            if ((i + 1) % COLUMN_NUM == 0) {
                itemParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 0), 0);  //设置调整
            } else {
                itemParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 20), 0);  //设置调整
            }

            itemView.setLayoutParams(itemParams);    //设置调整

            RoundedImageView pictureIV = itemView.findViewById(R.id.riv_item_picture_video);
            ImageView videoIV = itemView.findViewById(R.id.iv_item_picture_video_icon);

            // Every URL is loaded into the thumbnail, video URLs included. Only the play icon
            // below tells videos apart.
            Glide.with(mActivity)
                    .load(mPictureList.get(i))
                    .into(pictureIV);

            if (mPictureList.get(i).contains("mp4")) {
                videoIV.setVisibility(View.VISIBLE);
            } else {
                videoIV.setVisibility(View.GONE);
            }

            // A final copy of i, because the click listener needs its own position.
            final int position = i;

            pictureIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A video opens the video preview. An image opens the zoom view at its index
                    // within the image-only list.
                    if (mPictureList.get(position).contains("mp4"))
                        VideoPreviewActivity.open(mActivity, mPictureList.get(position), false);
                    else {
                        //在不含视频的图片列表中查找当前图片的位置
                        int current = 0;
                        // Finds the index by comparing strings. For example, in [a.jpg, v.mp4,
                        // b.jpg], tapping b.jpg at position 2 gives current 1. With duplicate
                        // URLs, the last match wins.
                        for (int j = 0; j < showPictureList.size(); j++) {
                            if (mPictureList.get(position).equals(showPictureList.get(j)))
                                current = j;
                        }
                        ZoomActivity.open(mActivity, showPictureList, current);
                    }
                }
            });

            // row is never null here, because i = 0 always creates the first row.
            row.addView(itemView);
            itemView.setLayoutParams(itemParams);    //设置调整
        }

    }

    public static void open(Activity activity, String id) {
        Intent intent = new Intent(activity, ShopDetailActivity.class);
        intent.putExtra("shop_id", id);
        activity.startActivity(intent);
    }

    /**
     * The type is stored as the "type" extra and decides the title and layout in initData.
     */
    public static void open(Activity activity, String id, int type) {
        Intent intent = new Intent(activity, ShopDetailActivity.class);
        intent.putExtra("shop_id", id);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
