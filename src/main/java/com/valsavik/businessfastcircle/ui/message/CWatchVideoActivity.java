/*
 * Plays the video attached to a chat message full screen, downloading it first when the attachment
 * is not yet on disk. onCreate reads the message from the intent, binds the views, registers the
 * messaging service's status and progress observers and starts the download. Playback begins from
 * play() or from the status observer once the attachment's local path is known, and only after the
 * surface exists. The MediaPlayer is created in onResume and released in onPause, while a
 * Handler-posted runnable drives the seek bar and clocks and an int state (stop, playing, pause)
 * steers the play/pause button. A long press offers saving a separate copy from the attachment URL
 * to the album, and a broadcast receiver mutes or unmutes the player following a shared
 * minimized-call flag.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.util.AudioFocusUtil;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.activity.WatchPicAndVideoMenuActivity;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Implements SurfaceHolder.Callback so playback can wait for the drawing surface; playVideo
 * refuses to start while isSurfaceCreated is false.
 */
public class CWatchVideoActivity extends UI implements SurfaceHolder.Callback {

    private static final String TAG = "CWatchVideoActivity";
    // Intent 参数键
    public static final String INTENT_EXTRA_DATA = "EXTRA_DATA";
    /**
     * Optional boolean extra; when it is absent parseIntent treats it as true and the menu button
     * is shown.
     */
    public static final String INTENT_EXTRA_MENU = "EXTRA_MENU";
    // 播放状态
    private static final int PLAY_STATE_PLAYING = 1;
    /**
     * The play/pause button dispatches on these values; PLAYING is set by timeRunnable rather than
     * by playVideo, and completion resets the state to STOP.
     */
    private static final int PLAY_STATE_STOP = 2;
    private static final int PLAY_STATE_PAUSE = 3;

    // 播放器相关变量
    private MediaPlayer mediaPlayer = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Created during construction on the main thread, so timeRunnable runs there and may touch
     * views; its callbacks are removed on pause and on completion.
     */
    private Handler handlerTimes = new Handler();
    private boolean isShowMenu = true;
    /**
     * Whether the SurfaceView's surface currently exists; set in surfaceCreated, cleared in
     * surfaceDestroyed, and checked by onResume and playVideo.
     */
    private boolean isSurfaceCreated = false;
    protected TextView fileInfoTextView;
    /**
     * Video length in seconds as returned by TimeUtil.getSecondsByMilliseconds, set by
     * showVideoInfo; it stays 0 when the metadata has no duration, which keeps the remaining-time
     * label hidden.
     */
    protected long videoLength = 0;
    /**
     * Local path of the downloaded attachment, set in onDownloadSuccess before playVideo reads it
     * as the data source.
     */
    protected String videoFilePath;
    private IMMessage message;
    /**
     * Handle of the running attachment download; non-null only between download() and success,
     * failure or stopDownload, and abort() is called on it to cancel.
     */
    private AbortableFuture downloadFuture;
    /**
     * Drives the download button icon; set true by download() and false only by stopDownload().
     */
    private boolean downloading;
    private View downloadLayout;
    private View downloadProgressBackground;
    private View downloadProgressForeground;
    /**
     * Last fraction, from 0 to 1, drawn in the progress bar; attachmentProgressObserver uses it to
     * throttle redraws to steps of about 10%.
     */
    private float lastPercent;
    private TextView downloadProgressText;
    private TextView playTimeTextView;
    private View videoIcon;
    private SurfaceView surfaceView;
    private ImageView downloadBtn;
    // 播放器状态
    private int playState = PLAY_STATE_STOP;

    private ActionBar actionBar;
    private ImageView mCloseIV;
    private ImageView mAllIV;
    private SeekBar mProgressSB;
    private TextView mCurrentPlayTimeTV;
    private TextView mMaxPlayTimeTV;
    private ImageView mPlayPauseIV;
    /**
     * Long-press popup offering save and cancel; kept in a field so a second long press dismisses
     * the one showing.
     */
    private PopupWindow mOperatePopupWindow;

    /**
     * Opens the player for a video message with the menu button shown, since parseIntent defaults
     * the menu flag to true. The message travels as a Serializable extra and must carry a
     * VideoAttachment.
     */
    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_DATA, message);
        intent.setClass(context, CWatchVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as start(Context, IMMessage) but lets the caller hide the button that opens the
     * picture-and-video menu.
     */
    public static void start(Context context, IMMessage message, boolean isShowMenu) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_DATA, message);
        intent.putExtra(INTENT_EXTRA_MENU, isShowMenu);
        intent.setClass(context, CWatchVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_nim_watch_video_activity);

        // The receiver listens for the minimize action and is unregistered in onDestroy; it only
        // changes the volume of a player that exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valsavik.businessfastcircle.avchat.minimize");
        registerReceiver(mAVChatMinimizeReceive, intentFilter);

        // initToolBar
        NimToolBarOptions options = new NimToolBarOptions();
        options.navigateId = R.drawable.nim_actionbar_white_back_icon;
        // Order matters: parseIntent sets message and isShowMenu before findViews reads the flag,
        // showVideoInfo needs fileInfoTextView from findViews, and the observers are registered
        // before download() so no status or progress event for this message is missed.
        parseIntent();
        findViews();
        showVideoInfo();
        registerObservers(true);
        // Does nothing when the attachment is already transferred with a local path; playback then
        // starts from play() once the surface and player exist.
        download(); // auto download
    }

    /*******************************
     * 生命周期
     ***********************************/
    @Override
    public void onResume() {
        super.onResume();
        // 请求音频焦点
        AudioFocusUtil.requestTheAudioFocus(this);
        // A fresh player is made on every resume because onPause releases and nulls it. If the
        // surface survived the pause, surfaceCreated will not fire again, so play() is called
        // here; otherwise surfaceCreated starts it.
        mediaPlayer = new MediaPlayer();

        if (isSurfaceCreated) {
            play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 释放音频焦点
        AudioFocusUtil.releaseTheAudioFocus(this);
        // Stops and releases the player; any pending time update then finds no player and does not
        // repost itself.
        stopMediaPlayer();
    }

    @Override
    public void onBackPressed() {
        // Aborts a running attachment download before the activity is left through the back key.
        stopDownload();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the two observers and the receiver registered in onCreate, pairing each
        // registration.
        registerObservers(false);
        unregisterReceiver(mAVChatMinimizeReceive);
    }

    /*******************************
     * 方法
     ****************************************************/
    private void parseIntent() {
        // The message extra is a precondition: its time is read at once for the title, so every
        // caller has to supply it.
        message = (IMMessage) getIntent().getSerializableExtra(INTENT_EXTRA_DATA);
        setTitle(String.format("视频发送于%s", TimeUtil.getDateString(message.getTime())));
        isShowMenu = getIntent().getBooleanExtra(INTENT_EXTRA_MENU, true);
    }

    private void findViews() {
        // 获取组件
        downloadLayout = findViewById(R.id.layoutDownload);
        downloadProgressBackground = findViewById(R.id.downloadProgressBackground);
        downloadProgressForeground = findViewById(R.id.downloadProgressForeground);
        downloadProgressText = findViewById(R.id.downloadProgressText);
        videoIcon = findViewById(R.id.videoIcon);
        surfaceView = findViewById(R.id.videoView);
        surfaceHolder = surfaceView.getHolder();
        // Requests the push-buffer surface type used for media playback; the callback added next
        // reports when the surface exists.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        // A long press toggles the save popup; returning false leaves the event unconsumed.
        surfaceView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperatePopupWindow();
                return false;
            }
        });
        mCloseIV = findViewById(R.id.iv_c_nim_watch_video_activity_close);
        mAllIV = findViewById(R.id.iv_c_nim_watch_video_activity_all);
        // Relies on parseIntent having already set isShowMenu.
        if (isShowMenu) {
            mAllIV.setVisibility(View.VISIBLE);
        } else {
            mAllIV.setVisibility(View.GONE);
        }
        mPlayPauseIV = findViewById(R.id.iv_c_nim_watch_video_activity_play_pause);
        mProgressSB = findViewById(R.id.sb_c_nim_watch_video_activity_progress);
        mCurrentPlayTimeTV = findViewById(R.id.tv_c_nim_watch_video_activity_current_play_time);
        mMaxPlayTimeTV = findViewById(R.id.tv_c_nim_watch_video_activity_max_play_time);
        // 统一Seekbar的Thumb颜色
        mProgressSB.getThumb().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        mCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAllIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CWatchPicAndVideoMenuActivity.startActivity(CWatchVideoActivity.this, message);
            }
        });
        // Progress and max are in milliseconds: max is the duration set in onPrepared and
        // timeRunnable writes the current position.
        mProgressSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so updates written by timeRunnable do not loop back into
                // seekTo; drags while paused or stopped move the bar but not the player.
                if (fromUser) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Dispatches on playState: PAUSE resumes, PLAYING pauses, STOP prepares the file again
        // from the start. playVideo leaves the state at STOP until timeRunnable first runs, so a
        // tap in that short gap goes to playVideo again.
        mPlayPauseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playState == PLAY_STATE_PAUSE) {
                    resumeVideo();
                } else if (playState == PLAY_STATE_PLAYING) {
                    pauseVideo();
                } else if (playState == PLAY_STATE_STOP) {
                    playVideo();
                }
            }
        });

        playTimeTextView = findViewById(R.id.lblVideoTimes);
        playTimeTextView.setVisibility(View.INVISIBLE);
        fileInfoTextView = findViewById(R.id.lblVideoFileInfo);
        playTimeTextView.setVisibility(View.INVISIBLE);
        downloadBtn = findViewById(R.id.control_download_btn);
        // Toggles the attachment download; the icon is chosen after the toggle from the new value
        // of downloading, pause while downloading and resume otherwise.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloading) {
                    stopDownload();
                } else {
                    download();
                }
                // reset download button
                downloadBtn.setImageResource(downloading ? R.drawable.nim_icon_download_pause : R.drawable.nim_icon_download_resume);
            }
        });
        actionBar = getSupportActionBar();
    }

    private void initActionbar() {
        TextView menu = findView(R.id.actionbar_menu);
        if (isShowMenu) {
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WatchPicAndVideoMenuActivity.startActivity(CWatchVideoActivity.this, message);

                }
            });
        } else {
            menu.setVisibility(View.GONE);
        }
    }

    /**
     * Fits the surface inside the screen, keeping the video's aspect ratio and centering it with
     * equal margins; it returns early until the player knows the video size. Example: a 1080x1920
     * portrait screen and a 1280x720 video give 0.5625 < 1.78, so the else branch sets height
     * 720*1080/1280 = 607 and margins (1920-607)/2 = 656 above and below.
     */
    private void initVideoSize() {
        if (mediaPlayer == null) {
            return;
        }
        int vWidth = mediaPlayer.getVideoWidth();
        int vHeight = mediaPlayer.getVideoHeight();
        if (vWidth <= 0 || vHeight <= 0) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Screen relatively wider than the video: fill the height and pad left and right.
        if ((float) width / height > (float) vWidth / vHeight) {
            int currentW = vWidth * height / vHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(currentW, height);
            int margin = (width - currentW) / 2;
            params.setMargins(margin, 0, margin, 0);
            surfaceView.setLayoutParams(params);
        } else {
            int currentH = vHeight * width / vWidth;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, currentH);
            int margin = (height - currentH) / 2;
            params.setMargins(0, margin, 0, margin);
            surfaceView.setLayoutParams(params);
        }
    }

    /**
     * Tears down the player: stop only if it is playing, then reset and release, and null the
     * field so every other null check treats playback as gone.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 暂停视频
     */
    protected void pauseVideo() {
        mPlayPauseIV.setImageResource(R.drawable.pause_white);
        // Pauses only a player that is actually playing and cancels timeRunnable so the bar and
        // clock freeze at the paused position; the icon changes in either case.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handlerTimes.removeCallbacks(timeRunnable);
            playState = PLAY_STATE_PAUSE;
        }
    }

    /**
     * 重新开始视频
     */
    protected void resumeVideo() {
        mPlayPauseIV.setImageResource(R.drawable.music_play);
        // Restarts from the paused position and reposts timeRunnable after 100 ms to resume the
        // one-second updates.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            playState = PLAY_STATE_PLAYING;
            handlerTimes.postDelayed(timeRunnable, 100);
        }
    }

    /**
     * 播放视频
     */
    protected void playVideo() {
        mPlayPauseIV.setImageResource(R.drawable.music_play);
        // With no player, as after onPause, nothing happens. A playing player is stopped; an idle
        // one first gets the surface attached, which needs the surface to exist.
        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            } else {
                if (!isSurfaceCreated) {
                    ToastHelper.showToast(this, R.string.look_video_fail_try_again);
                    return;
                }
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // reset() returns the player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(videoFilePath);
            } catch (Exception e) {
                ToastHelper.showToast(this, R.string.look_video_fail_try_again);
                e.printStackTrace();
                return;
            }
            // Listeners are attached before prepareAsync, so onPrepared is in place to start
            // playback when preparation finishes.
            setMediaPlayerListener();
            mediaPlayer.prepareAsync();
        }
    }

    // MediaPlayer的监听
    private void setMediaPlayerListener() {
        // 为mediaPlayer播放完设置监听
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.e(TAG, "");
                // At the end the state returns to STOP, so the next tap replays from the start
                // through playVideo; the bar is pushed to its max and the time updates are
                // cancelled.
                mPlayPauseIV.setImageResource(R.drawable.pause_white_small);
                playState = PLAY_STATE_STOP;
                playTimeTextView.setText("00:00");
                mProgressSB.setProgress(mediaPlayer.getDuration());
                mCurrentPlayTimeTV.setText(TimeUtil.secToTime((int) TimeUtil.getSecondsByMilliseconds(mediaPlayer.getCurrentPosition())));
                handlerTimes.removeCallbacks(timeRunnable);
            }
        });
        // 为mediaPlayer播放错误设置监听
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // If the built-in player fails, the local file is handed to an external app that
                // handles video and this activity closes; if none can be started a long toast is
                // shown instead. Returning true marks the error handled, so the completion
                // listener is not invoked.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // 设置文件url和类型
                    intent.setDataAndType(Uri.parse("file://" + videoFilePath), "video/3gp");// 3gp
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    ToastHelper.showToastLong(CWatchVideoActivity.this, R.string.look_video_fail);
                }
                return true;
            }
        });

        // 为mediaPlayer设置准备完毕的监听
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts muted while the shared minimized-call flag is set, the same rule the
                // broadcast receiver applies later.
                if (Constant.mInAVChatMinimize) {
                    mediaPlayer.setVolume(0, 0);
                } else {
                    mediaPlayer.setVolume(1, 1);
                }
                mediaPlayer.start();
                // The video size is only known after preparation, so the surface is resized here;
                // the first time update runs after 100 ms and sets playState to PLAYING.
                initVideoSize();
                handlerTimes.postDelayed(timeRunnable, 100);
                // The seek bar works in milliseconds, matching getCurrentPosition in timeRunnable.
                mProgressSB.setMax(mediaPlayer.getDuration());
                mMaxPlayTimeTV.setText(TimeUtil.secToTime((int) TimeUtil.getSecondsByMilliseconds(mediaPlayer.getDuration())));
            }
        });
    }

    private void showVideoInfo() {
        // Both values come from the attachment metadata, so they show before any download; the
        // casts need a VideoAttachment. Duration is in milliseconds, and a non-positive duration
        // shows only the size and leaves videoLength at 0.
        long duration = ((VideoAttachment) message.getAttachment()).getDuration();
        long size = ((VideoAttachment) message.getAttachment()).getSize();

        if (duration <= 0) {
            fileInfoTextView.setText("大小: " + FileUtil.formatFileSize(size));
        } else {
            // Example: a duration of 15000 ms is converted to seconds for the label and the same
            // value is stored in the field read by timeRunnable.
            long videoLength = TimeUtil.getSecondsByMilliseconds(duration);
            fileInfoTextView
                    .setText("大小: " + FileUtil.formatFileSize(size) + ",时长: " + String.valueOf(videoLength)
                            + " 秒");
            this.videoLength = videoLength;
        }
    }

    // 状态观察者
    private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // The observer receives status changes for every message, so events for other messages
            // are ignored, as are events arriving after the activity is destroyed.
            if (!message.isTheSame(CWatchVideoActivity.this.message)) {
                return;
            }

            if (isDestroyedCompatible()) {
                return;
            }

            // A transferred status alone is not enough; the attachment also needs a non-empty
            // local path before playback starts.
            if (message.getAttachStatus() == AttachStatusEnum.transferred) {
                // 下载成功
                if (isVideoHasDownloaded(message)) {
                    onDownloadSuccess(message);
                }
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                onDownloadFailed();
            }
        }
    };

    // 进度观察者
    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // Progress events for other attachments are filtered out by uuid.
            if (!TextUtils.equals(progress.getUuid(), message.getUuid())) {
                return;
            }
            long total = progress.getTotal();
            long transferred = progress.getTransferred();
            // Redraws are throttled: a fraction is drawn when it has grown by at least 0.1 since
            // the last drawn one, on the first event while lastPercent is still 0, and once on
            // reaching 1. Example: events at 0.05, 0.12, 0.16, 0.95 and 1.0 draw 0.05, 0.16, 0.95
            // and 1.0; 0.12 gains only 0.07, and 1.0 gains 0.05 but is drawn by the final-step
            // rule.
            float percent = (float) transferred / total;
            // Clamps overshoot so the bar never exceeds full width and the text shows transferred
            // equal to total.
            if (percent > 1) {
                percent = 1;
                transferred = total;
            }
            if (percent - lastPercent >= 0.1) {
                lastPercent = percent;
                setDownloadProgress(getString(R.string.download_video), transferred, total);
            } else {
                if (lastPercent == 0) {
                    lastPercent = percent;

                    setDownloadProgress(getString(R.string.download_video), transferred, total);
                }

                if (percent == 1 && lastPercent != 1) {
                    lastPercent = percent;

                    setDownloadProgress(getString(R.string.download_video), transferred, total);
                }
            }

        }
    };

    /**
     * One switch registers or unregisters both observers, keeping the calls in onCreate and
     * onDestroy symmetric.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(attachmentProgressObserver, register);
    }

    /**
     * Scales the foreground bar to the background's current width times progress/total and writes
     * both sizes into the label. It is called from observer callbacks, so the view work is posted
     * to the UI thread. Example: 30 MB of 60 MB on a 600 px background gives a 300 px foreground.
     */
    private void setDownloadProgress(final String label, final long progress, final long total) {

        final float percent = (float) ((double) progress / (double) total);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams p = downloadProgressForeground.getLayoutParams();

                p.width = (int) (downloadProgressBackground.getWidth() * percent);

                downloadProgressForeground.setLayoutParams(p);

                downloadProgressText.setText(String.format(getString(R.string.download_progress_description), label, FileUtil
                        .formatFileSize(progress), FileUtil.formatFileSize(total)));
            }
        });
    }

    /**
     * True only when the attachment is reported transferred and its local path is non-empty;
     * download, play and the status observer all use this test.
     */
    private boolean isVideoHasDownloaded(IMMessage message) {
        return message.getAttachStatus() == AttachStatusEnum.transferred
                && !TextUtils.isEmpty(((VideoAttachment) message.getAttachment()).getPath());
    }

    // 开始下载
    private void download() {
        if (!isVideoHasDownloaded(message)) {
            onDownloadStart(message);

            // The future is kept so stopDownload can abort it; completion or failure arrives
            // through statusObserver, not through the future.
            downloadFuture = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
            downloading = true;
        }
    }

    /**
     * Called from surfaceCreated and onResume; it plays only when the file is already local,
     * otherwise the status observer starts playback after the download.
     */
    private void play() {
        if (isVideoHasDownloaded(message)) {
            onDownloadSuccess(message);
        }
    }

    /**
     * Hides the progress overlay, records the local path and starts playback; playVideo itself
     * still needs a live player and surface.
     */
    private void onDownloadSuccess(IMMessage message) {
        downloadFuture = null;

        downloadLayout.setVisibility(View.GONE);

        videoFilePath = ((VideoAttachment) (message.getAttachment())).getPath();

        playVideo();
    }

    /**
     * Clears the future and hides the overlay, then tells the user the download failed.
     */
    private void onDownloadFailed() {
        downloadFuture = null;
        downloadLayout.setVisibility(View.GONE);
        ToastHelper.showToast(CWatchVideoActivity.this, R.string.download_video_fail);
    }

    private void onDownloadStart(IMMessage message) {
        // Resets the bar to zero of the attachment's full size before the overlay is shown.
        setDownloadProgress(getString(R.string.download_video), 0, ((VideoAttachment) (message.getAttachment())).getSize());

        downloadLayout.setVisibility(View.VISIBLE);
    }

    private void stopDownload() {
        // Only an active download is aborted; with no future the flags stay unchanged.
        if (downloadFuture != null) {
            downloadFuture.abort();
            downloadFuture = null;
            downloading = false;
        }
    }

    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // The guard ignores repeated callbacks for a surface already known; surfaceDestroyed
        // clears it so a recreated surface triggers play() again.
        if (!isSurfaceCreated) {
            isSurfaceCreated = true;
            play();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        isSurfaceCreated = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-fits the surface to the new screen dimensions, for example after rotation, keeping
        // the aspect ratio.
        super.onConfigurationChanged(newConfig);
        initVideoSize();
    }

    // 播放进度
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Marks the state as PLAYING and updates the bar and clock. The runnable reposts
            // itself every 1000 ms, but only while playing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playState = PLAY_STATE_PLAYING;
                mProgressSB.setProgress(mediaPlayer.getCurrentPosition());
                mCurrentPlayTimeTV.setText(TimeUtil.secToTime((int) TimeUtil.getSecondsByMilliseconds(mediaPlayer.getCurrentPosition())));
                if (videoLength <= 0) {
                    playTimeTextView.setVisibility(View.INVISIBLE);
                } else {
                    // Remaining time: videoLength is in seconds and the position in milliseconds.
                    // Example: 30 s and a position of 12500 ms give 17500 ms before conversion to
                    // seconds; a position past the metadata length clamps to 0.
                    int playTime = (int) (videoLength * 1000 - mediaPlayer.getCurrentPosition());
                    if (playTime < 0)
                        playTime = 0;
                    playTimeTextView.setVisibility(View.VISIBLE);
                    long playTimeInSeconds = TimeUtil.getSecondsByMilliseconds(playTime);
                    playTimeTextView.setText(TimeUtil.secToTime((int) playTimeInSeconds));
                }
                handlerTimes.postDelayed(this, 1000);
            }
        }
    };

    /************************************
     * 长按显示保存选项
     **********************************************/
    private void showOperatePopupWindow() {
        // A long press while the popup shows closes it instead of opening a second one.
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_qrcode_operate, null);
            TextView shareTV = contentView.findViewById(R.id.tv_popwindow_qrcode_operate_share);
            TextView saveTV = contentView.findViewById(R.id.tv_popwindow_qrcode_operate_save);
            TextView cancelTV = contentView.findViewById(R.id.tv_popwindow_qrcode_operate_cancel);
            // Share is hidden, so only save and cancel are offered.
            shareTV.setVisibility(View.GONE);
            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showUnCancelableProgress(CWatchVideoActivity.this, getString(R.string.prompt_in_save_video));
                    // The copy is fetched again from the attachment's remote URL into the save
                    // root, named by the current time in milliseconds with an .mp4 extension. The
                    // progress dialog cannot be cancelled and is hidden only in completed or
                    // error.
                    String saveFilePath = Constant.DOWNLOAD_SAVE_ROOT_PATH + File.separator + System.currentTimeMillis() + ".mp4";
                    downloadFile(((VideoAttachment) message.getAttachment()).getUrl(), saveFilePath);
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatePopupWindow.dismiss();
                }
            });
            // MATCH_PARENT in both directions, so the popup covers the whole screen.
            mOperatePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mOperatePopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void downloadFile(String url, final String filePath) {
        // The download library is set up with the application instance before getImpl is used.
        FileDownloader.setup(LocalApplication.getInstance());
        FileDownloader.getImpl().create(url)
                .setPath(filePath)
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
                        // Once the file is fully written it is added to the album through
                        // CommonUtil, then the blocking dialog is closed and success is shown.
                        LogUtil.e(TAG, "completed");
                        CommonUtil.saveVideoToAlbum(CWatchVideoActivity.this, new File(filePath));
                        DialogUtil.hideProgress();
                        ToastUtil.showShort(CWatchVideoActivity.this, getString(R.string.save_success));
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // On error the dialog is hidden and a failure message is shown to the user.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, "task");
                        ToastUtil.showShort(CWatchVideoActivity.this, getString(R.string.download_video_fail));
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        LogUtil.e(TAG, "warn");
                    }
                }).start();
    }

    // 视频最小化监听
    private BroadcastReceiver mAVChatMinimizeReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-applies the mute rule from onPrepared when the minimize broadcast arrives, so a
            // video already playing follows the shared flag; with no player nothing changes.
            LogUtil.e(TAG, "onReceive");
            if (mediaPlayer != null) {
                if (Constant.mInAVChatMinimize) {
                    mediaPlayer.setVolume(0, 0);
                } else {
                    mediaPlayer.setVolume(1, 1);
                }
            }
        }
    };
}
