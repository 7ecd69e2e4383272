/*
 * Edits the current user's shop introduction text and its promotion media: up to three pictures,
 * plus any videos the server already lists. getData loads the saved shop detail and fills the
 * shared lists, and showPictureRecycleView shows them in a three-column grid whose last cell opens
 * the PictureSelector gallery. onActivityResult adds the picked local files to both the grid list
 * and the pending-upload list. On save, onClick validates the input, then syncGetAllPic uploads
 * the pending pictures one by one on a worker thread before updateShopInfo joins every server path
 * into one comma-separated string and posts it. A successful post closes the screen.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.TypeBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.VideoPreviewActivity;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ZoomActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PublishShopInfoActivity extends BaseActivity {

    private final static String TAG = "PublishShopInfoActivity";
    /**
     * Used twice: the save button needs at least this many grid items, and the add cell lets the
     * user pick at most this many minus the items already shown.
     */
    private final static int MAX_PICTURE_NUM = 3;
    /**
     * Column count of the grid layout manager, also used by the margin rule that leaves the last
     * cell of each row without a right margin.
     */
    private final static int COLUMN_PICTURE_NUM = 3;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private EditText mInfoET;
    private RecyclerView mPictureRV;
    /**
     * Picture URLs exactly as the shop detail returned them; cleared and refilled on each
     * successful load.
     */
    private List<String> mOriginPictureList = new ArrayList<>();
    /**
     * Grid data: server pictures and videos in server order, then local picks, always ending with
     * an empty string. That empty string is the add cell, so the real item count is size() - 1.
     */
    private List<String> mPictureList = new ArrayList<>();
    private RecyclerCommonAdapter<String> mPictureAdapter;
    /**
     * Server-side picture paths that become promotionPic on save: loaded ones minus deleted ones,
     * plus the paths returned by uploads.
     */
    private List<String> mUploadPictureList = new ArrayList<>();
    /**
     * Local picks not yet uploaded, each holding its file path and file name; syncGetAllPic
     * uploads every entry on each save attempt.
     */
    private List<TypeBean> mPicturePathList = new ArrayList<>();
    /**
     * Server paths added to mUploadPictureList by the latest upload run.
     */
    private List<String> mNewUploadPathList = new ArrayList<>();
    private int mPictureWidth;
    private int mPictureHeight;
    /**
     * Recomputed on every tap of the add cell from the current grid size, so the initial value is
     * overwritten before use.
     */
    private int mCanSelectPicNum = 3;
    /**
     * Built by updateShopInfo on a worker thread and read in its UI-thread runnable as the
     * promotionPic parameter.
     */
    private String mPictureGetPath = "";

    //视频相关
    private List<String> mVideoUrlList = new ArrayList<>();


    @Override
    protected int getContentViewId() {
        return R.layout.activity_publish_shop_info;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.business_introduce));
        mOperateTV = byId(R.id.tv_layout_top_bar_operate_bg);
        mOperateTV.setText(getString(R.string.save));
        mOperateTV.setVisibility(View.VISIBLE);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
        mOperateTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_blue_corner_5));
        mInfoET = byId(R.id.et_activity_publish_info);
        mPictureRV = byId(R.id.rv_activity_publish_info_picture);
    }

    @Override
    public void initData() {
        // Cell side = (screen width - 2 × 10dp - 2 × 25dp) / 3, e.g. 1080px at density 3 gives
        // (1080 - 60 - 150) / 3 = 290px; cells are square.
        mPictureWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10) * 2 -
                DisplayUtil.dpToPx(mActivity, 25) * 2) / 3);
        mPictureHeight = mPictureWidth;
        // Loads the saved introduction and media; the grid is first built in this request's
        // success callback.
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_top_bar_operate_bg:
                // Trimmed so that text made only of spaces counts as empty and is rejected.
                final String infoStr = mInfoET.getText().toString().trim();
                if (TextUtils.isEmpty(infoStr)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_shop_detail));
                    return;
                }
                // size() - 1 leaves out the add cell, and videos count as items, so saving needs
                // at least three items: [a, b, ""] gives 2 < 3 and is refused.
                if (mPictureList.size() - 1 < MAX_PICTURE_NUM) {
                    ToastUtil.showShort(mActivity, getString(R.string.choose_three_pic));
                    return;
                }
                CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                // Paths uploaded by an earlier save attempt are dropped first, because
                // syncGetAllPic uploads every pending pick again and would otherwise add each path
                // twice.
                mUploadPictureList.removeAll(mNewUploadPathList);
                mNewUploadPathList.clear();

                // With no local picks, the current server paths can be posted straight away;
                // otherwise the uploads must finish first so their paths join the list.
                if (mPicturePathList.size() > 0) {
                    syncGetAllPic(infoStr);
                } else {
                    updateShopInfo(infoStr);
                }
                break;
        }
    }

    /**
     * Requests the shop detail with userId and shopId both set to the account id. On code 0 it
     * rebuilds the text box and the media lists from data.shopInfo; any other code shows the
     * server's info message.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("shopId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .shopDetail(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // Clearing before refilling means a repeated load replaces the
                                // lists instead of appending duplicates.
                                mOriginPictureList.clear();
                                mPictureList.clear();
                                mUploadPictureList.clear();
                                mVideoUrlList.clear();
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject shopInfo = data.getJSONObject("shopInfo");
                                mInfoET.setText(shopInfo.getString("introduction"));
                                String promotionPic = shopInfo.getString("promotionPic");
                                if (!TextUtils.isEmpty(promotionPic)) {
                                    // promotionPic is one comma-separated string; an empty value
                                    // leaves only the add cell in the grid.
                                    String[] picUrls = promotionPic.split(",");
                                    for (int i = 0; i < picUrls.length; i++) {
                                        // A plain substring test: any URL containing "mp4" is
                                        // treated as a video and kept out of the upload list, but
                                        // it still gets a grid cell.
                                        if (!picUrls[i].contains("mp4")) {
                                            mOriginPictureList.add(picUrls[i]);
                                            mUploadPictureList.add(picUrls[i]);
                                            mPictureList.add(picUrls[i]);
                                        } else {
                                            mVideoUrlList.add(picUrls[i]);
                                            mPictureList.add(picUrls[i]);
                                        }
                                    }
                                }
                                // Appending the empty string last creates the add cell that the
                                // adapter and the size checks depend on.
                                mPictureList.add("");
                                showPictureRecycleView();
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
                    public void onError(Throwable t) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, t.getMessage());
                        // Tells the user whether the failure was a lost connection or a
                        // server-side error.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Joins the final media list on a worker thread, then sends the modify request from the UI
     * thread; the progress dialog opened by onClick or syncGetAllPic is hidden in both callbacks.
     */
    private void updateShopInfo(final String content) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                LogUtil.e(TAG, mUploadPictureList.size() + "===========mUploadPictureList===========");
                // Reset because the field outlives each call; a second save would otherwise extend
                // the previous string.
                mPictureGetPath = "";
                // Only the last picture gets no trailing comma, e.g. [a, b] becomes "a,b".
                for (int i = 0; i < mUploadPictureList.size(); i++) {
                    if (i == mUploadPictureList.size() - 1) {
                        mPictureGetPath = mPictureGetPath + mUploadPictureList.get(i);
                    } else {
                        mPictureGetPath = mPictureGetPath + mUploadPictureList.get(i) + ",";
                    }
                }
                // Videos follow the pictures: with pictures "a,b" and videos [v], each video is
                // prefixed with a comma, giving "a,b,v". With no pictures, the videos are joined
                // on their own, e.g. "v1,v2".
                if (!TextUtils.isEmpty(mPictureGetPath)) {
                    for (int i = 0; i < mVideoUrlList.size(); i++) {
                        mPictureGetPath = mPictureGetPath + "," + mVideoUrlList.get(i);
                    }
                } else {
                    for (int i = 0; i < mVideoUrlList.size(); i++) {
                        if (i == mVideoUrlList.size() - 1) {
                            mPictureGetPath = mPictureGetPath + mVideoUrlList.get(i);
                        } else {
                            mPictureGetPath = mPictureGetPath + mVideoUrlList.get(i) + ",";
                        }
                    }
                }
                // The Retrofit enqueue and the toasts in its callbacks run from the UI thread
                // through this runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        params.put("shopId", AccountManager.sUserBean.getId());
                        params.put("introduction", content);
                        params.put("promotionPic", mPictureGetPath);
                        LogUtil.e(TAG, params.toString());
                        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                                .modifyShopInfo(RequestManager.encryptParams(params))
                                .enqueue(new RetrofitCallBack() {
                                    @Override
                                    public void onSuccess(String response) {
                                        CustomDialogUtil.hideProgress();
                                        LogUtil.e(TAG, response);
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            String info = jsonObject.getString("info");
                                            int code = jsonObject.getInt("code");
                                            // The server's info message is shown on success and on
                                            // failure alike; only code 0 closes the screen.
                                            ToastUtil.showShort(mActivity, info);
                                            if (code == 0) {
                                                finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            LogUtil.e(TAG, e.getMessage());
                                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        CustomDialogUtil.hideProgress();
                                        LogUtil.e(TAG, t.getMessage());
                                        if (!NetworkUtil.isConnected()) {
                                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                                        } else {
                                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                                        }
                                    }
                                });
                    }
                });
            }
        }.start();
    }

    /**
     * Uploads each pending pick one at a time with blocking execute() calls, which is why it runs
     * on its own thread. Returned paths go into mUploadPictureList and mNewUploadPathList, and
     * updateShopInfo then runs on the UI thread. A failed upload is logged or toasted, and the
     * loop moves on to the next pick.
     */
    private void syncGetAllPic(final String infoStr) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < mPicturePathList.size(); i++) {
                    // Entries with an empty path are skipped, so they add no server path.
                    if (!TextUtils.isEmpty(mPicturePathList.get(i).getPath())) {
                        Map<String, String> map = new HashMap<>();
                        map.put("userId", AccountManager.sUserBean.getId());
                        map.put("flag", "1");
                        map.put("imgName", mPicturePathList.get(i).getName());
                        LogUtil.e(TAG, map.toString());
                        // The image is decoded sampled against 400×400 and sent as a base64 string
                        // rather than as the original file bytes.
                        Bitmap bitmap = ImageUtil.decodeSampledBitmapByPath(mPicturePathList.get(i).getPath(), 400, 400);
                        String bitmapBase64String = ImageUtil.bitmapToBase64String(bitmap);
                        map.put("imgBase64", bitmapBase64String);
                        LogUtil.e(TAG, map.toString());
                        try {
                            Response<String> response = RequestManager.mRetrofitManager
                                    .createRequest(RetrofitRequestInterface.class)
                                    .picUpload(RequestManager.encryptParams(map)).execute();
                            LogUtil.e(TAG, response.body() + "," + i);
                            // Only HTTP 200 bodies are parsed; other statuses just log the error
                            // body and skip this pick.
                            if (response.code() == 200) {
                                String body = response.body();
                                JSONObject jsonObject = new JSONObject(body);
                                String info = jsonObject.getString("info");
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String path = data.getString("path");
                                    // Recorded in both lists so that a later save can remove
                                    // exactly these paths before uploading again.
                                    mUploadPictureList.add(path);
                                    mNewUploadPathList.add(path);
                                } else {
                                    ToastUtil.showShort(mActivity, info);
                                }
                            } else {
                                LogUtil.e(TAG, new Throwable(response.errorBody().string()).getMessage());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                CustomDialogUtil.hideProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog was hidden just above, so it is shown again to cover the
                        // modify request that updateShopInfo starts.
                        CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                        updateShopInfo(infoStr);
                    }
                });
            }
        }.start();
    }

    /**
     * The first call creates the adapter over mPictureList and attaches a three-column grid. Later
     * calls only notify it. This works because mPictureList is always mutated in place and never
     * replaced.
     */
    private void showPictureRecycleView() {
        if (mPictureAdapter == null) {
            mPictureAdapter = new RecyclerCommonAdapter<String>(mActivity, R.layout.item_publish_picture, mPictureList) {
                @Override
                protected void convert(ViewHolder holder, final String picture, final int position) {
                    ImageView pictureImage = holder.getView(R.id.iv_publish_picture_image);
                    final ImageView deleteImage = holder.getView(R.id.iv_publish_picture_delete);
                    final ImageView videoIcon = holder.getView(R.id.iv_item_picture_video_icon);
                    // Hidden by default; only real media cells below make the delete button
                    // visible again.
                    deleteImage.setVisibility(View.GONE);

                    FrameLayout frameLayout = holder.getView(R.id.fl_item_publish_picture);
                    FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The first two cells of a row get a 10dp right margin besides the 10dp top
                    // margin, the third, last of its row, only the top margin.
                    if ((position + 1) % COLUMN_PICTURE_NUM != 0) {
                        layoutParam.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                    } else {
                        layoutParam.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 10), 0, 0);
                    }
                    frameLayout.setLayoutParams(layoutParam);
                    // The image's existing layout params are reused and only resized to the
                    // computed square side.
                    FrameLayout.LayoutParams pictureLayoutParam = (FrameLayout.LayoutParams) pictureImage.getLayoutParams();
                    pictureLayoutParam.width = mPictureWidth;
                    pictureLayoutParam.height = mPictureHeight;
                    pictureImage.setLayoutParams(pictureLayoutParam);

                    // The last position is the empty-string add cell, so it shows the add icon
                    // instead of loading the empty path.
                    if (position == mPictureList.size() - 1) {
                        Glide.with(mActivity).load(R.drawable.add_pic).into(pictureImage);
                        videoIcon.setVisibility(View.GONE);
                        deleteImage.setVisibility(View.GONE);
                        pictureImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The limit left to pick is 3 minus the real item count: with [a,
                                // ""], 3 - 2 + 1 = 2 more pictures may be picked; with three items
                                // it is 0 and the toast appears.
                                mCanSelectPicNum = MAX_PICTURE_NUM - mPictureList.size() + 1;
                                if (mCanSelectPicNum > 0) {
                                    PictureSelector.create(mActivity)
                                            .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                            .maxSelectNum(mCanSelectPicNum)// 最大图片选择数量
                                            .minSelectNum(1)// 最小选择数量
                                            .imageSpanCount(3)// 每行显示个数
                                            .selectionMode(PictureConfig.MULTIPLE)
                                            .previewImage(true)// 是否可预览图片
                                            .previewVideo(true)// 是否可预览视频
                                            .enablePreviewAudio(false) // 是否可播放音频
                                            .isCamera(true)// 是否显示拍照按钮
                                            .isZoomAnim(true)// 图片列表点击 缩放效果
                                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                                            .enableCrop(false)// 是否裁剪
                                            .compress(false)
                                            .hideBottomControls(true)// 是否显示uCrop工具栏
                                            .isGif(true)// 是否显示gif图片
                                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                            .circleDimmedLayer(false)// 是否圆形裁剪
                                            .showCropFrame(true)// 是否显示裁剪矩形边框
                                            .showCropGrid(false)// 是否显示裁剪矩形网格
                                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                                            .synOrAsy(true)//同步true或异步false 压缩
                                            .rotateEnabled(true) // 裁剪是否可旋转图片
                                            .scaleEnabled(true)// 裁剪是否可放大缩小图片
                                            .recordVideoSecond(10)// 录制视频秒数
                                            .isDragFrame(true)
                                            .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                                } else {
                                    ToastUtil.showShort(mActivity, getString(R.string.prompt_max_upload_picture_num, MAX_PICTURE_NUM));
                                }
                            }
                        });
                    } else {
                        // Glide loads both server URLs and local file paths from this string; a
                        // video shows whatever frame Glide draws for it.
                        Glide.with(mActivity).load(picture).into(pictureImage);
                        if (picture.contains("mp4")) {
                            deleteImage.setVisibility(View.VISIBLE);
                            videoIcon.setVisibility(View.VISIBLE);
                        } else {
                            deleteImage.setVisibility(View.VISIBLE);
                            videoIcon.setVisibility(View.GONE);
                        }
                        pictureImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The viewer gets every non-video item except the trailing add
                                // cell, so its indices differ from grid positions whenever videos
                                // come first.
                                ArrayList<String> mAllPhotosUrl = new ArrayList<>();
                                for (int i = 0; i < mPictureList.size() - 1; i++) {
                                    if (!mPictureList.get(i).contains("mp4")) {
                                        mAllPhotosUrl.add(mPictureList.get(i));
                                    }
                                }
                                if (picture.contains("mp4")) {
                                    VideoPreviewActivity.open(mActivity, picture, false);
                                } else {
                                    // Looks for the tapped URL in the filtered list; with
                                    // duplicates, the last match wins, and if no match is found, 0
                                    // is used.
                                    int selectPos = 0;
                                    for (int i = 0; i < mAllPhotosUrl.size(); i++) {
                                        if (picture.equals(mAllPhotosUrl.get(i))) {
                                            selectPos = i;
                                        }
                                    }
                                    ZoomActivity.open(mActivity, mAllPhotosUrl, selectPos);
                                }
                            }
                        });
                    }

                    // Deleting a video drops it from the grid and from the saved videos. Deleting
                    // a picture also removes it from the pending local picks and from the server
                    // paths, so neither the upload nor the save includes it. Every deletion goes
                    // through notifyDataSetChanged, so each cell is rebound and the position it
                    // captured stays current.
                    deleteImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (picture.contains("mp4")) {
                                mPictureList.remove(position);
                                mVideoUrlList.remove(picture);
                            } else {
                                for (int i = 0; i < mPicturePathList.size(); i++) {
                                    LogUtil.e(TAG, "删除pathList" + mPictureList.get(position) + "========" + mPicturePathList.get(i).getPath());
                                    if (mPictureList.get(position).equals(mPicturePathList.get(i).getPath())) {
                                        mPicturePathList.remove(i);
                                    }
                                }
                                for (int i = 0; i < mUploadPictureList.size(); i++) {
                                    LogUtil.e(TAG, "删除原始上传List" + mPictureList.get(position) + "========" + mUploadPictureList.get(i));
                                    if (mPictureList.get(position).equals(mUploadPictureList.get(i))) {
                                        mUploadPictureList.remove(i);
                                    }
                                }
                                // The grid entry is removed last, because the two loops above
                                // compare against mPictureList.get(position).
                                mPictureList.remove(position);
                            }
                            mPictureAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            // The grid uses the same column count as the margin rule above, so the cells without
            // right margins line up with row ends.
            mPictureRV.setLayoutManager(new GridLayoutManager(mActivity, COLUMN_PICTURE_NUM));
            mPictureRV.setAdapter(mPictureAdapter);
        } else {
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
                List<TypeBean> onePathList = new ArrayList<>();
                List<String> pathList = new ArrayList<>();
                for (LocalMedia localMedia : localMedias) {
                    LogUtil.e(TAG, "压缩---->" + localMedia.getCompressPath());
                    LogUtil.e(TAG, "原图---->" + localMedia.getPath());
                    LogUtil.e(TAG, "裁剪---->" + localMedia.getCutPath());
                    pathList.add(localMedia.getPath());
                    TypeBean typeBean = new TypeBean();
                    typeBean.setPath(localMedia.getPath());
                    // The file name taken from the local path is sent as imgName when the picture
                    // is uploaded.
                    typeBean.setName(new File(localMedia.getPath()).getName());
                    onePathList.add(typeBean);
                }
                // 新选图片插在末尾的添加按钮之前
                for (int i = 0; i < pathList.size(); i++) {
                    mPictureList.add(mPictureList.size() - 1, pathList.get(i));
                }
                for (int i = 0; i < onePathList.size(); i++) {
                    // Queued for upload on the next save; each one is only sent to the server when
                    // syncGetAllPic runs.
                    mPicturePathList.add(onePathList.get(i));
                }
                showPictureRecycleView();
                break;
        }
    }

}
