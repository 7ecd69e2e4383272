/*
 * Lets the user set a chat background for one chat, either from the gallery or from a new camera
 * shot, or clear it. The chat ID and type arrive as intent extras through open and are read back
 * in initData. A picked picture's path comes back in onActivityResult. It is then scaled and
 * Base64-encoded on a worker thread and sent to the server. Clearing sends a separate request. On
 * a successful reply either path posts an UpdateChatBackgroundEvent on the default EventBus,
 * carrying a local file URL or an empty string, and closes the screen.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.JCameraView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.UpdateChatBackgroundEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.CameraActivity;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置聊天背景界面
 */
public class SetChatBackgroundActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The tag is cut to 23 characters, the longest log tag older Android releases accept.
     */
    private static final String TAG = "SetChatBackgroundActivi";

    // 聊天界面名字常量
    public static final String EXTRA_SESSION_ID = "session_id";
    /**
     * Carries a SessionTypeEnum as a Serializable extra; deleteChaBackground maps it to the
     * server's numeric type code.
     */
    public static final String EXTRA_SESSION_TYPE = "session_type";

    /**
     * Request code for the runtime permission dialog, compared only in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE_SHOT = 1001;
    /**
     * Passed to CameraActivity.open and matched in onActivityResult; it must differ from
     * PictureConfig.CHOOSE_REQUEST, or the two result branches there would collide.
     */
    private static final int REQUEST_CODE_SHOT = 100;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private LinearLayout mAlbumLL;
    private LinearLayout mTakePhotoLL;
    private LinearLayout mCancelSetLL;

    private String mPhotoPath;
    private String mCropPath;

    private String mSessionId;
    private SessionTypeEnum mSessionTypeEnum;
    /**
     * Written by the worker thread in setChatBackground and read by the UI-thread runnable that
     * the same thread posts afterwards, which sends it as the bgPic parameter.
     */
    private String mBgPictureBase64;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_chat_background;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.set_chat_bg));
        mAlbumLL = (LinearLayout) byId(R.id.ll_activity_set_chat_background_album);
        mTakePhotoLL = (LinearLayout) byId(R.id.ll_activity_set_chat_background_take);
        mCancelSetLL = (LinearLayout) byId(R.id.ll_activity_set_chat_background_cancel_set);
    }

    @Override
    public void initData() {
        // 得到传递过来的值
        mSessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        // Both values stay null if the screen is started without the extras that open puts in; a
        // null type means the clear request carries no type key.
        mSessionTypeEnum = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE);
    }

    @Override
    public void initEvent() {
        // All four rows share this activity as listener, so onClick dispatches by view ID; the
        // views must already be assigned by initView, or these calls throw NullPointerException.
        mBackLL.setOnClickListener(this);
        mAlbumLL.setOnClickListener(this);
        mTakePhotoLL.setOnClickListener(this);
        mCancelSetLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Gallery and camera end in onActivityResult, while clearing goes straight to the server.
        switch (view.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.ll_activity_set_chat_background_album:
                // Opens the picker for a single image with cropping and compression off; the
                // chosen file comes back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(mActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1) // 最大选择多少张
                        .minSelectNum(1) // 最小选择多少张
                        .imageSpanCount(4) // 一行展示数量
                        .selectionMode(PictureConfig.SINGLE) // 多选或者单选
                        .previewImage(true) // 是否可以预览图片
                        .previewVideo(true) // 是否可以预览视频
                        .enablePreviewAudio(false) // 是否可以预览音频
                        .isCamera(false) // 是否显示camera按钮
                        .isZoomAnim(true) // 图片列表点击放大效果 默认true
                        .sizeMultiplier(0.5f) // glide 加载图片大小 0~1之间 如设置压缩此值建议小些
                        .enableCrop(false) // 是否裁剪
                        .compress(false) // 是否压缩
                        .withAspectRatio(1, 1) // 裁剪比例 如16:9 3:2 3:4 1:1可自定义
                        .hideBottomControls(true) // 是否显示uCrop工具栏，默认不显示
                        .isGif(true) // 是否显示gif图片
                        .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                        .circleDimmedLayer(false) // 是否圆形裁剪
                        .showCropFrame(true) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .previewEggs(true) //预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .synOrAsy(true) //同步true或异步false 压缩 默认同步
                        .rotateEnabled(true) // 裁剪是否可旋转图片
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .recordVideoSecond(10)//视频秒数录制 默认60s int
                        .isDragFrame(true)// 是否可拖动裁剪框(固定)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.ll_activity_set_chat_background_take:
                openShot();
                break;
            case R.id.ll_activity_set_chat_background_cancel_set:
                // The progress dialog opened here is closed by whichever callback of
                // deleteChaBackground runs.
                CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                deleteChaBackground();
                break;
        }
    }

    /**
     * 申请权限后打开拍照和录像页面
     */
    private void openShot() {
        // Below Android 6.0 (API 23) permissions are granted at install time, so the camera opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any one missing permission requests the whole set of three again, so grantResults
            // always comes back in the order storage, audio, camera.
            if (ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CODE_SHOT);
            } else if (ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CODE_SHOT);
            } else if (ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CODE_SHOT);
            } else {
                // Opens CameraActivity in capture-only mode with its 10-second preset; the result
                // returns under REQUEST_CODE_SHOT.
                CameraActivity.open(mActivity, JCameraView.BUTTON_STATE_ONLY_CAPTURE, CameraActivity.SHOT_DURATION_TIME_10, REQUEST_CODE_SHOT);
            }
        } else {
            CameraActivity.open(mActivity, JCameraView.BUTTON_STATE_ONLY_CAPTURE, CameraActivity.SHOT_DURATION_TIME_10, REQUEST_CODE_SHOT);
        }
    }

    /**
     * 在安卓M之后，使用危险权限需要用户进行确认
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 拍摄
        if (requestCode == PERMISSION_REQUEST_CODE_SHOT) {
            // An interrupted permission request can deliver empty arrays; fewer than three results
            // is ignored without a message.
            if (grantResults.length < 3) {
                return;
            }
            // Indexes follow the array built in openShot: 0 storage, 1 audio, 2 camera. The first
            // denial found shows its own toast and stops.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_permission));
                return;
            }
            if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_record_audio_permission));
                return;
            }
            if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_camera_permission));
                return;
            }
            // With all three granted, openShot runs again, finds each permission present and this
            // time opens the camera.
            openShot();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Both branches hand a local file path to setChatBackground.
        switch (requestCode) {
            case REQUEST_CODE_SHOT:
                // Any other result code, or a null intent, leaves the background unchanged.
                if (resultCode == CameraActivity.RESULT_CODE_PICTURE && intent != null) {
                    setChatBackground(intent.getStringExtra("picture_path"));
                }
                break;
            // This must stay equal to the forResult(PictureConfig.CHOOSE_REQUEST) passed to the gallery picker above.
            case PictureConfig.CHOOSE_REQUEST:
                if (intent != null) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
                    String bgPicturePath = "";
                    // The loop keeps the last entry's path; since the picker allows exactly one
                    // image, that is the selected one.
                    for (LocalMedia localMedia : selectList) {
                        bgPicturePath = localMedia.getPath();
                    }
                    setChatBackground(bgPicturePath);
                }
                break;
        }

    }

    /**
     * 设置背景
     */
    private void setChatBackground(final String bgPicturePath) {
        // Decoding and encoding a whole image can be slow, so it runs off the main thread; the
        // request is then built and enqueued back on the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 得到Bitmap
                Bitmap bitmap = ImageUtil.decodeSampledBitmapByPath(bgPicturePath, 400, 400);
                mBgPictureBase64 = ImageUtil.bitmapToBase64String(bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 网络请求要上传的东东
                        Map<String, String> params = new HashMap<>();
                        // Needs AccountManager.sUserBean to be set. The chat ID goes out as
                        // groupId and the whole map is encrypted by RequestManager before sending.
                        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
                        params.put("userId", AccountManager.sUserBean.getId());
                        params.put("groupId", mSessionId);
                        params.put("bgPic", mBgPictureBase64);

                        // 日志中不输出登录令牌
                        Map<String, String> logParams = new HashMap<>(params);
                        logParams.remove("loginToken");
                        LogUtil.e(TAG, logParams.toString());

                        // The upload uses setGroup, the same call the clear request makes,
                        // differing only in its parameters.
                        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                                .setGroup(RequestManager.encryptParams(params))
                                .enqueue(new RetrofitCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        // The dialog is hidden here even though the upload path
                                        // does not open one.
                                        CustomDialogUtil.hideProgress();

                                        LogUtil.e(TAG, result);

                                        JSONObject outerJSONObject;
                                        JSONObject innerJSONObject;
                                        try {
                                            outerJSONObject = new JSONObject(result);
                                            String info = outerJSONObject.getString("info");
                                            int code = outerJSONObject.getInt("code");

                                            // For this request 0 means success; any other code
                                            // shows the server's info text and the screen stays
                                            // open.
                                            if (code == 0) {
                                                ToastUtil.showShort(mActivity, getString(R.string.set_success));
                                                innerJSONObject = outerJSONObject.getJSONObject("data");
                                                UpdateChatBackgroundEvent event = new UpdateChatBackgroundEvent();
                                                event.setBgPictureUrl("file://" + bgPicturePath);
                                                EventBus.getDefault().post(event);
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
                                        CustomDialogUtil.hideProgress();

                                        LogUtil.e(TAG, e.getMessage());
                                        // The toast depends on connectivity at the time of
                                        // failure: a no-network message if disconnected, otherwise
                                        // a server-error message.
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
     * 删除聊天背景
     */
    private void deleteChaBackground() {
        // 网络请求要上传的东东
        Map<String, String> params = new HashMap<>();
        // Clearing identifies the chat by sendUserId and receiveUserId, with the chat ID as
        // receiver, instead of the groupId used when setting.
        params.put("sendUserId", AccountManager.sUserBean.getId());
        params.put("receiveUserId", mSessionId);
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        // The server's type code is 2 for a one-to-one chat and 1 for a team; any other type, or
        // null, adds no type key.
        if (mSessionTypeEnum == SessionTypeEnum.P2P) {
            params.put("type", "2");
        } else if (mSessionTypeEnum == SessionTypeEnum.Team) {
            params.put("type", "1");
        }

        // 日志中不输出登录令牌
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .setGroup(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();

                        LogUtil.e(TAG, result);

                        JSONObject outerJSONObject;
                        try {
                            outerJSONObject = new JSONObject(result);
                            String info = outerJSONObject.getString("info");
                            int code = outerJSONObject.getInt("code");

                            // Here success is code 1, unlike the upload reply, which succeeds on
                            // 0.
                            if (code == 1) {
                                ToastUtil.showShort(mActivity, getString(R.string.set_success));
                                // The value of data is discarded; reading it only makes a reply
                                // without that key throw into the catch branch.
                                outerJSONObject.getString("data");
                                UpdateChatBackgroundEvent event = new UpdateChatBackgroundEvent();
                                // An empty URL is the value posted when the background is cleared.
                                event.setBgPictureUrl("");

                                EventBus.getDefault().post(event);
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
                        // Failure leaves the screen open so the user can try again.
                        CustomDialogUtil.hideProgress();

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
     * Starts this screen for one chat. The two extras are exactly what initData reads back, so
     * starting it any other way leaves mSessionId and mSessionTypeEnum null.
     */
    public static void open(Activity activity, String sessionId, SessionTypeEnum sessionTypeEnum) {
        Intent intent = new Intent(activity, SetChatBackgroundActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionTypeEnum);
        activity.startActivity(intent);
    }
}
