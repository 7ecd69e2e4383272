// Stand-in for TwinklingRefreshLayout's BallPulseView footer: three balls, drawn in the normal colour and in the
// animating colour while loading.
package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.lcodecore.tkrefreshlayout.IBottomView;

public class BallPulseView extends View implements IBottomView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private final float mRadius;
    private int mNormalColor = Color.GRAY;
    private int mAnimatingColor = Color.DKGRAY;
    private boolean mWorking;

    public BallPulseView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mSize = (int) (60 * density);
        mRadius = 4 * density;
    }

    public void setNormalColor(int color) {
        mNormalColor = color;
        invalidate();
    }

    public void setAnimatingColor(int color) {
        mAnimatingColor = color;
        invalidate();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onWorkingChanged(boolean working) {
        mWorking = working;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mWorking ? mAnimatingColor : mNormalColor);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float gap = mRadius * 3;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(cx + i * gap, cy, mRadius, mPaint);
        }
    }
}
