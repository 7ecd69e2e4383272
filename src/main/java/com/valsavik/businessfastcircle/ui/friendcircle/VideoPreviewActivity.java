/*
 * Plays one video in a loop full screen, taking its path from the launch intent, and offers an
 * optional delete button and a long-press menu for saving the video. open() puts the path and
 * delete flag into the intent, and initData reads them back before building and starting the
 * player on the texture view. Back and a tap on the video both close the screen, while delete
 * posts a DeleteSelectVideoEvent carrying the path and then closes. Long press opens a popup whose
 * save option downloads the path into the download directory and adds the file to the album.
 * onDestroy dismisses the popup and stops the player.
 */
package com.valsavik.businessfastcircle.ui.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.DeleteSelectVideoEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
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

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 小视频预览界面
 */

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoPreviewActivity";

    private VodPlayer mVodPlayer;//视频播放器实例

    private AdvanceTextureView mAdvanceTextureView;//视频展示区域

    private LinearLayout mBackLL;//返回按钮
    private TextView mTitleTV;//中间标题栏
    private ImageView mDeleteIV;//右侧删除按钮
    private String mVideoPath;//需要预览的视频路径
    private boolean mShowDelete = true;//是否显示删除按钮

    private PopupWindow mOperatePopupWindow;//长按操作弹窗

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        // Keeps the display awake while this window is visible, so the looping playback is not
        // interrupted by the screen timeout.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_video_preview;
    }


    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mDeleteIV = byId(R.id.iv_layout_top_bar_operate);

        // The top bar's operate icon is reused as the delete button. It is widened to 50dp
        // converted to pixels and stretched to the bar's full height, which widens its tap area.
        // The cast requires its parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDeleteIV.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.dpToPx(mActivity, 50);
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mDeleteIV.setLayoutParams(layoutParams);
        mDeleteIV.setImageResource(R.drawable.delete);
        mAdvanceTextureView = byId(R.id.adv_activity_video_preview);
    }

    @Override
    public void initData() {
        // These keys must match the ones written by open(). A missing "show_delete" extra defaults
        // to true, so the delete button stays visible.
        mVideoPath = getIntent().getStringExtra("video_path");
        mShowDelete = getIntent().getBooleanExtra("show_delete", true);
        if (!mShowDelete) {
            mDeleteIV.setVisibility(View.GONE);
        }
        // initPlayer builds the player from mVideoPath, so it has to run after the path is read.
        // It and the line above also use views found in initView, so initView must run first.
        initPlayer();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mDeleteIV.setOnClickListener(this);
        mAdvanceTextureView.setOnClickListener(this);
        // Returning true consumes the long press, so the texture view's click listener, which
        // closes the screen, does not also fire.
        mAdvanceTextureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showOperatePopupWindow();
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.iv_layout_top_bar_operate:
                // Deleting removes nothing here. The path is handed on the default EventBus to any
                // subscriber that holds the selection, and the screen then closes.
                DeleteSelectVideoEvent event = new DeleteSelectVideoEvent();
                event.setVideoPath(mVideoPath);
                EventBus.getDefault().post(event);
                finish();
                break;
            case R.id.adv_activity_video_preview:
                finish();
                break;
        }
    }

    /**
     * Set as the player's retry callback in initPlayer. It shows the player's two retry codes in a
     * short toast.
     */
    private NEAutoRetryConfig.OnRetryListener onRetryListener = new NEAutoRetryConfig.OnRetryListener() {
        @Override
        public void onRetry(int i, int i1) {
            ToastUtil.showShort(mActivity, "开始重试，错误类型：" + i + "，附加信息：" + i1);
        }
    };

    private void initPlayer() {
        // The player SDK is initialised with default options each time a player is built, and this
        // has to happen before buildVodPlayer.
        PlayerManager.init(mActivity, new SDKOptions());
        VideoOptions videoOptions = new VideoOptions();
        // 50 * 1024 * 1024 = 52,428,800 bytes of buffer.
        videoOptions.bufferSize = 50 * 1024 * 1024;//缓存设置
        videoOptions.hardwareDecode = false;//硬解还是软解，true：硬解 false：软解
        videoOptions.bufferStrategy = VideoBufferStrategy.ANTI_JITTER;//缓冲策略：抗抖动
        videoOptions.loopCount = -1;//循环播放次数
        videoOptions.isAccurateSeek = true;//是否是精准seek
        mVodPlayer = PlayerManager.buildVodPlayer(mActivity, mVideoPath, videoOptions);

        AutoRetryConfig autoRetryConfig = new AutoRetryConfig();
        autoRetryConfig.count = 0;//重试次数
        autoRetryConfig.delayDefault = 3000L;//重试延迟时间，单位毫秒
        autoRetryConfig.retryListener = onRetryListener;//重试回调
        mVodPlayer.setAutoRetryConfig(autoRetryConfig);

        mVodPlayer.registerPlayerObserver(new ShortPlayerObserver(0) {
            @Override
            public void onPrepared(MediaInfo mediaInfo) {
                super.onPrepared(mediaInfo);
            }

            @Override
            public void onError(int code, int extra) {

            }

            @Override
            public void onFirstVideoRendered() {
                // The render view is bound before start, so nothing is needed here.
            }
        }, true);

        mVodPlayer.setupRenderView(mAdvanceTextureView, VideoScaleMode.FIT);

        // start() is called last, after the options, retry config, observer and render view are
        // all attached to the player.
        mVodPlayer.start();
    }

    /**
     * 长按之后展示操作弹框
     */
    private void showOperatePopupWindow() {
        // Works as a toggle. When no popup exists or it is hidden, a fresh one is inflated and
        // shown; otherwise the showing one is dismissed. A new popup and new listeners are built
        // on every show.
        if (mOperatePopupWindow == null || !mOperatePopupWindow.isShowing()) {
            // Reuses the QR code operate layout with the share entry hidden, so only save and
            // cancel remain.
            View operateView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_qrcode_operate, null);
            TextView shareTV = operateView.findViewById(R.id.tv_popwindow_qrcode_operate_share);
            TextView saveTV = operateView.findViewById(R.id.tv_popwindow_qrcode_operate_save);
            TextView cancelTV = operateView.findViewById(R.id.tv_popwindow_qrcode_operate_cancel);
            shareTV.setVisibility(View.GONE);
            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialogUtil.showProgress(mActivity, getString(R.string.prompt_in_save_video));
                    // The file name is the current time in milliseconds. For example, a time of
                    // 1234567890123 gives 1234567890123.mp4 under DOWNLOAD_SAVE_ROOT_PATH. The
                    // progress dialog stays up until the download listener hides it.
                    String filePath = Constant.DOWNLOAD_SAVE_ROOT_PATH
                            + File.separator
                            + System.currentTimeMillis()
                            + ".mp4";
                    downloadFile(mVideoPath, filePath);
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatePopupWindow.dismiss();
                }
            });
            // The popup fills the screen in both dimensions and is placed at 0,0 with no gravity,
            // so it covers the whole activity.
            mOperatePopupWindow = new PopupWindow(operateView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mOperatePopupWindow.showAtLocation(operateView, Gravity.NO_GRAVITY, 0, 0);
        } else {
            mOperatePopupWindow.dismiss();
        }
    }

    /**
     * 下载文件
     */
    private void downloadFile(String fileUrl, final String fileSavePath) {
        // FileDownloader is set up with the application instance on each save, before the task is
        // created. The task writes to fileSavePath, and the listener below reports the result.
        FileDownloader.setup(LocalApplication.getInstance());
        FileDownloader.getImpl().create(fileUrl)
                .setPath(fileSavePath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "pending");
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "connected");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "progress");
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        LogUtil.e(TAG, "blockComplete");
                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        LogUtil.e(TAG, "retry");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        LogUtil.e(TAG, "completed");

                        // Only this callback and error() touch the UI; the other callbacks just
                        // log. The file is added to the album only once the download has
                        // completed, and then the progress dialog is hidden and a success toast
                        // shown.
                        CommonUtil.saveVideoToAlbum(mActivity, new File(fileSavePath));
                        CustomDialogUtil.hideProgress();
                        ToastUtil.showShort(mActivity, getString(R.string.save_success));
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable ex) {
                        // On error the dialog is hidden, the failure is logged and the user is told.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, "error: " + ex);
                        ToastUtil.showShort(mActivity, "保存失败");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        LogUtil.e(TAG, "warn");
                    }
                }).start();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity is torn down, so its window is not left
        // showing after the activity is gone.
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        }
        super.onDestroy();
        // The null check covers a teardown before initPlayer has assigned a player. Clearing the
        // field afterwards drops the reference to the stopped player.
        if (mVodPlayer != null) {
            mVodPlayer.stop();
            mVodPlayer = null;
        }
    }

    /***
     * 打开视频预览界面
     * @param activity
     * @param videoPath 需要预览的视频路径
     * @param showDelete 是否显示删除按钮
     */
    public static void open(Activity activity, String videoPath, boolean showDelete) {
        // Both extra keys must match the ones read in initData.
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("show_delete", showDelete);
        activity.startActivity(intent);
    }
}
