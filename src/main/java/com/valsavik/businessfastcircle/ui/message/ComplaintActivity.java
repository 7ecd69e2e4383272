/*
 * Runs the screen where a user files a complaint against a user or a group. The caller passes the
 * target id, the reason and the type; the screen then collects a remark of up to 200 characters
 * and up to nine pictures. The pictures come from the camera screen or from a gallery picker, and
 * each result is inserted at the front of mPictureList ahead of a "+" placeholder. On submit, a
 * worker thread turns the pictures into one comma-joined Base64 string, then the request is posted
 * on the UI thread. The server's answer swaps the form for a result panel.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cjt2325.cameralibrary.JCameraView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.SelectPictureBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.CameraActivity;
import com.valsavik.businessfastcircle.util.ActivityUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ComplaintActivity";

    /**
     * Intent keys read back in initData; the type key is private, so callers go through open() to
     * set it.
     */
    public static final String EXTRA_COMPLAINT_USER_ID = "complaint_user_id";
    public static final String EXTRA_COMPLAINT_REASON = "complaint_reason";
    private static final String EXTRA_COMPLAINT_TYPE = "complaint_type";

    /**
     * Request code for the runtime-permission dialog, kept apart from REQUEST_CODE_SHOT, which
     * tags the camera screen's result in onActivityResult.
     */
    private static final int PERMISSION_REQUEST_CODE_SHOT = 1001;
    private static final int REQUEST_CODE_SHOT = 100;

    private LinearLayout mBackLL;
    private TextView mTitleTV;

    //投诉信息页面
    private LinearLayout mComplainInfoLL;
    private EditText mRemarkET;
    private TextView mRemarkNumTV;
    private RecyclerView mPictureRecyclerView;
    private TextView mPictureNumTV;
    private TextView mPushComplainTV;
    /**
     * Shared by the adapter, the delete handler, both result branches and the submit thread. Real
     * pictures come first and one non-picture SelectPictureBean stays last as the "+" cell while
     * fewer than nine pictures are held, so the picture count is size - 1.
     */
    private List<SelectPictureBean> mPictureList = new ArrayList<>();
    private RecyclerCommonAdapter<SelectPictureBean> mCommonAdapter;
    private String mComplaintUserId;
    private String mComplaintReason;
    /**
     * "user" sends the target id as toUserId; any other value sends it as toGroupId.
     */
    private String mType;
    /**
     * Trimmed remark kept up to date by the TextWatcher; complaint() sends it only when it is
     * non-empty.
     */
    private String mMarketReason;
    /**
     * Written on the worker thread in onClick and read by complaint() after runOnUiThread hands
     * control back.
     */
    private String mPictureBase64;

    //结果页面
    private LinearLayout mComplainResultLL;
    private ImageView mStatusIV;
    private TextView mStatusTV;
    private TextView mRemindTV;
    private TextView mOperateTV;
    /**
     * Set by the response handler and read by the operate button to choose between leaving the
     * screen and going back to the form.
     */
    private boolean isComplainSuccess;//是否投诉成功

    /**
     * Created on first use and kept, so showSelectPicturePopWindow can dismiss the same window if
     * it is already showing.
     */
    private PopupWindow mSelectPicPopupWindow;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_complain;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.complaints));
        //投诉信息
        mComplainInfoLL = byId(R.id.ll_activity_complain_info);
        mRemarkET = byId(R.id.et_activity_complain_remark);
        mRemarkNumTV = byId(R.id.tv_activity_complain_remark);
        mPushComplainTV = byId(R.id.tv_activity_complain_push);

        //结果
        mComplainResultLL = byId(R.id.ll_activity_complain_result);
        mStatusIV = byId(R.id.iv_activity_complain_status);
        mStatusTV = byId(R.id.tv_activity_complain_status);
        mRemindTV = byId(R.id.tv_activity_complain_remind);
        mOperateTV = byId(R.id.tv_activity_complain_operate);

        // Picture count label and grid; the grid is set up later, in showPictureRecyclerView from
        // initData.
        mPictureNumTV = byId(R.id.tv_activity_complain_picture_num);
        mPictureRecyclerView = byId(R.id.rv_activity_complain_picture_list);
    }

    @Override
    public void initData() {
        // The target id is sent as either a user id or a group id, depending on mType.
        mComplaintUserId = getIntent().getStringExtra(EXTRA_COMPLAINT_USER_ID);
        mComplaintReason = getIntent().getStringExtra(EXTRA_COMPLAINT_REASON);
        mType = getIntent().getStringExtra(EXTRA_COMPLAINT_TYPE);
        // The list starts empty, so this adds the "+" placeholder and builds the adapter.
        showPictureRecyclerView();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mPushComplainTV.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mRemarkET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counter label, for example "37/200" after 37 characters; it counts the untrimmed
                // text.
                mRemarkNumTV.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored trimmed, so a remark of only spaces becomes empty and is left out of the
                // request.
                mMarketReason = s.toString().trim();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                // Closes the reason screen too, so going back does not return to it.
                ActivityUtil.getInstance().finishActivity(ComplaintReasonActivity.class);
                finish();
                break;
            case R.id.tv_activity_complain_operate://重新提交或者返回
                // After a success the complaint is done and both screens close; after a failure
                // the form is shown again with the remark and pictures unchanged, so the user can
                // resubmit.
                if (isComplainSuccess) {
                    ActivityUtil.getInstance().finishActivity(ComplaintReasonActivity.class);
                    finish();
                } else {
                    mComplainInfoLL.setVisibility(View.VISIBLE);
                    mComplainResultLL.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_activity_complain_push://提交投诉
                String remark = mRemarkET.getText().toString().trim();
                // A size below 2 means the list holds only the "+" placeholder. One picture plus
                // the placeholder gives size 2, which passes.
                if (mPictureList.size() < 2) {
                    ToastUtil.showShort(mActivity, R.string.please_select_imgs);
                } else if (TextUtils.isEmpty(remark)) {
                    ToastUtil.showShort(mActivity, R.string.please_input_content);
                } else {
                    // The progress dialog is hidden in complaint()'s onSuccess or onError.
                    DialogUtil.showProgress(mActivity);

                    // Decoding and encoding are done off the UI thread because each picture is
                    // read from disk and converted to a string.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 图片转成Base64，传到服务器
                            StringBuffer stringBuffer = new StringBuffer();
                            for (int i = 0; i < mPictureList.size(); i++) {
                                SelectPictureBean pictureBean = mPictureList.get(i);
                                // Skips the "+" placeholder, which has no path.
                                if (pictureBean.isPicture()) {
                                    // Decoded with a 400 by 400 target before encoding, then
                                    // encoded at quality 100.
                                    Bitmap bmp = ImageUtil.decodeSampledBitmapByPath(pictureBean.getPath(), 400, 400);
                                    String base64 = ImageUtil.bitmapToBase64String(bmp, 100);
                                    stringBuffer.append(base64 + ",");
                                }
                            }
                            // Drops the final character, which is the comma after the last
                            // picture. With two pictures "a,b," becomes "a,b".
                            mPictureBase64 = stringBuffer.substring(0, stringBuffer.length() - 1);

                            // complaint() touches views and starts the request callbacks, so it
                            // runs back on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    complaint();
                                }
                            });
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Adds the "+" cell when fewer than nine entries exist and builds the three-column grid once;
     * later calls only refresh it. Cell side = (screen width - 40 dp) / 3. For example, a 1080 px
     * screen where 40 dp converts to 120 px gives (1080 - 120) / 3 = 320 px square cells.
     */
    private void showPictureRecyclerView() {
        if (mPictureList.size() < 9) {
            // 添加一个（+）的图标
            mPictureList.add(new SelectPictureBean());
        }
        // 每个item的宽度 = （屏幕宽度 - item和屏幕两边的间隔）/ item的数量
        final int width = (int) (DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 40)) / 3;
        if (mCommonAdapter == null) {
            // The adapter binds to the same list object, so every change to mPictureList shows up
            // after notifyDataSetChanged.
            mCommonAdapter = new RecyclerCommonAdapter<SelectPictureBean>(mActivity, R.layout.item_camera_picture, mPictureList) {
                @Override
                protected void convert(ViewHolder holder, final SelectPictureBean pictureBean, final int position) {
                    FrameLayout frameLayout = holder.getView(R.id.fl_item_camera_picture);
                    ImageView pictureIV = holder.getView(R.id.iv_item_camera_picture);
                    ImageView deleteIV = holder.getView(R.id.iv_item_camera_picture_delete);
                    TextView addTV = (TextView) holder.getView(R.id.tv_item_camera_picture);

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) frameLayout.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    // 奇偶位置的右边距不同
                    if (position % 2 != 0) {
                        // Odd positions (1, 4, 7) get a 5 dp right margin; every cell gets a 15 dp
                        // bottom margin.
                        params.setMargins(0, 0, (int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 15));
                    } else {
                        params.setMargins(0, 0, 0, (int) DisplayUtil.dpToPx(mActivity, 15));
                    }
                    frameLayout.setLayoutParams(params);

                    // 根据是否是图片类型，设置布局
                    // 若是图片类型，显示图片，无+图标，显示可删除按钮
                    // 若不是，显示+图标，隐藏删除按钮
                    if (!pictureBean.isPicture()) {
                        // A non-picture entry is the "+" cell: a camera icon with the add label,
                        // and no delete button.
                        pictureIV.setImageResource(R.drawable.ic_camera_picture);
                        addTV.setVisibility(View.VISIBLE);
                        deleteIV.setVisibility(View.GONE);
                    } else {
                        Glide.with((Activity) mActivity)
                                .load(pictureBean.getPath())
                                .into(pictureIV);
                        addTV.setVisibility(View.GONE);
                        deleteIV.setVisibility(View.VISIBLE);
                    }

                    // Only the "+" cell reacts to a tap; picture cells open nothing.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!pictureBean.isPicture()) {
                                // 如果不是图片，就弹出拍照和从相册选择窗口
                                showSelectPicturePopWindow();
                            }
                        }
                    });

                    // Position is the one captured when the cell was bound; notifyDataSetChanged
                    // rebinds every cell, so the captured indexes are refreshed after each change.
                    deleteIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 移除指定位置的item
                            mPictureList.remove(position);
                            // The last entry being a picture means the list was full with nine
                            // pictures and no placeholder, so removing one frees a slot for the
                            // "+" cell again. For example, 9 pictures minus 1 leaves 8, then the
                            // placeholder makes size 9 and the label reads "8/9".
                            if (mPictureList.get(mPictureList.size() - 1).isPicture()) {
                                mPictureList.add(new SelectPictureBean());
                            }
                            mCommonAdapter.notifyDataSetChanged();

                            // One entry is always the placeholder at this point, so size - 1 is
                            // the picture count.
                            int listSize = mPictureList.size() - 1;
                            mPictureNumTV.setText(listSize + "/9");
                        }
                    });
                }
            };
            mPictureRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
            mPictureRecyclerView.setAdapter(mCommonAdapter);
        } else {
            mCommonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the parameter map, encrypts it through RequestManager and sends it with Retrofit. The
     * callback hides the progress dialog and either switches to the result panel or shows an error
     * toast.
     */
    private void complaint() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        map.put("reason", mComplaintReason);

        // Any type other than "user" is treated as a group target.
        if (mType.equals("user")) {
            map.put("toUserId", mComplaintUserId);
        } else {
            map.put("toGroupId", mComplaintUserId);
        }

        // Remark and pictures are added only when non-empty, so empty values are left out of the
        // request rather than sent blank.
        if (!TextUtils.isEmpty(mMarketReason)) {
            map.put("reasonDetail", mMarketReason);
        }

        if (!TextUtils.isEmpty(mPictureBase64)) {
            map.put("base64Str", mPictureBase64);
        }

        LogUtil.e(TAG, map.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .complainUser(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The value is not used, but getString throws JSONException when
                            // "info" is missing, which leads to the data-exception toast.
                            jsonObject.getString("info");
                            int code = jsonObject.getInt("code");

                            // The result panel replaces the form whatever the code is; only its
                            // contents depend on success.
                            mComplainInfoLL.setVisibility(View.GONE);
                            mComplainResultLL.setVisibility(View.VISIBLE);

                            // Code 0 counts as success; any other code shows the failure state
                            // with a resubmit button.
                            if (code == 0) {
                                isComplainSuccess = true;
                                mStatusIV.setImageResource(R.drawable.ic_complain_success);
                                mStatusTV.setText(R.string.complaint_success);
                                mRemindTV.setVisibility(View.VISIBLE);
                                mOperateTV.setText(R.string.back);
                                mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGray17));
                                mOperateTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.bg_stock_green_btn));
                            } else {
                                isComplainSuccess = false;
                                mStatusIV.setImageResource(R.drawable.ic_complain_fail);
                                mStatusTV.setText(R.string.complaint_fail);
                                mRemindTV.setVisibility(View.GONE);
                                mOperateTV.setText(R.string.again_push);
                                mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                                mOperateTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.bg_stock_green_btn));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, t.getMessage());
                        // A lost connection and a server failure get different toasts.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    //弹出拍照还是从相册选择
    private void showSelectPicturePopWindow() {
        // Acts as a toggle: a second call while the window is showing closes it.
        if (mSelectPicPopupWindow != null && mSelectPicPopupWindow.isShowing()) {
            mSelectPicPopupWindow.dismiss();// 关闭
        } else {
            // 利用布局文件，实例化popUpWindow视图
            View view = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_two_item_select, null);

            TextView secondTV = view.findViewById(R.id.tv_popwindow_two_item_select_second);
            TextView firstTV = view.findViewById(R.id.tv_popwindow_two_item_select_first);
            TextView cancelTV = view.findViewById(R.id.tv_popwindow_two_item_select_cancel);

            secondTV.setText(getString(R.string.take_photo));
            firstTV.setText(getString(R.string.select_one_from_album));

            // The "second" row is take photo and the "first" row is pick from album, as set by the
            // texts above.
            secondTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShot();
                    mSelectPicPopupWindow.dismiss();
                }
            });

            firstTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Free slots plus the placeholder: 10 minus size. For example, 3 pictures plus
                    // "+" gives size 4, so up to 6 more can be picked, making 9. The picker is
                    // also set to single selection below.
                    int maxSelect = 10 - mPictureList.size();

                    mSelectPicPopupWindow.dismiss();
                    // The picker returns through onActivityResult with
                    // PictureConfig.CHOOSE_REQUEST.
                    PictureSelector.create(mActivity)
                            .openGallery(PictureMimeType.ofImage())// 只选图片
                            .maxSelectNum(maxSelect)// 最大图片选择数量
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(4)// 每行显示个数
                            .selectionMode(PictureConfig.SINGLE)// 单选
                            .previewImage(true)// 是否可预览图片
                            .previewVideo(true)// 是否可预览视频
                            .enablePreviewAudio(false) // 是否可播放音频
                            .isCamera(false)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                            .enableCrop(false)// 是否裁剪
                            .compress(false)// 是否压缩
                            .withAspectRatio(1, 1)// 裁剪比例
                            .hideBottomControls(true)// 是否隐藏uCrop工具栏
                            .isGif(true)// 是否显示gif图片
                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                            .circleDimmedLayer(false)// 是否圆形裁剪
                            .showCropFrame(true)// 是否显示裁剪矩形边框
                            .showCropGrid(false)// 是否显示裁剪矩形网格
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                            .minimumCompressSize(100)//小于100kb的图片不压缩
                            .synOrAsy(true)//同步true或异步false 压缩
                            .rotateEnabled(true) // 裁剪是否可旋转图片
                            .scaleEnabled(true)// 裁剪是否可放大缩小图片
                            .recordVideoSecond(10)// 视频秒数录制
                            .isDragFrame(true)//  是否可拖动裁剪框(固定)
                            .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                }
            });

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectPicPopupWindow.dismiss();
                }
            });

            // 实例化popWindow
            mSelectPicPopupWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            // 触摸弹窗任意处关闭
            view.setOnTouchListener(new View.OnTouchListener() {
                // A touch that reaches the full-screen root view closes the popup.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mSelectPicPopupWindow != null && mSelectPicPopupWindow.isShowing()) {
                        mSelectPicPopupWindow.dismiss();// 关闭
                    }
                    // Returning false leaves the event unconsumed.
                    return false;
                }
            });
            // 设置弹出框在该控件中的位置和大小等属性,此时弹出框成了独立的一个窗口
            mSelectPicPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * On API 23 and up, checks storage, audio and camera permissions in that order. If any one is
     * missing, it requests all three together, and onRequestPermissionsResult calls back here once
     * all are granted. Otherwise it opens the camera screen in capture-only mode for a picture
     * result.
     */
    private void openShot() {
        //Android6.0申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CODE_SHOT);
            } else if (ContextCompat.checkSelfPermission(mActivity,
                    android.Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CODE_SHOT);
            } else if (ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CODE_SHOT);
            } else {
                CameraActivity.open(mActivity, JCameraView.BUTTON_STATE_ONLY_CAPTURE, CameraActivity.SHOT_DURATION_TIME_10, REQUEST_CODE_SHOT);
            }
        } else {
            // Below API 23, permissions are granted at install, so the camera opens directly.
            CameraActivity.open(mActivity, JCameraView.BUTTON_STATE_ONLY_CAPTURE, CameraActivity.SHOT_DURATION_TIME_10, REQUEST_CODE_SHOT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request gives an empty grantResults, and nothing happens.
        if (requestCode == PERMISSION_REQUEST_CODE_SHOT && grantResults.length >= 3) {
            // Results follow the order of the array requested in openShot: storage, audio, camera.
            // Only the first denied one is reported.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_permission));
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_record_audio_permission));
            } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_camera_permission));
            } else {
                // All three granted, so the second pass through openShot passes every check and
                // opens the camera.
                openShot();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SHOT:
                // 拍照返回的结果码
                if (resultCode == CameraActivity.RESULT_CODE_PICTURE && data != null) {
                    SelectPictureBean pictureBean = new SelectPictureBean();
                    pictureBean.setPicture(true);
                    pictureBean.setPath(data.getStringExtra("picture_path"));
                    // New pictures go in front so the "+" placeholder stays last.
                    mPictureList.add(0, pictureBean);

                    // A size above 9 means nine pictures plus the placeholder. Dropping the last
                    // entry removes the "+" cell and fills the grid. For example, 8 pictures + "+"
                    // + 1 new = 10, which trims to 9 pictures.
                    if (mPictureList.size() > 9) {
                        mPictureList.remove(mPictureList.size() - 1);
                        mPictureNumTV.setText("9/9");
                    } else {
                        mPictureNumTV.setText((mPictureList.size() - 1) + "/9");
                    }
                    mCommonAdapter.notifyDataSetChanged();
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                if (data != null) {
                    // Each returned item is inserted at index 0, so the last one returned ends up
                    // first in the grid.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        LogUtil.e(TAG, "压缩---->" + media.getCompressPath());
                        LogUtil.e(TAG, "原图---->" + media.getPath());
                        LogUtil.e(TAG, "裁剪---->" + media.getCutPath());

                        SelectPictureBean pictureBean = new SelectPictureBean();
                        pictureBean.setPicture(true);
                        pictureBean.setPath(media.getPath());
                        mPictureList.add(0, pictureBean);
                    }

                    // Same trimming as the camera branch: the last entry is dropped once the list
                    // exceeds nine.
                    if (mPictureList.size() > 9) {
                        mPictureList.remove(mPictureList.size() - 1);
                        mPictureNumTV.setText("9/9");
                    } else {
                        mPictureNumTV.setText((mPictureList.size() - 1) + "/9");
                    }
                    mCommonAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Starts this screen with the target id, the reason and a type, where "user" selects a user
     * target and anything else a group.
     */
    public static void open(Activity activity, String complaintUserId, String complaintReason, String type) {
        Intent intent = new Intent(activity, ComplaintActivity.class);
        intent.putExtra(EXTRA_COMPLAINT_USER_ID, complaintUserId);
        intent.putExtra(EXTRA_COMPLAINT_REASON, complaintReason);
        intent.putExtra(EXTRA_COMPLAINT_TYPE, type);
        activity.startActivity(intent);
    }
}
