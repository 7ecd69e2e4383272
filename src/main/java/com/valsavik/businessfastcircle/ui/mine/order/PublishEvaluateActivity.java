/*
 * Lets the user write a review for every product in an order, with up to five pictures and one
 * video per product, then publishes all the reviews in one request. initData builds one review row
 * per order product, and the list adapter keeps each row's text and chosen media on that row's
 * review object. Publishing runs as a chain of steps. Video upload credentials are fetched on a
 * worker thread, then the videos are uploaded with the upload client, then the pictures are
 * uploaded one by one on another worker thread, and finally evaluate joins everything into
 * pipe-separated strings and sends them. The steps share the accumulator fields and the two
 * credential lists, and onClick resets these before each run because later steps only append to
 * them.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.bean.OrderBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductEvaluateBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.bean.TypeBean;
import com.valsavik.businessfastcircle.event.UpdateOrderDetailEvent;
import com.valsavik.businessfastcircle.event.UpdateOrderStatusEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.FileUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 发布评论
 *
 */
public class PublishEvaluateActivity extends BaseActivity {
    private static final String TAG = "PublishEvaluateActivity";
    /**
     * Picture limit per review; it decides both whether the add cell is shown and how many items
     * the gallery may return.
     */
    public static final int MAX_PICTURE_NUM = 5;
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private RecyclerView mEvaluateRV;
    private RecyclerCommonAdapter<ProductEvaluateBean> mEvaluateAdapter;
    /**
     * Shop header shown on every review row; testData fills it from the order, so it must run
     * before the adapter binds rows.
     */
    private BusinessBean mBusinessBean;
    /**
     * The review whose add cell was tapped last; onActivityResult writes the picked media into
     * this object, so it must be set before the gallery opens.
     */
    private ProductEvaluateBean mOperateEvaluate;
    /**
     * 订单
     */
    private OrderBean mOrderBean;
    /**
     * 订单来自
     */
    private int mOrderBelong;
    /**
     * 发布评价的商品信息
     */
    private List<ProductEvaluateBean> mEvaluateList = new ArrayList<>();
    /**
     * 这个订单的商品
     */
    private List<ProductBean> mProductList = new ArrayList<>();
    /**
     * 获取服务器返回的图片名及全路径
     */
    private String mPictureBase64 = "";
    /**
     * Pipe-separated image field built by evaluate: pictures within one review are joined by
     * commas, reviews by "|", and a review without pictures contributes "null".
     */
    private String mPictureGetPath ="";
    /**
     * Pipe-separated video ids, one per review in list order; a review without a video contributes
     * the text "null".
     */
    private String mVideoIdStr = "";
    /**
     * Pipe-separated spec ids, one per review in the same order as the contents and images fields,
     * so the server can match the fields by position.
     */
    private String mSizeIds = "";
    private String mContentsStr = "";
    /**
     * Upload credentials, one per review that has a video, in list order; uploadVideo pairs the
     * n-th started file with the n-th entry here.
     */
    private ArrayList<String> mUploadAuthList = new ArrayList<>();
    /**
     * Upload addresses kept in step with mUploadAuthList, so the same index in both lists belongs
     * to the same video.
     */
    private ArrayList<String> mUploadAddressList = new ArrayList<>();
    /**
     * Number of uploads started so far; it indexes the credential lists in onUploadStarted and is
     * compared with their size to tell when the picture step may start.
     */
    private int mCount = 0;

    /**
     * 初始化视图控件
     */
    @Override
    public void initView() {
        // Views come from the shared top bar layout plus this screen's list; the right-hand
        // operate text acts as the publish button.
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.evaluate));
        mOperateTV = byId(R.id.tv_layout_top_bar_operate);
        mOperateTV.setText(getString(R.string.publish));
        mOperateTV.setVisibility(View.VISIBLE);
        mEvaluateRV = byId(R.id.rv_activity_publish_evaluate);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // The order must arrive as a Parcelable under "order_bean", as open passes it; testData
        // reads it at once, so a missing extra fails before any row is shown.
        mOrderBean = getIntent().getParcelableExtra("order_bean");
        mOrderBelong = getIntent().getIntExtra("order_belong", 0);
        // The review rows have to exist before the adapter is created, because the adapter is
        // built on the same mEvaluateList instance and later only sees changes through
        // notifyDataSetChanged.
        testData();
        showEvaluateRecycleView();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_publish_evaluate;
    }

    /**
     * 初始化事件监听器
     */
    @Override
    public void initEvent() {
        // The activity itself handles clicks, and onClick tells the two views apart by id.
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    /**
     * 处理点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                //返回按钮
                finish();
                break;
            case R.id.tv_layout_top_bar_operate:
                // f records whether any review has a video, which picks whether the chain starts
                // at the video step or goes straight to the picture step.
                boolean flag , f = false;
                for (int i = 0; i < mEvaluateList.size(); i++) {
                    if (!TextUtils.isEmpty(mEvaluateList.get(i).getVideoUrl())){
                        f = true;
                    }
                }
                // Publishing needs text on every review: one empty review blocks the whole publish
                // and only shows a prompt.
                flag = true;
                for (ProductEvaluateBean bean : mEvaluateList) {
                    if (TextUtils.isEmpty(bean.getTextContent())) {
                        flag = false;
                    }
                }
                if (!flag) {
                    ToastUtil.showShort(mActivity, R.string.input_evaluate_content);
                } else  {
                    // Reset before each attempt, because evaluate appends to these strings and the
                    // credential lists only grow; without this, a second tap after a failure would
                    // send ids joined twice, such as "11|1211|12".
                    mSizeIds = "";
                    mContentsStr = "";
                    mVideoIdStr = "";
                    mPictureGetPath = "";
                    mUploadAuthList.clear();
                    mUploadAddressList.clear();
                    mCount = 0;
                    // Server picture paths and video ids left over from an earlier attempt are
                    // dropped, so that only results from this run are sent.
                    for (ProductEvaluateBean bean : mEvaluateList) {
                        bean.getPictureList().clear();
                        bean.setVideoId(null);
                    }
                    // Both branches show the progress dialog. With a video, the picture step
                    // starts only after the last video upload succeeds.
                    if (f){
                        //先获取视频授权
                        DialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                        syncGetAllVideo();
                    }else {
                        //获取图片的server路径
                        DialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                        syncGetAllPic();
                    }

                }
                break;
            default:
                break;
        }
    }


    public void uploadVideo(){
        // A new upload client is made on each publish, and the callback below reads the credential
        // lists that syncGetAllVideo filled just before.
        final VODUploadClient uploader = new VODUploadClientImpl(mApp);
        uploader.init(new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
                super.onUploadSucceed(uploadFileInfo);
                LogUtil.e(TAG,"onUploadSucceed："+uploadFileInfo.getFilePath());
                // Example with two videos: the first start sets mCount to 1, so the first success
                // does nothing; the second start sets it to 2, so the next success equals the list
                // size and starts the picture upload.
                if (mCount == mUploadAuthList.size()) {
                    syncGetAllPic();
                }
            }

            @Override
            public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
                super.onUploadFailed(uploadFileInfo, code, message);
                LogUtil.e(TAG,"onUploadFailed："+code+","+message);
                // A failure only shows a message; the chain stops there and the picture step and
                // publish request are not started.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(mActivity, getString(R.string.server_error));
                    }
                });
            }

            @Override
            public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
                super.onUploadProgress(uploadFileInfo, uploadedSize, totalSize);
                LogUtil.e(TAG,"onUploadProgress："+uploadedSize);
            }

            @Override
            public void onUploadTokenExpired() {
                super.onUploadTokenExpired();
                LogUtil.e(TAG,"onUploadTokenExpired：");
            }

            @Override
            public void onUploadRetry(String code, String message) {
                super.onUploadRetry(code, message);
                LogUtil.e(TAG,"onUploadRetry：");
            }

            @Override
            public void onUploadRetryResume() {
                super.onUploadRetryResume();
                LogUtil.e(TAG,"onUploadRetryResume：");
            }

            @Override
            public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                super.onUploadStarted(uploadFileInfo);
                LogUtil.e(TAG,"onUploadStarted：");
                // Gives the file that has just started the credential at the current count. This
                // works only while files start in the same order they were added, which is the
                // order syncGetAllVideo fetched the credentials in.
                uploader.setUploadAuthAndAddress(uploadFileInfo,mUploadAuthList.get(mCount), mUploadAddressList.get(mCount));
                mCount++;
            }
        });

        //用uploader.addFile添加视频
        for (int i = 0; i < mEvaluateList.size(); i++) {
            // Goes through the reviews in the same order and with the same empty-URL test as
            // syncGetAllVideo, so the added files line up with the credential lists.
            if (!TextUtils.isEmpty(mEvaluateList.get(i).getVideoUrl())) {
                VodInfo vodInfo = new VodInfo();
                vodInfo.setTitle(mEvaluateList.get(i).getVideoUrl());//文件名
                vodInfo.setDesc("描述.1");//描述
                vodInfo.setCateId(1000061789);//分类ID
                vodInfo.setIsProcess(true);//是否开启转码
                List<String> tags = new ArrayList<String>();
                tags.add("标签1");
                vodInfo.setTags(tags);//视频标签组
                vodInfo.setIsShowWaterMark(false);//是否显示水印
                vodInfo.setPriority(7);//视频优先级

                // The local file path is used both as the title and as the file to upload.
                uploader.addFile(mEvaluateList.get(i).getVideoUrl(), vodInfo);
            }
        }
        //开始上传
        uploader.start();
    }


    /**
     * 多线程同步获取所有视频的上传凭证
     */
    private void syncGetAllVideo() {
        // Network calls run with execute on this worker thread, one at a time, so the credentials
        // are added to the lists in review order.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int videoNum = 0;
                //遍历每条评价信息
                for (int k = 0; k < mEvaluateList.size(); k++) {
                    if (TextUtils.isEmpty(mEvaluateList.get(k).getVideoUrl())){
                        // Reviews without a video get the text "null", which evaluate then writes
                        // into that review's slot in the videoIds field.
                        mEvaluateList.get(k).setVideoId("null");
                    }else if (!TextUtils.isEmpty(mEvaluateList.get(k).getVideoUrl())) {
                        videoNum++;
                        File file = new File(mEvaluateList.get(k).getVideoUrl());
                        Map<String, String> params = new HashMap<>();
                        // Only the file name goes to the server; type "2" is sent with every
                        // credential request.
                        params.put("title", file.getName());
                        params.put("fileName", file.getName());
                        params.put("type", "2");
                        LogUtil.e(TAG, params.toString());
                        try {
                            // The parameters pass through RequestManager.encryptParams before the
                            // request is built, as with every request in this screen.
                            Response<String> objectResponse = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getVideoUploadAuth(
                                    RequestManager.encryptParams(params)).execute();
                            LogUtil.e(TAG, objectResponse.code() + "," + k);
                            if (objectResponse.code() == 200) {
                                String body = objectResponse.body();
                                JSONObject jsonObject = new JSONObject(body);
                                final String info = jsonObject.getString("info");
                                int status = jsonObject.getInt("code");
                                // A response counts as a success only when the HTTP code is 200
                                // and the JSON code is 0. Anything else leaves this video without
                                // credentials, which the size check below catches.
                                if (status == 0) {
                                    //获取视频上传的凭证、地址
                                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                    String uploadAddress = jsonObjectData.getString("uploadAddress");
                                    String uploadAuth = jsonObjectData.getString("uploadAuth");
                                    String videoId = jsonObjectData.getString("videoId");
                                    mUploadAddressList.add(uploadAddress);
                                    mUploadAuthList.add(uploadAuth);
                                    // The server video id is stored on the review, so evaluate can
                                    // send it in the same position as the review's text.
                                    mEvaluateList.get(k).setVideoId(videoId);
                                } else {
                                    //服务器返回错误信息
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mActivity, info);
                                        }
                                    });
                                }
                            } else {
                                //请求错误，打印报错信息
                                LogUtil.e(TAG, new Throwable(objectResponse.errorBody().string()).getMessage());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The dialog is hidden whether or not all requests worked; on success the video
                // upload then runs without it.
                DialogUtil.hideProgress();
                // Compares the credentials received with the videos found. Example: three videos
                // but two answers gives 2 != 3, so a message is shown and nothing is uploaded.
                if (mUploadAuthList.size() != videoNum) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    });
                    return;
                }

                // uploadVideo is started on the UI thread, which is where the upload client is
                // created and its callback set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadVideo();
                    }
                });
            }
        }.start();
    }

    /**
     * 多线程同步获取所有图片的服务器路径
     */
    private void syncGetAllPic() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // One flag for all pictures: any failed picture stops the publish step, while the
                // pictures that did upload stay in the reviews' picture lists until the next
                // onClick clears them.
                boolean allUploaded = true;
                //遍历每条评价信息
                for (int k = 0; k < mEvaluateList.size(); k++) {
                    //遍历第k条评价的图片列表
                    for (int i = 0; i < mEvaluateList.get(k).getPictureNameList().size(); i++) {
                        // Empty paths are skipped, so only real picture entries are uploaded.
                        if (!TextUtils.isEmpty(mEvaluateList.get(k).getPictureNameList().get(i).getPath())) {
                            Map<String, String> params = new HashMap<>();
                            params.put("userId", AccountManager.sUserBean.getId());
                            params.put("flag", "0");
                            params.put("imgName", mEvaluateList.get(k).getPictureNameList().get(i).getName());
                            LogUtil.e(TAG, params.toString());
                            // Each picture is decoded with a sampled size of 400 by 400, then
                            // Base64 encoded and sent in the request body, so large originals are
                            // never sent as they are.
                            params.put("imgBase64", ImageUtil.bitmapToBase64String(
                                    ImageUtil.decodeSampledBitmapByPath(
                                            mEvaluateList.get(k).getPictureNameList().get(i).getPath(), 400, 400)));
                            LogUtil.e(TAG, params.toString());
                            try {
                                Response<String> objectResponse = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).picUpload(
                                        RequestManager.encryptParams(params)).execute();
                                LogUtil.e(TAG, objectResponse.body() + "," + k);
                                if (objectResponse.code() == 200) {
                                    String body = objectResponse.body();
                                    JSONObject jsonObject = new JSONObject(body);
                                    final String info = jsonObject.getString("info");
                                    int status = jsonObject.getInt("code");
                                    if (status == 0) {
                                        // The returned server path is added to this review's
                                        // picture list in upload order. evaluate later reads that
                                        // list to build the images field.
                                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                        String path = jsonObjectData.getString("path");
                                        //添加server地址
                                        mEvaluateList.get(k).getPictureList().add(path);
                                    } else {
                                        // A non-zero JSON code shows the server's own message on
                                        // the UI thread, and the general error message follows
                                        // after the loop.
                                        allUploaded = false;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showShort(mActivity, info);
                                            }
                                        });
                                    }
                                } else {
                                    allUploaded = false;
                                    LogUtil.e(TAG, new Throwable(objectResponse.errorBody().string()).getMessage());
                                }
                            } catch (IOException e) {
                                allUploaded = false;
                                e.printStackTrace();
                            } catch (JSONException e) {
                                allUploaded = false;
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The picture step ends here. On success the dialog is shown again at once on the
                // UI thread for the final request.
                DialogUtil.hideProgress();
                if (!allUploaded) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // evaluate starts its own worker thread, so the dialog stays up until the
                        // request callback hides it.
                        DialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                        evaluate();
                    }
                });
            }
        }.start();
    }

    /**
     * 拼接字符串，测试用
     */
    private void getTestDate(){
        // Builds the same pipe-separated strings as evaluate and logs them; it appends to the same
        // fields, so running it and evaluate after a single reset would join every value twice.
        for(int i = 0; i < mEvaluateList.size(); i++){
            if(i == mEvaluateList.size() - 1){
                mSizeIds += mEvaluateList.get(i).getProduct().getCurrentProductSpecBean().getId();
            }else{
                mSizeIds += mEvaluateList.get(i).getProduct().getCurrentProductSpecBean().getId()+"|";
            }
        }
        for(int i = 0; i < mEvaluateList.size(); i++){
            if(i == mEvaluateList.size() - 1){
                mContentsStr += mEvaluateList.get(i).getTextContent();
            }else{
                mContentsStr += mEvaluateList.get(i).getTextContent()+"|";
            }
        }
        // Joins pictures by commas inside a review and reviews by "|", writing "null" for a review
        // that has no pictures.
        for(int i = 0; i < mEvaluateList.size(); i++){
            if(i == mEvaluateList.size() - 1){
                if(mEvaluateList.get(i).getPictureNameList().size() == 0){
                    mPictureGetPath = mPictureGetPath + "null";
                }
                for(int j = 0; j < mEvaluateList.get(i).getPictureNameList().size(); j++){
                    if(j == mEvaluateList.get(i).getPictureList().size() - 1){
                        mPictureGetPath += mEvaluateList.get(i).getPictureList().get(j);
                    }else{
                        mPictureGetPath += mEvaluateList.get(i).getPictureList().get(j)+",";
                    }
                }
            }else{
                if(mEvaluateList.get(i).getPictureNameList().size() == 0){
                    mPictureGetPath = mPictureGetPath + "null|";
                }
                for(int j = 0; j < mEvaluateList.get(i).getPictureNameList().size(); j++){
                    if(j == mEvaluateList.get(i).getPictureList().size() - 1){
                        mPictureGetPath += mEvaluateList.get(i).getPictureList().get(j)+"|";
                    }else{
                        mPictureGetPath += mEvaluateList.get(i).getPictureList().get(j)+",";
                    }
                }
            }
        }
        for(int i = 0; i < mEvaluateList.size(); i++){
            if(i == mEvaluateList.size() - 1){
                mVideoIdStr += mEvaluateList.get(i).getVideoId();
            }else{
                mVideoIdStr += mEvaluateList.get(i).getVideoId()+"|";
            }
        }
        LogUtil.e(TAG,""+mEvaluateList.size()+"===============mEvaluateList");
        LogUtil.e(TAG,""+mSizeIds+"===============mSizeIds");
        LogUtil.e(TAG,""+mContentsStr+"===============mContentsStr");
        LogUtil.e(TAG,""+mPictureGetPath+"===============mPictureGetPath");
        LogUtil.e(TAG,""+mVideoIdStr+"===============videoIds");
    }

    /**
     * 发表评价
     */
    private void evaluate() {
        // The strings are built on a worker thread, but the request is queued on the UI thread
        // below.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The last review gets no trailing "|". Example: spec ids 11 and 12 give "11|12",
                // and the contents field is joined the same way.
                for(int i = 0; i < mEvaluateList.size(); i++){
                    if(i == mEvaluateList.size() - 1){
                        mSizeIds += mEvaluateList.get(i).getProduct().getCurrentProductSpecBean().getId();
                    }else{
                        mSizeIds += mEvaluateList.get(i).getProduct().getCurrentProductSpecBean().getId()+"|";
                    }
                }
                for(int i = 0; i < mEvaluateList.size(); i++){
                    if(i == mEvaluateList.size() - 1){
                        mContentsStr += mEvaluateList.get(i).getTextContent();
                    }else{
                        mContentsStr += mEvaluateList.get(i).getTextContent()+"|";
                    }
                }
                // Example: review one has server pictures a and b and review two has none. The
                // first gives "a," then "b|"; the last adds "null", so the field is "a,b|null".
                for(int i = 0; i < mEvaluateList.size(); i++){
                    if(i == mEvaluateList.size() - 1){
                        // The "null" marker is chosen by the count of local picture entries, while
                        // the loop below writes the uploaded server paths.
                        if(mEvaluateList.get(i).getPictureNameList().size() == 0){
                            mPictureGetPath = mPictureGetPath + "null";
                        }
                        for(int j = 0; j < mEvaluateList.get(i).getPictureList().size(); j++){
                            if(j == mEvaluateList.get(i).getPictureList().size() - 1){
                                mPictureGetPath += mEvaluateList.get(i).getPictureList().get(j);
                            }else{
                                mPictureGetPath += mEvaluateList.get(i).getPictureList().get(j)+",";
                            }
                        }
                    }else{
                        if(mEvaluateList.get(i).getPictureNameList().size() == 0){
                            mPictureGetPath = mPictureGetPath + "null|";
                        }
                        for(int j = 0; j < mEvaluateList.get(i).getPictureList().size(); j++){
                            if(j == mEvaluateList.get(i).getPictureList().size() - 1){
                                mPictureGetPath += mEvaluateList.get(i).getPictureList().get(j)+"|";
                            }else{
                                mPictureGetPath += mEvaluateList.get(i).getPictureList().get(j)+",";
                            }
                        }
                    }
                }
                // getVideoId is joined as text. A video id, the "null" text set by
                // syncGetAllVideo, or a null reset by onClick all end up as a value or "null", for
                // example "vid1|null".
                for(int i = 0; i < mEvaluateList.size(); i++){
                    if(i == mEvaluateList.size() - 1){
                        mVideoIdStr += mEvaluateList.get(i).getVideoId();
                    }else{
                        mVideoIdStr += mEvaluateList.get(i).getVideoId()+"|";
                    }
                }
                // The parameter map is built on the UI thread, after the worker thread has
                // finished writing the strings.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The six fields all use the same review order, so the server can rebuild
                        // each review by splitting on "|" at the same position.
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", AccountManager.sUserBean.getId());
                        params.put("orderNo", mOrderBean.getOrderNumber());
                        params.put("sizeIds", mSizeIds);
                        params.put("contents", mContentsStr);
                        params.put("videoIds", mVideoIdStr);
                        params.put("images", mPictureGetPath);

                        LogUtil.e(TAG, params.toString());

                        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).reviewProduct(
                                RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                DialogUtil.hideProgress();
                                LogUtil.e(TAG, result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String info = jsonObject.getString("info");
                                    int status = jsonObject.getInt("code");
                                    if (status == 0) {
                                        String data = jsonObject.getString("data");
                                        // On success the order list and order detail screens are
                                        // told through EventBus to refresh, and then this screen
                                        // closes; the returned data is read but not used.
                                        EventBus.getDefault().post(new UpdateOrderStatusEvent());
                                        EventBus.getDefault().post(new UpdateOrderDetailEvent());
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
                });
            }
        }.start();
    }

    /**
     * 展示评论列表
     */
    private void showEvaluateRecycleView() {
        // The adapter is created only once. Later calls rebind every row, which also rebuilds each
        // row's picture grid from the current review data.
        if (mEvaluateAdapter == null) {
            mEvaluateAdapter = new RecyclerCommonAdapter<ProductEvaluateBean>(mActivity, R.layout.item_order_evaluate, mEvaluateList) {
                @Override
                protected void convert(ViewHolder holder, final ProductEvaluateBean productEvaluateBean, final int position) {
                    // Every row shows the same shop header, taken from mBusinessBean.
                    Glide.with(mActivity).load(mBusinessBean.getAvatar()).into((RoundedImageView) holder.getView(R.id.riv_item_order_evaluate_avatar));
                    holder.setText(R.id.tv_item_order_evaluate_businessname, mBusinessBean.getName());
                    holder.setText(R.id.tv_layout_level_level, "" + mBusinessBean.getLevel());
                    Glide.with(mActivity).load(productEvaluateBean.getProduct().getImage()).into((ImageView) holder.getView(R.id.iv_item_order_evaluate_image));
                    holder.setText(R.id.tv_item_order_evaluate_name, productEvaluateBean.getProduct().getName());
                    holder.setText(R.id.tv_item_order_evaluate_spec, getString(R.string.format_spec, productEvaluateBean.getProduct().getCurrentProductSpecBean().getName()));
                    holder.setText(R.id.tv_item_order_evaluate_price, getString(R.string.format_price, productEvaluateBean.getProduct().getPrice()));
                    holder.setText(R.id.tv_item_order_evaluate_num, getString(R.string.format_buy_num, productEvaluateBean.getProduct().getBuyNum()));

                    // Each row gets a new grid adapter on every bind, so picture changes appear by
                    // rebinding the outer list.
                    RecyclerView pictureVideRV = holder.getView(R.id.rv_item_order_evaluate_picture_video);
                    showPictureVideoRecycleView(pictureVideRV, productEvaluateBean);

                    //评论若有改变，则对应修改下面的评论内容
                    EditText contentEdit = holder.getView(R.id.et_item_order_evaluate_content);
                    // Recycled rows keep the watcher of the review they showed before, stored in
                    // the tag. Removing it before setText stops this row's text from being written
                    // into that other review.
                    if (contentEdit.getTag() instanceof TextWatcher) {
                        contentEdit.removeTextChangedListener((TextWatcher) contentEdit.getTag());
                    }
                    //给输入框赋值，保证获取到输入值
                    contentEdit.setText(mEvaluateList.get(position).getTextContent());
                    //当拿到输入的内容时要再存入
                    TextWatcher textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Text is saved on every edit, and clearing the box stores an empty
                            // string, which onClick then rejects when publishing.
                            if (!TextUtils.isEmpty(s)) {
                                //先获取出评论内容，再存入
                                productEvaluateBean.setTextContent(s.toString());
                            } else {
                                productEvaluateBean.setTextContent("");
                            }

                        }
                    };
                    // The watcher is kept in the tag so that the next bind of this view can find
                    // and remove it.
                    contentEdit.setTag(textWatcher);
                    contentEdit.addTextChangedListener(textWatcher);
                }
            };
            // A vertical list with one row per review, in the order testData created them.
            mEvaluateRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mEvaluateRV.setAdapter(mEvaluateAdapter);
        } else {
            // Rebinds all rows after media are added or deleted, since the grid contents are
            // rebuilt only in convert.
            mEvaluateAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 展示图片列表或者视频
     *
     * @param recyclerView
     * @param evaluateBean
     */
    private void showPictureVideoRecycleView(RecyclerView recyclerView, final ProductEvaluateBean evaluateBean) {
        //每行3列
        final int w = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2 - DisplayUtil.dpToPx(mActivity, 10) * 2) / 3);
        // w is one cell's side: screen width minus two 15dp and two 10dp spacings, divided by 3.
        // Example: on a 1080 px screen where 15dp is 45 px and 10dp is 30 px, that gives (1080 -
        // 90 - 60) / 3 = 310.
        List<TypeBean> pictureLists = evaluateBean.getPictureNameList();
        List<TypeBean> pLists = new ArrayList<>();
        //拷贝一份防止影响源数据
        pLists.addAll(pictureLists);
        // A cell with an empty path acts as the add button and is shown only while the review has
        // fewer than five pictures. Example: two pictures and a video give video, picture,
        // picture, add.
        if (pictureLists.size() < MAX_PICTURE_NUM) {
            TypeBean picture = new TypeBean();
            picture.setName("");
            picture.setPath("");
            pLists.add(picture);
        }
        //图片中加入视频
        if (!TextUtils.isEmpty(evaluateBean.getVideoUrl())){
            // The video, if there is one, always takes cell 0, and the bind and delete code below
            // rely on that position.
            TypeBean video = new TypeBean();
            video.setPath(evaluateBean.getVideoUrl());
            pLists.add(0,video);
        }

        // The grid is backed by the copied list, so adding the extra cells never changes the
        // review's own picture list. The picture entries are the same objects, which lets delete
        // remove them from the source list.
        RecyclerCommonAdapter<TypeBean> adapter = new RecyclerCommonAdapter<TypeBean>(mActivity, R.layout.item_picture_evaluate, pLists) {
            @Override
            protected void convert(ViewHolder holder, final TypeBean typeBean, final int position) {
                FrameLayout rootFL = holder.getView(R.id.fl_item_picture_evaluate_root);
                RoundedImageView pictureRIV = holder.getView(R.id.riv_item_picture_evaluate_picture);
                ImageView deleteIV = holder.getView(R.id.riv_item_picture_evaluate_delete);
                ImageView videoIcon = holder.getView(R.id.iv_item_picture_evaluate_video_icon);
                // Each cell is w by w with a 10dp top margin; the side margins depend on the
                // column.
                RecyclerView.LayoutParams pictureLP = new RecyclerView.LayoutParams(w, w);

                // The third column has no right margin and the first column has no left margin.
                // Example: positions 2 and 5 are right-hand cells, and positions 0 and 3 are
                // left-hand cells.
                if ((position + 1) % 3 == 0) {
                    pictureLP.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 0), 0);
                } else if (position % 3 == 0) {
                    pictureLP.setMargins((int) DisplayUtil.dpToPx(mActivity, 0), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                } else {
                    pictureLP.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                }
                rootFL.setLayoutParams(pictureLP);
                //图标隐藏
                videoIcon.setVisibility(View.GONE);
                // Only the empty-path add cell hides the delete icon, so every real picture or
                // video cell can be removed.
                if (TextUtils.isEmpty(typeBean.getPath())) {
                    //默认加号图片
                    Glide.with(mActivity).load(R.drawable.icon_add_video_and_pic).into(pictureRIV);
                    deleteIV.setVisibility(View.GONE);
                } else {
                    deleteIV.setVisibility(View.VISIBLE);
                    // Cell 0 shows a video frame only when the review has a video; otherwise it is
                    // an ordinary picture cell.
                    if (position == 0){
                        if (!TextUtils.isEmpty(evaluateBean.getVideoUrl())){
                            // The thumbnail is taken from the local file itself, using the frame
                            // that MediaMetadataRetriever returns by default, and the play icon
                            // marks the cell as a video.
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            media.setDataSource(evaluateBean.getVideoUrl());
                            Bitmap frame = media.getFrameAtTime();
                            try {
                                media.release();
                            } catch (IOException e) {
                                LogUtil.e(TAG, e.getMessage());
                            }
                            pictureRIV.setImageBitmap(frame);
                            videoIcon.setVisibility(View.VISIBLE);
                        }else {
                            Glide.with(mActivity).load(typeBean.getPath()).into(pictureRIV);
                        }
                    } else {
                        Glide.with(mActivity).load(typeBean.getPath()).into(pictureRIV);
                    }
                }

                // Each delete changes the review object and then rebuilds the whole list, so
                // positions and the add cell are worked out again.
                deleteIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At position 0 a video is cleared first, because the video takes that
                        // cell when present; without a video, position 0 holds the first picture.
                        if (position ==0){
                            if (!TextUtils.isEmpty(evaluateBean.getVideoUrl())){
                                evaluateBean.setVideoUrl("");
                            }else {
                                evaluateBean.getPictureNameList().remove(typeBean);
                            }
                        }else {
                            evaluateBean.getPictureNameList().remove(typeBean);
                        }
                        // Rebinding the outer list is what refreshes this grid, because the grid's
                        // list is a copy made at bind time.
                        showEvaluateRecycleView();
                    }
                });

                // Only cells with an empty path react to taps, so tapping an existing picture or
                // video does nothing here.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(typeBean.getPath())) {
                            // Records which review is being edited, because the picked result
                            // arrives later in onActivityResult without any row information.
                            mOperateEvaluate = evaluateBean;
                            //打开手机相册
                            if ((MAX_PICTURE_NUM - evaluateBean.getPictureNameList().size()) > 0) {
                                // The gallery offers both pictures and videos. The count allowed
                                // is the free picture slots; example: three pictures leave room
                                // for two more.
                                PictureSelector.create(mActivity)
                                        .openGallery(PictureMimeType.ofAll())
                                        .maxSelectNum(MAX_PICTURE_NUM - evaluateBean.getPictureNameList().size())
                                        .minSelectNum(1)
                                        .imageSpanCount(4)
                                        .selectionMode(PictureConfig.MULTIPLE)
                                        .previewImage(true)
                                        .previewVideo(true)
                                        .enablePreviewAudio(false) // 是否预览音频
                                        .isCamera(true)
                                        .isZoomAnim(true)
                                        .sizeMultiplier(0.5f)
                                        .enableCrop(false)
                                        .compress(false)
                                        .hideBottomControls(true)
                                        .isGif(true)
                                        .freeStyleCropEnabled(true)
                                        .circleDimmedLayer(false)
                                        .showCropFrame(true)
                                        .showCropGrid(false)
                                        .previewEggs(true)
                                        .minimumCompressSize(100)
                                        .synOrAsy(true)
                                        .rotateEnabled(true)
                                        .scaleEnabled(true)
                                        .recordVideoSecond(10)
                                        .isDragFrame(false)
                                        .forResult(PictureConfig.CHOOSE_REQUEST);
                            } else {
                                // Shown when no picture slot is left; the message is formatted
                                // with the limit of five.
                                ToastUtil.showShort(mActivity, getString(R.string.prompt_max_upload_picture_num, MAX_PICTURE_NUM));
                            }

                        }
                    }
                });
            }
        };
        // Three columns, to match the cell width worked out above.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // resultCode is not checked, so this case runs on the request code alone.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //相册选择的图片
            case PictureConfig.CHOOSE_REQUEST:
                // Selected items are handled in order, and pictures are collected first into a
                // separate list.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                List<TypeBean> list = new ArrayList<>();
                for (LocalMedia media : selectList) {
                    LogUtil.e(TAG, "压缩---->" + media.getCompressPath());
                    LogUtil.e(TAG, "原图---->" + media.getPath());
                    LogUtil.e(TAG, "裁剪---->" + media.getCutPath());
                    LogUtil.e(TAG, "名称---->" + new File(media.getPath()).getName());
                    // A picked video replaces any video the review already had, so each review
                    // keeps at most one video.
                    if (media.getPictureType().startsWith("video")) {
                        //接到视频path
                        String path = media.getPath();
                        // A content-style URI is turned into a file path, because the thumbnail
                        // retriever and the upload client both receive this value as a path.
                        if (FileUtil.isCheckPathUri(path)) {
                            Uri uri = Uri.parse(path);
                            path = FileUtil.getPath(mActivity, uri);
                        }
                        // mOperateEvaluate must already be set by the add-cell click; this is the
                        // only place its media are changed.
                        mOperateEvaluate.setVideoUrl(path);
                        showEvaluateRecycleView();
                        // The method returns on the first video, so pictures collected before it
                        // and any items after it are not added to the review.
                        return;
                    } else {
                        TypeBean typeBean = new TypeBean();
                        //这里用原图，为了保证像素
                        typeBean.setPath(media.getPath());
                        typeBean.setName(new File(media.getPath()).getName());
                        list.add(typeBean);
                    }
                }
                // Pictures keep the original file path for full resolution; their names are later
                // sent to the upload request as imgName.
                mOperateEvaluate.getPictureNameList().addAll(list);
                showEvaluateRecycleView();
                break;
        }
    }

    /**
     * 根据订单初始化评价数据
     */
    private void testData() {
        // The shop header comes from three order fields and is shared by all rows.
        mBusinessBean = new BusinessBean();
        mBusinessBean.setAvatar(mOrderBean.getShopAvatar());
        mBusinessBean.setName(mOrderBean.getShopName());
        mBusinessBean.setLevel(mOrderBean.getShopLevel());
        // Creates one review per order product, in order, and that order is used by every
        // pipe-separated field.
        for (int m = 0; m < mOrderBean.getProductList().size(); m++) {
            //商品更新
            ProductBean b = mOrderBean.getProductList().get(m);
            // The order's own product object is reused, so the setters that follow write back each
            // value the object already holds.
            ProductBean productBean = b;
            productBean.setImage(b.getImage());
            productBean.setName(b.getName());
            productBean.setPrice(b.getPrice());

            //商品规格对单个商品处理
            ProductSpecBean specBean = new ProductSpecBean();
            // Only the spec name and id are copied into a new spec object, and its id later forms
            // the sizeIds field.
            specBean.setName(b.getCurrentProductSpecBean().getName());
            specBean.setId(b.getCurrentProductSpecBean().getId());
            productBean.setCurrentProductSpecBean(specBean);

            productBean.setBuyNum(b.getBuyNum());
            mProductList.add(productBean);

            // Each review starts with no text, pictures or video; the row binding and
            // onActivityResult fill these in.
            ProductEvaluateBean evaluateBean = new ProductEvaluateBean();
            //只对单个商品的有关信息更新
            evaluateBean.setProduct(productBean);
            mEvaluateList.add(evaluateBean);
        }
    }

    /**
     * 打开界面方式
     *
     * @param activity
     * @param orderBean
     * @param orderBelong
     */
    public static void open(Activity activity, OrderBean orderBean, int orderBelong) {
        // The extras set here are the ones initData reads, and the order's product list must not
        // be null, since testData reads it straight away.
        Intent intent = new Intent();
        intent.setClass(activity, PublishEvaluateActivity.class);
        // OrderBean is passed as a Parcelable, so the started screen gets its own copy of the
        // order.
        intent.putExtra("order_bean", orderBean);
        intent.putExtra("order_belong", orderBelong);
        activity.startActivity(intent);
    }
}
