// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): a layout that fills itself with its content
// child, with a refresh header above the content and a load-more footer below it. Pulling down while the target
// view (or the content) is at its top, past the header, starts a refresh; pulling up at its bottom, past the
// footer, starts a load-more (unless turned off). The header (footer) stays shown and the listener is called;
// finishRefreshing() (finishLoadmore()) ends it and slides the header (footer) away.
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

public class TwinklingRefreshLayout extends ViewGroup {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    /**
     * The content moves half as far as the finger.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 250;

    private IHeaderView mHeaderView;
    private IBottomView mBottomView;
    /**
     * The view whose scroll position decides whether a pull refreshes; the content child when unset.
     */
    private View mTargetView;
    private RefreshListenerAdapter mRefreshListener;
    private boolean mEnableLoadmore = true;

    private int mState = STATE_NONE;
    /**
     * Offset of the content: above 0 the header shows, below 0 the footer.
     */
    private float mSpinner;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private float mDownY;
    private float mDownX;
    private boolean mDragging;
    private boolean mPullToRefresh;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Default looks; StyleUtil replaces them.
        setHeaderView(new ProgressLayout(context));
        setBottomView(new BallPulseView(context));
    }

    public void setHeaderView(IHeaderView headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView.getView());
        }
        mHeaderView = headerView;
        addView(headerView.getView());
        headerView.onWorkingChanged(mState == STATE_REFRESHING);
    }

    public void setBottomView(IBottomView bottomView) {
        if (mBottomView != null) {
            removeView(mBottomView.getView());
        }
        mBottomView = bottomView;
        addView(bottomView.getView());
        bottomView.onWorkingChanged(mState == STATE_LOADING);
    }

    public void setTargetView(View targetView) {
        mTargetView = targetView;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        mEnableLoadmore = enableLoadmore;
    }

    public void finishRefreshing() {
        if (mState == STATE_REFRESHING) {
            mState = STATE_NONE;
            mHeaderView.onWorkingChanged(false);
            animateSpinner(0);
        }
    }

    public void finishLoadmore() {
        if (mState == STATE_LOADING) {
            mState = STATE_NONE;
            mBottomView.onWorkingChanged(false);
            animateSpinner(0);
        }
    }

    private boolean isHeaderOrFooter(View child) {
        return child == mHeaderView.getView() || child == mBottomView.getView();
    }

    /**
     * The target view if set, else the first child that is neither the header nor the footer.
     */
    private View getScrollTarget() {
        if (mTargetView != null) {
            return mTargetView;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isHeaderOrFooter(child)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        // Every content child fills the layout.
        int contentWidthSpec = getChildMeasureSpec(widthMeasureSpec, paddingH, LayoutParams.MATCH_PARENT);
        int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingV, LayoutParams.MATCH_PARENT);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isHeaderOrFooter(child)) {
                child.measure(contentWidthSpec, contentHeightSpec);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width + paddingH, widthMeasureSpec),
                resolveSize(height + paddingV, heightMeasureSpec));
        int innerWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - paddingH),
                MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.getView().measure(innerWidthSpec, unspecified);
        mBottomView.getView().measure(innerWidthSpec, unspecified);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isHeaderOrFooter(child)) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        View header = mHeaderView.getView();
        View footer = mBottomView.getView();
        header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            setSpinner(mState == STATE_REFRESHING ? header.getMeasuredHeight()
                    : mState == STATE_LOADING ? -footer.getMeasuredHeight() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfPulled(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfPulled(ev);
                }
                if (mDragging) {
                    float offset = (ev.getY() - mDownY) * DRAG_RATE;
                    setSpinner(mPullToRefresh ? Math.max(0, offset) : Math.min(0, offset));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A vertical pull past the touch slop, while the target can't scroll that way, becomes a drag of the header
     * (downwards) or the footer (upwards).
     */
    private void startDragIfPulled(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (mState != STATE_NONE || Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
            return;
        }
        View target = getScrollTarget();
        if (dy > 0 && (target == null || !target.canScrollVertically(-1))) {
            mPullToRefresh = true;
            mDownY += mTouchSlop;
            mDragging = true;
        } else if (dy < 0 && mEnableLoadmore && (target == null || !target.canScrollVertically(1))) {
            mPullToRefresh = false;
            mDownY -= mTouchSlop;
            mDragging = true;
        }
        if (mDragging && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onRelease() {
        int headerHeight = mHeaderView.getView().getMeasuredHeight();
        int footerHeight = mBottomView.getView().getMeasuredHeight();
        if (mPullToRefresh && headerHeight > 0 && mSpinner >= headerHeight) {
            mState = STATE_REFRESHING;
            mHeaderView.onWorkingChanged(true);
            animateSpinner(headerHeight);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else if (!mPullToRefresh && footerHeight > 0 && -mSpinner >= footerHeight) {
            mState = STATE_LOADING;
            mBottomView.onWorkingChanged(true);
            animateSpinner(-footerHeight);
            if (mRefreshListener != null) {
                mRefreshListener.onLoadMore(this);
            }
        } else {
            animateSpinner(0);
        }
    }

    private void animateSpinner(float to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!ViewCompat.isAttachedToWindow(this) || mSpinner == to) {
            setSpinner(to);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mSpinner, to);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSpinner((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Moves the content, header and footer together.
     */
    private void setSpinner(float spinner) {
        mSpinner = spinner;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(spinner);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
