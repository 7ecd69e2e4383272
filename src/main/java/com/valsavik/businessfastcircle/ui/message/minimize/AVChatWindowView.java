/*
 * Floating call window added straight to the WindowManager as an overlay, showing either the
 * remote video stream or an audio-call timer. The constructor inflates the layout and wires
 * dragging. show() picks the mode view, places a 64 by 98 dp window at the top right and starts
 * the timer for audio calls. Dragging moves the window by updating its layout params, a near-still
 * tap hides it and opens AVChatActivity, and updateAVChatType tears down the old mode before
 * showing the new one.
 */
package com.valsavik.businessfastcircle.ui.message.minimize;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.avchatkit.activity.AVChatActivity;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;

public class AVChatWindowView extends FrameLayout {

    private static final String TAG = "AVChatWindowView";
    private Context mContext;
    private String mAccount;
    private int mAVChatType;
    private FrameLayout mAudioContainerFL;
    private Chronometer mAudioChatTimeTV;
    private LinearLayout mVideoContainerLL;
    private AVChatSurfaceViewRenderer mViewRenderer;
    private View mWindowView;
    private WindowManager.LayoutParams mWindowLP;
    private WindowManager mWindowManager;
    /**
     * Chronometer base, read against SystemClock.elapsedRealtime(); used only in audio mode.
     */
    private long mTime = 0;

    private int mLastX;//记录初始的X点
    private int mLastY;//记录初始的Y点
    private int mParamX;//记录悬浮窗的X轴坐标
    private int mParamY;//记录悬浮窗的Y轴坐标

    public AVChatWindowView(Context context, String account, int avChatType, long time) {
        super(context);
        mContext = context;
        mAccount = account;
        mAVChatType = avChatType;
        mTime = time;

        mWindowView = LayoutInflater.from(mContext).inflate(R.layout.layout_avchat_windowview, null);
        mVideoContainerLL = (LinearLayout) mWindowView.findViewById(R.id.ll_layout_avchat_windowview_video);
        mAudioContainerFL = (FrameLayout) mWindowView.findViewById(R.id.fl_layout_avchat_windowview_auido);
        mAudioChatTimeTV = (Chronometer) mWindowView.findViewById(R.id.tv_layout_avchat_windowview_chat_time);
        mWindowView.setOnTouchListener(mOnTouchListener);
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        showAVChatView();

        // Reached only through callOnClick from the touch listener.
        mWindowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                Intent intent = new Intent(mContext.getApplicationContext(), AVChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        mWindowLP = new WindowManager.LayoutParams();
        mWindowLP.format = 1;
        mWindowLP.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowLP.gravity = Gravity.TOP | Gravity.LEFT;
        // Left gravity plus x set to screen width minus the 64 dp window width puts the window
        // flush against the right edge; on a 1080 px screen at 3x density that is 1080 - 192 =
        // 888.
        mWindowLP.x = DisplayUtil.getScreenWidth(mContext) - (int) DisplayUtil.dpToPx(mContext, 64);
        mWindowLP.y = 0;
        LogUtil.e(TAG, mWindowLP.x + "," + mWindowLP.y + "init");
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowLP.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowLP.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWindowLP.width = (int) DisplayUtil.dpToPx(mContext, 64);
        mWindowLP.height = (int) DisplayUtil.dpToPx(mContext, 98);

        mWindowManager.addView(mWindowView, mWindowLP);

        if (mAVChatType == AVChatType.AUDIO.getValue()) {
            LogUtil.e(TAG, "时间" + mTime + "," + SystemClock.elapsedRealtime());
            // The chronometer shows elapsedRealtime minus this base, so mTime must be an
            // elapsedRealtime timestamp of the call start: a base of 1,000,000 ms with the clock
            // at 1,065,000 ms displays 01:05.
            mAudioChatTimeTV.setBase(mTime);
            mAudioChatTimeTV.start();
        }
    }

    private void addIntoSmallSizePreviewLayout(SurfaceView surfaceView) {
        // A view can have only one parent, so the renderer is detached from any earlier container
        // before being added here; setZOrderMediaOverlay then layers its surface as a media
        // overlay.
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        mVideoContainerLL.removeAllViews();
        mVideoContainerLL.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
    }

    public void hide() {
        if (mWindowManager != null) {
            // isAttachedToWindow exists from KitKat on; checking it keeps removeView from running
            // on a view that is not attached, which would throw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (mWindowView.isAttachedToWindow()) {
                    mWindowManager.removeView(mWindowView);
                }
            }
            // A null renderer unbinds the remote video from this window; any non-video type is
            // treated as audio and its timer is stopped.
            if (mAVChatType == AVChatType.VIDEO.getValue()) {
                AVChatManager.getInstance().setupRemoteVideoRender(mAccount, null, false, 0);
            } else {
                mAudioChatTimeTV.stop();
            }
        }
    }

    /**
     * Moves the window to absolute coordinates; show() must have run first, since mWindowLP is
     * created there.
     */
    public void setLocation(int x, int y) {
        mWindowLP.x = x;
        mWindowLP.y = y;
        LogUtil.e(TAG, mWindowLP.x + "," + mWindowLP.y);
        mWindowManager.updateViewLayout(mWindowView, mWindowLP);
    }

    public void updateAVChatTime(long time) {
        // Restarts the timer from a new base in audio mode; in video mode the call does nothing.
        if (mAVChatType == AVChatType.AUDIO.getValue()) {
            mAudioChatTimeTV.setBase(time);
            mAudioChatTimeTV.start();
        }
    }

    public void updateAVChatType(int avChatType) {
        // Same-type updates do nothing. Leaving video unbinds the render and drops the renderer,
        // so the next switch to video builds a fresh one; leaving audio just hides the timer
        // panel.
        if (avChatType != mAVChatType) {
            if (mAVChatType == AVChatType.VIDEO.getValue()) {
                AVChatManager.getInstance().setupRemoteVideoRender(mAccount, null, false, 0);
                mViewRenderer = null;
                mVideoContainerLL.removeAllViews();
                mVideoContainerLL.setVisibility(GONE);
            } else if (mAVChatType == AVChatType.AUDIO.getValue()) {
                mAudioContainerFL.setVisibility(GONE);
            }
            mAVChatType = avChatType;
            showAVChatView();
        }
    }

    /**
     * 根据通话类型显示视频画面或语音界面
     */
    private void showAVChatView() {
        if (mAVChatType == AVChatType.VIDEO.getValue()) {
            mVideoContainerLL.setVisibility(VISIBLE);
            if (mViewRenderer == null) {
                mViewRenderer = new AVChatSurfaceViewRenderer(mContext);
            }
            AVChatManager.getInstance().setupRemoteVideoRender(mAccount, mViewRenderer, false, 2);
            addIntoSmallSizePreviewLayout(mViewRenderer);
        } else {
            mAudioContainerFL.setVisibility(VISIBLE);
        }
    }

    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 获取按下时x,y坐标
                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();
                    // 获取按下时悬浮窗的x,y坐标
                    mParamX = mWindowLP.x;
                    mParamY = mWindowLP.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Window position is its position at touch-down plus the finger's total
                    // travel: a touch down at (100, 200) with the window at (300, 0), then a move
                    // to (130, 250), puts the window at (330, 50).
                    int dx = (int) event.getRawX() - mLastX;
                    int dy = (int) event.getRawY() - mLastY;
                    mWindowLP.x = mParamX + dx;
                    mWindowLP.y = mParamY + dy;
                    LogUtil.e(TAG, mWindowLP.x + "," + mWindowLP.y);
                    mWindowManager.updateViewLayout(mWindowView, mWindowLP);
                    break;
                case MotionEvent.ACTION_UP:
                    // Travel under 5 px on both axes counts as a tap; anything longer was a drag
                    // and triggers no click.
                    if (Math.abs(event.getRawX() - mLastX) < 5 && Math.abs(event.getRawY() - mLastY) < 5) {
                        mWindowView.callOnClick();
                    }
                    break;
            }
            // Returning true consumes each event, so the view's normal click detection never sees
            // the gesture.
            return true;
        }
    };
}
