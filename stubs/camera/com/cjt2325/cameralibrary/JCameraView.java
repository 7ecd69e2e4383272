// Stand-in for JCameraView (com.cjt2325.cameralibrary): the camera view of CameraActivity. A camera is a device
// that can't be had here, so no photo or recording is ever taken and JCameraListener never fires. It doesn't
// report through ErrorListener.onError either (CameraActivity would answer that with RESULT_CANCELED at once).
// Instead the view says the camera can't be used and offers its left (back) button, whose ClickListener lets
// CameraActivity finish with RESULT_CANCELED.
// The options set (duration, save path, features, quality) are kept and shown in the hint.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    /** setFeatures: photos only, recordings only, or both. */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    private final TextView mHintTV;
    private int mDuration = 10 * 1000;
    private int mFeatures = BUTTON_STATE_BOTH;
    private String mSaveVideoPath;
    private int mMediaQuality;
    private ErrorListener mErrorListener;
    private JCameraListener mJCameraListener;
    private ClickListener mLeftClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);

        mHintTV = new TextView(context);
        mHintTV.setTextColor(Color.WHITE);
        mHintTV.setGravity(Gravity.CENTER);
        addView(mHintTV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView backTV = new TextView(context);
        backTV.setText("返回");
        backTV.setTextColor(Color.WHITE);
        backTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        backTV.setPadding(padding, padding, padding, padding);
        backTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftClickListener != null) {
                    mLeftClickListener.onClick();
                }
            }
        });
        addView(backTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        showHint();
    }

    /** The longest recording, in milliseconds. */
    public void setDuration(int duration) {
        mDuration = duration;
        showHint();
    }

    public void setSaveVideoPath(String path) {
        mSaveVideoPath = path;
    }

    public void setFeatures(int state) {
        mFeatures = state;
        showHint();
    }

    public void setMediaQuality(int quality) {
        mMediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        mJCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        mLeftClickListener = clickListener;
    }

    /** The real view opens the camera here; there is none to open. */
    public void onResume() {
    }

    /** The real view releases the camera here; there is none to release. */
    public void onPause() {
    }

    private void showHint() {
        String what;
        if (mFeatures == BUTTON_STATE_ONLY_CAPTURE) {
            what = "拍照";
        } else if (mFeatures == BUTTON_STATE_ONLY_RECORDER) {
            what = "录像（最长" + mDuration / 1000 + "秒）";
        } else {
            what = "拍照和录像（最长" + mDuration / 1000 + "秒）";
        }
        mHintTV.setText("此设备没有可用的相机，无法" + what);
    }
}
