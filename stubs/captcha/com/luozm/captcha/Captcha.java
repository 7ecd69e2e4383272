// Stand-in for Captcha (com.luozm.captcha): a slide check, inflated from XML. The user drags a slider to the
// right end; reaching the end passes (CaptchaListener.onAccess with the milliseconds the slide took), letting go
// short of it fails (onFailed with the count so far; at the third failure onMaxFailed and the count starts
// over) and the slider goes back. The text a listener returns is shown under the slider. Once passed, the
// slider stays at the end and takes no more input.
package com.luozm.captcha;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Captcha extends LinearLayout {
    public interface CaptchaListener {
        /** Passed; returns the text to show. */
        String onAccess(long time);

        /** Let go short of the end; returns the text to show. */
        String onFailed(int failCount);

        /** Failed too often; returns the text to show. */
        String onMaxFailed();
    }

    private static final int MAX_FAILED_COUNT = 3;

    private final SeekBar mSeekBar;
    private final TextView mHintTV;
    private CaptchaListener mCaptchaListener;
    private int mFailCount;
    private boolean mPassed;
    private long mStartTime;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Captcha(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(100);
        mHintTV = new TextView(context);
        mHintTV.setGravity(Gravity.CENTER);
        mHintTV.setText("向右拖动滑块完成验证");
        addView(mSeekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mHintTV, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mStartTime = SystemClock.uptimeMillis();
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!mPassed && progress >= seekBar.getMax()) {
                    access();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!mPassed) {
                    fail();
                }
            }
        });
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        mCaptchaListener = captchaListener;
    }

    private void access() {
        mPassed = true;
        mSeekBar.setEnabled(false);
        long time = SystemClock.uptimeMillis() - mStartTime;
        if (mCaptchaListener != null) {
            mHintTV.setText(mCaptchaListener.onAccess(time));
        }
    }

    private void fail() {
        mFailCount++;
        String text;
        if (mFailCount >= MAX_FAILED_COUNT) {
            mFailCount = 0;
            text = mCaptchaListener != null ? mCaptchaListener.onMaxFailed() : null;
        } else {
            text = mCaptchaListener != null ? mCaptchaListener.onFailed(mFailCount) : null;
        }
        if (text != null) {
            mHintTV.setText(text);
        }
        mSeekBar.setProgress(0);
    }
}
