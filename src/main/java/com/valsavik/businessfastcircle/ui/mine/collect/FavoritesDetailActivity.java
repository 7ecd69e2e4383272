/*
 * Shows one saved favorite passed in the launching Intent and lets the user delete it on the
 * server or forward it to one chat user. initView looks up the views, initData reads the favorite
 * and shows a text, image, video or audio view by its type, and initEvent routes taps to onClick.
 * Forwarding goes from the operate popup to SelectMemberActivity and back through
 * onActivityResult, which sends text directly or first downloads the picture or video to a local
 * file and sends it when the download completes. The lifecycle methods take and release audio
 * focus for media favorites, pause the video, and tear down the players and the receiver that
 * initData registers.
 */
package com.valsavik.businessfastcircle.ui.mine.collect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.CollectBean;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.DeleteCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.ShortPlayerObserver;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.util.AudioFocusUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.TimeUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.CollectAudioControl;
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
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl;
import com.netease.nim.uikit.common.media.audioplayer.Playable;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared across async callbacks: mCallUser is set in onActivityResult and read later by
 * the download completion, and mOperatePopupWindow is created by the popup method and dismissed by
 * both cancel and the send callback.
 */
public class FavoritesDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FavoritesDetailActivity";

    /**
     * Used both to start SelectMemberActivity and to recognise its result in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_CALL_USER = 0x3E9;
    /**
     * Key written by open and read back as a Parcelable by initData.
     */
    public static final String EXTRA_COLLECT = "collect";

    private LinearLayout mBackLL;
    private ImageView mOperateIV;
    private PopupWindow mOperatePopupWindow;
    private TextView mTextTV;
    private TextView mFromTimeTV;
    private ImageView mPictureIV;
    private CollectBean mCollectBean;
    /**
     * Chosen forward recipient, kept in a field because picture and video messages are built only
     * after the download finishes.
     */
    private UserBean mCallUser;
    private FrameLayout mVideoFL;
    private AdvanceTextureView mAdvanceTextureView;
    private ImageView mPlayIV;
    /**
     * The favorite's content string, used as the video source.
     */
    private String mVideoPath;
    /**
     * Built only in initPlayer, so it stays null for non-video favorites; the null checks in
     * onClick, onPause and onDestroy depend on this.
     */
    private VodPlayer mVodPlayer;
    /**
     * Local target path of the most recent forward download.
     */
    private String mFilePath;
    /**
     * Set only for audio favorites in initAudioPlayer; onDestroy checks it for null before
     * stopping.
     */
    private CollectAudioControl mCollectAudioControl;
    private TextView mAudioTimeTV;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_favorites_detail;
    }

    @Override
    public void initView() {
        // initData and initEvent dereference these fields, so the lookups must run before them.
        mBackLL = (LinearLayout) byId(R.id.ll_activity_favorites_detail_back);
        mOperateIV = (ImageView) byId(R.id.iv_activity_favorites_detail_operate);
        mFromTimeTV = (TextView) byId(R.id.tv_activity_favorites_detail_from_time);
        mTextTV = (TextView) byId(R.id.tv_activity_favorites_detail_text);
        mPictureIV = (ImageView) byId(R.id.iv_activity_favorites_detail_picture);
        mVideoFL = (FrameLayout) byId(R.id.fl_activity_favorite_detail_video);
        mAdvanceTextureView = (AdvanceTextureView) byId(R.id.asv_activity_favorite_detail);
        mPlayIV = (ImageView) byId(R.id.iv_activity_favorite_detail_play);
        mAudioTimeTV = (TextView) byId(R.id.tv_activity_favorite_detail_auido_time);

    }

    @Override
    public void initData() {
        // Every later method reads mCollectBean without a null check, so the screen must be
        // started with this extra, as open does.
        mCollectBean = getIntent().getParcelableExtra(EXTRA_COLLECT);
        mFromTimeTV.setText(getString(R.string.format_from_time, mCollectBean.getUserName(), mCollectBean.getCreateTime()));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valsavik.businessfastcircle.avchat.minimize");
        // Registered here and unregistered in onDestroy; the pair must stay matched. The receiver
        // itself only logs.
        mActivity.registerReceiver(mAVChatMinimizeReceive, filter);
        // Each of the four kinds reveals exactly one content view; a type outside these eight
        // cases leaves every content view hidden.
        switch (mCollectBean.getType()) {
            case CollectBean.TYPE_TEXT:
            case CollectBean.TYPE_GROUP_TEXT:
                mTextTV.setVisibility(View.VISIBLE);
                mTextTV.setText(mCollectBean.getContent());
                break;
            case CollectBean.TYPE_PICTURE:
            case CollectBean.TYPE_GROUP_PICTURE:
                mPictureIV.setVisibility(View.VISIBLE);
                // For pictures the content string is handed to Glide as the image source.
                Glide.with(mActivity)
                        .load(mCollectBean.getContent())
                        .into(mPictureIV);
                break;
            case CollectBean.TYPE_VIDEO:
            case CollectBean.TYPE_GROUP_VIDEO:
                mVideoFL.setVisibility(View.VISIBLE);
                initPlayer();
                break;
            case CollectBean.TYPE_AUDIO:
            case CollectBean.TYPE_GROUP_AUDIO:
                // For audio only the duration label is shown; playback starts when it is tapped.
                mAudioTimeTV.setVisibility(View.VISIBLE);
                initAudioPlayer();
                break;
        }
    }

    @Override
    public void initEvent() {
        // All four listeners point to this activity, so onClick dispatches by view id.
        mBackLL.setOnClickListener(this);
        mOperateIV.setOnClickListener(this);
        mVideoFL.setOnClickListener(this);
        mAudioTimeTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_activity_favorites_detail_back:
                finish();
                break;
            case R.id.iv_activity_favorites_detail_operate:
                showOperatePopupWindow();
                break;
            case R.id.fl_activity_favorite_detail_video:
                // The type check is redundant with the null check in practice, since only video
                // favorites build the player.
                int videoType = mCollectBean.getType();
                // Only initData builds the player, and only onDestroy nulls it, so taps on the
                // video frame toggle it until the screen is destroyed.
                if ((videoType == CollectBean.TYPE_VIDEO || videoType == CollectBean.TYPE_GROUP_VIDEO) && mVodPlayer != null) {
                    if (mVodPlayer.isPlaying()) {
                        mVodPlayer.pause();
                        mPlayIV.setVisibility(View.VISIBLE);
                    } else {
                        mVodPlayer.start();
                        mPlayIV.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_activity_favorite_detail_auido_time:
                // Each tap starts playback with no delay. While playing, the label shows the
                // elapsed milliseconds from updatePlayingProgress; when playback ends it is reset
                // to the clip's full duration, so the label counts up and then returns to the
                // total.
                mCollectAudioControl.startPlayAudioDelay(0, mCollectBean, new BaseAudioControl.AudioControlListener() {
                    @Override
                    public void onEndPlay(Playable playable) {
                        mAudioTimeTV.setText(TimeUtil.milliSecondToTime2((int) playable.getDuration()));
                    }

                    @Override
                    public void updatePlayingProgress(Playable playable, long l) {
                        mAudioTimeTV.setText(TimeUtil.milliSecondToTime2((int) l));
                    }

                    @Override
                    public void onAudioControllerReady(Playable playable) {

                    }
                });
                break;

        }
    }

    private void initAudioPlayer() {
        // Obtained through getInstance rather than constructed, and stopped in onDestroy.
        mCollectAudioControl = CollectAudioControl.getInstance(mActivity);
        // content is "url,duration"
        String[] params = mCollectBean.getContent().split(",");
        // The second comma-separated field is parsed as an int and passed to the same millisecond
        // formatter that progress updates use, so the idle label and the playing label share one
        // format; for a content string ending in ",15000" the label shows 15000 ms.
        mAudioTimeTV.setText(TimeUtil.milliSecondToTime2(Integer.parseInt(params[1])));
    }

    /**
     * 展示操作
     */
    private void showOperatePopupWindow() {
        // A tap while the popup is showing closes it; otherwise a fresh popup is inflated and
        // stored, replacing any earlier dismissed one.
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_favorites_operate, null);
            TextView privateTV = (TextView) contentView.findViewById(R.id.tv_popwindow_favorites_operate_private);
            final TextView deleteTV = (TextView) contentView.findViewById(R.id.tv_popwindow_favorites_operate_delete);
            TextView cancelTV = (TextView) contentView.findViewById(R.id.tv_popwindow_picture_operate_cancel);

            // Audio favorites hide the forward entry; onActivityResult has branches only for text,
            // picture and video.
            switch (mCollectBean.getType()) {
                case CollectBean.TYPE_AUDIO:
                case CollectBean.TYPE_GROUP_AUDIO:
                    privateTV.setVisibility(View.GONE);
                    break;
            }

            privateTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> strings = new ArrayList<>();
                    // The empty list and the forward type are passed through as they stand. The
                    // picked user comes back in onActivityResult under
                    // REQUEST_CODE_SELECT_CALL_USER.
                    SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_SELECT_FORWARD_MSG, REQUEST_CODE_SELECT_CALL_USER, strings);
                }
            });

            // The delete view is handed on so the request callbacks can make it clickable again.
            deleteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCollect(deleteTV);
                }
            });

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatePopupWindow.dismiss();
                }
            });
            // A full-screen popup is shown at the origin, so its layout covers the whole window.
            mOperatePopupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mOperatePopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 删除
     */
    private void deleteCollect(final View view) {
        // Posts the favorite's post id with the current user's id and login token, encrypted by
        // RequestManager, and requires AccountManager.sUserBean to be set. On code 0 it broadcasts
        // a DeleteCollectEvent carrying this favorite plus an UpdateUserInfoEvent, then closes the
        // screen; any other code shows the server's info text.
        final Map<String, String> params = new HashMap<>();
        params.put("id", mCollectBean.getPostId());
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .deleteCollect(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // Both callbacks hide the progress dialog.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject person = new JSONObject(result);
                            // The info field is read before the code is checked, so a reply
                            // without it lands in the catch and shows the data error toast even
                            // when the code is 0.
                            String info = person.getString("info");
                            if (person.getInt("code") == 0) {
                                DeleteCollectEvent event = new DeleteCollectEvent();
                                event.setCollectBean(mCollectBean);
                                EventBus.getDefault().post(event);
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                finish();
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                            // The delete view is made clickable again on every path, success,
                            // server refusal, parse failure and network error alike.
                            view.setClickable(true);
                        } catch (JSONException e) {
                            view.setClickable(true);
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.setClickable(true);
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, t.getMessage());
                        // A failed request is reported as no network when the device is offline,
                        // and as a server error otherwise.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Audio focus is requested only for video and audio favorites; onPause releases it for the
        // same four types.
        switch (mCollectBean.getType()) {
            case CollectBean.TYPE_VIDEO:
            case CollectBean.TYPE_GROUP_VIDEO:
            case CollectBean.TYPE_AUDIO:
            case CollectBean.TYPE_GROUP_AUDIO:
                AudioFocusUtil.requestTheAudioFocus(this);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused and kept, and the play icon is restored so a tap resumes it.
        // onDestroy stops it.
        if (mVodPlayer != null) {
            mPlayIV.setVisibility(View.VISIBLE);
            mVodPlayer.pause();
        }
        switch (mCollectBean.getType()) {
            case CollectBean.TYPE_VIDEO:
            case CollectBean.TYPE_GROUP_VIDEO:
            case CollectBean.TYPE_AUDIO:
            case CollectBean.TYPE_GROUP_AUDIO:
                AudioFocusUtil.releaseTheAudioFocus(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping and nulling the player here also makes any later tap or pause skip it.
        if (mVodPlayer != null) {
            mVodPlayer.stop();
            mVodPlayer = null;
        }

        if (mCollectAudioControl != null) {
            mCollectAudioControl.stopAudio();
        }
        // Matches the registration in initData.
        unregisterReceiver(mAVChatMinimizeReceive);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the member picker with data present is acted on; cancelling leaves
        // everything unchanged.
        if (requestCode == REQUEST_CODE_SELECT_CALL_USER && resultCode == RESULT_OK) {
            if (data != null) {
                // The picker returns the chosen user as a Serializable under "select_user".
                UserBean callUser = (UserBean) data.getSerializableExtra("select_user");
                mCallUser = callUser;
                switch (mCollectBean.getType()) {
                    case CollectBean.TYPE_TEXT:
                    case CollectBean.TYPE_GROUP_TEXT:
                        // Text is forwarded straight away as a one-to-one message to the chosen
                        // user's id, with no download step.
                        IMMessage textMessage = MessageBuilder.createTextMessage(callUser.getId(), SessionTypeEnum.P2P,
                                mCollectBean.getContent());
                        sendMessage(textMessage);
                        break;
                    case CollectBean.TYPE_PICTURE:
                    case CollectBean.TYPE_GROUP_PICTURE:
                        // The file is named from the current millisecond count under the download
                        // root, with .jpg for pictures and .mp4 for videos.
                        mFilePath = Constant.DOWNLOAD_SAVE_ROOT_PATH + File.separator + System.currentTimeMillis() + ".jpg";
                        // The progress dialog cannot be cancelled; the download's completed or
                        // error callback hides it.
                        DialogUtil.showUnCancelableProgress(mActivity, getString(R.string.prompt_in_download_file));
                        downloadFile(mCollectBean.getContent(), mFilePath, TYPE_DOWNLOAD_PICTURE);
                        break;
                    case CollectBean.TYPE_VIDEO:
                    case CollectBean.TYPE_GROUP_VIDEO:
                        mFilePath = Constant.DOWNLOAD_SAVE_ROOT_PATH + File.separator + System.currentTimeMillis() + ".mp4";
                        DialogUtil.showUnCancelableProgress(mActivity, getString(R.string.prompt_in_download_file));
                        downloadFile(mCollectBean.getContent(), mFilePath, TYPE_DOWNLOAD_VIDEO);
                        break;
                }
            }
        }
    }

    /**
     * Passed to downloadFile to pick which message the completed callback builds.
     */
    private static final int TYPE_DOWNLOAD_PICTURE = 0x0;
    private static final int TYPE_DOWNLOAD_VIDEO = 0x1;

    /**
     * 下载文件
     *
     * @param fileUrl  文件地址
     * @param filePath 文件本地存储地址
     */
    private void downloadFile(String fileUrl, final String filePath, final int downloadType) {
        // Sets up FileDownloader with the application, then downloads fileUrl to filePath. Only
        // completed and error do any work; the other callbacks just log their stage. The
        // completion builds and sends the message for mCallUser, so the recipient must already be
        // stored.
        FileDownloader.setup(mApp);
        final String path = filePath;
        FileDownloader.getImpl().create(fileUrl)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask baseDownloadTask, int i, int i1) {
                        LogUtil.e(TAG, "pending");
                    }

                    @Override
                    protected void connected(BaseDownloadTask baseDownloadTask, String s, boolean b, int i, int i1) {
                        LogUtil.e(TAG, "connected");
                    }

                    @Override
                    protected void progress(BaseDownloadTask baseDownloadTask, int i, int i1) {
                        LogUtil.e(TAG, "progress");
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask baseDownloadTask) {
                        LogUtil.e(TAG, "blockComplete");
                    }

                    @Override
                    protected void retry(BaseDownloadTask baseDownloadTask, Throwable throwable, int i, int i1) {
                        LogUtil.e(TAG, "retry");
                    }

                    @Override
                    protected void completed(BaseDownloadTask baseDownloadTask) {
                        // The progress dialog is hidden before the message is built, so a send
                        // failure is reported by toast after the dialog is gone.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, "completed");
                        switch (downloadType) {
                            case TYPE_DOWNLOAD_PICTURE:
                                File file = new File(path);
                                IMMessage imageMessage = MessageBuilder.createImageMessage(mCallUser.getId(), SessionTypeEnum.P2P,
                                        file, file.getName());
                                Map<String, Object> imageMap = new HashMap<>();
                                // Both media messages carry these two local extension entries, a
                                // delete flag and the downloaded file's path.
                                imageMap.put("need_delete_file", true);
                                imageMap.put("delete_file_path", path);
                                imageMessage.setLocalExtension(imageMap);
                                sendMessage(imageMessage);
                                break;
                            case TYPE_DOWNLOAD_VIDEO:
                                file = new File(path);
                                // The MD5, duration and frame size come from the downloaded file.
                                // If no MediaPlayer can be created, zero is sent for duration,
                                // width and height, and any player that was created is released
                                // right after reading.
                                String md5 = MD5.getStreamMD5(path);
                                MediaPlayer mediaPlayer = getVideoMediaPlayer(file);
                                long duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
                                int height = mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
                                int width = mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                IMMessage videoMessage = MessageBuilder.createVideoMessage(mCallUser.getId(), SessionTypeEnum.P2P,
                                        file, duration, width, height, md5);
                                Map<String, Object> videoMap = new HashMap<>();
                                videoMap.put("need_delete_file", true);
                                videoMap.put("delete_file_path", path);
                                videoMessage.setLocalExtension(videoMap);
                                sendMessage(videoMessage);
                                break;
                        }

                    }

                    @Override
                    protected void paused(BaseDownloadTask baseDownloadTask, int i, int i1) {
                        LogUtil.e(TAG, "paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                        // A failed download only hides the dialog and logs; no message is sent and
                        // no toast is shown.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, "task");
                    }

                    @Override
                    protected void warn(BaseDownloadTask baseDownloadTask) {
                        LogUtil.e(TAG, "warn");
                    }
                }).start();
    }

    /**
     * Shows a toast with the player's error type and retry count each time the player reports a
     * retry.
     */
    private NEAutoRetryConfig.OnRetryListener onRetryListener = new NEAutoRetryConfig.OnRetryListener() {
        @Override
        public void onRetry(int errorType, int count) {
            ToastUtil.showShort(mActivity, "开始重试，错误类型：" + errorType + "，附加信息：" + count);
        }
    };

    /**
     * 初始化播放器
     */

    private void initPlayer() {
        // NOTE:视频播放地址
        mVideoPath = mCollectBean.getContent();

        // 初始化播放对象
        PlayerManager.init(mActivity, new SDKOptions());

        // The buffer is 1024 * 1024 * 50 = 52,428,800 bytes, with software decoding, the
        // anti-jitter strategy, a loop count of -1 and accurate seeking.
        VideoOptions vodOption = new VideoOptions();
        vodOption.bufferSize = 1024 * 1024 * 50;
        vodOption.hardwareDecode = false;
        vodOption.bufferStrategy = VideoBufferStrategy.ANTI_JITTER;
        vodOption.loopCount = -1;
        vodOption.isAccurateSeek = true;

        // 初始化播放器(视频点播)
        VodPlayer vodPlayer = PlayerManager.buildVodPlayer(mActivity, mVideoPath, vodOption);
        // Kept in the field so onClick, onPause, onDestroy and the render callback can reach it.
        mVodPlayer = vodPlayer;
        // 设置自动重试
        AutoRetryConfig retryConfig = new AutoRetryConfig();
        // Retry count is 0 with a 3000 ms default delay, and retry events go to onRetryListener.
        retryConfig.count = 0;
        retryConfig.delayDefault = 3000;
        retryConfig.retryListener = onRetryListener;
        vodPlayer.setAutoRetryConfig(retryConfig);
        // The observer attaches the render view only once the first frame is rendered, and player
        // errors are ignored.
        vodPlayer.registerPlayerObserver(new ShortPlayerObserver(0) {

            @Override
            public void onPrepared(MediaInfo mediaInfo) {
                super.onPrepared(mediaInfo);
            }

            @Override
            public void onFirstVideoRendered() {
                // Uses FIT scaling, which keeps the whole frame visible inside the texture view.
                mVodPlayer.setupRenderView(mAdvanceTextureView, VideoScaleMode.FIT);
            }

            @Override
            public void onError(int code, int extra) {
            }
        }, true);

        // Playback starts on its own, so the play icon begins hidden. Tapping the frame toggles
        // pause and start and flips the icon to match.
        vodPlayer.start();
        mPlayIV.setVisibility(View.GONE);

    }

    /**
     * 获得视频播放器
     */
    private MediaPlayer getVideoMediaPlayer(File file) {
        // MediaPlayer.create returns null when the file cannot be opened, and any exception is
        // also turned into null; the caller checks for null and releases the player.
        Uri uri = Uri.fromFile(file);
        try {
            return MediaPlayer.create(mActivity, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage(IMMessage message) {
        // Both branches call sendMsg, so every favorite type is sent the same way.
        int type = mCollectBean.getType();
        switch (type) {
            case CollectBean.TYPE_TEXT:
            case CollectBean.TYPE_GROUP_TEXT:
                sendMsg(message);
                break;
            default:
                sendMsg(message);
                break;
        }

    }

    /**
     * 分享信息
     */
    private void sendMsg(IMMessage message) {
        // Sends the message with the resend flag false. On success it dismisses the operate popup,
        // which is always set because forwarding starts from it, and shows a success toast; a
        // failure toast appends the SDK's error code, and an exception is only logged.
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(
                new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        mOperatePopupWindow.dismiss();
                        ToastUtil.showShort(mActivity, getString(R.string.send_success));
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtil.showShort(mActivity, getString(R.string.forward_video_msg_fail) + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.e(TAG, exception.toString());
                    }
                });
    }

    /**
     * Only logs the minimize broadcast; no state here changes on it.
     */
    private BroadcastReceiver mAVChatMinimizeReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(TAG, "onReceive");
        }
    };

    /**
     * 打开收藏详情页
     */
    public static void open(Activity activity, CollectBean collectBean) {
        // The favorite travels as a Parcelable extra under EXTRA_COLLECT, which initData requires.
        Intent intent = new Intent(activity, FavoritesDetailActivity.class);
        intent.putExtra(EXTRA_COLLECT, collectBean);
        activity.startActivity(intent);
    }

}
