// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a layout that fills
// itself with its content child, with a refresh header above the content and a load-more footer below it. Pulling
// the content past the header (footer), autoRefresh() (autoLoadMore()) or, for load-more, a user scroll to the end
// of the content starts a refresh (load-more): the header (footer) stays shown and the listener is called.
// finishRefresh() (finishLoadMore()) ends it and slides the header (footer) away.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    /**
     * The content moves half as far as the finger.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 250;

    /**
     * Set by SmartRefreshHorizontal: the pull runs along x, the header sits left of the content and the footer
     * right of it.
     */
    protected boolean mHorizontal;

    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    private boolean mEnableRefresh = true;
    /**
     * Off until a load-more listener is set, unless setEnableLoadMore decided it (mManualLoadMore).
     */
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableScrollContentWhenLoaded = true;
    /**
     * Kept for the API; after a refresh the content is already at its start, so there is nothing to scroll.
     */
    private boolean mEnableScrollContentWhenRefreshed = true;

    private int mState = STATE_NONE;
    /**
     * Offset of the content along the pull axis: above 0 the header shows, below 0 the footer.
     */
    private float mSpinner;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private float mDownPos;
    private float mDownCross;
    private boolean mDragging;
    private boolean mPullToRefresh;
    /**
     * Set by a touch on the layout, cleared when it led to a load-more, so that only a user's scroll to the end
     * starts one (and a load-more that brought nothing does not start the next by itself).
     */
    private boolean mUserScrolled;

    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    onContentScrolled();
                }
            };
    /**
     * A RecyclerView content reports its scrolls itself (the tree's scroll event comes only with a drawn frame).
     */
    private RecyclerView mScrollReportingContent;
    private final RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if ((mHorizontal ? dx : dy) > 0) {
                onContentScrolled();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Default looks; StyleUtil replaces them.
        setRefreshHeader(new MaterialHeader(context));
        setRefreshFooter(new BallPulseFooter(context));
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader.getView());
        }
        mRefreshHeader = header;
        addView(header.getView());
        header.onWorkingChanged(mState == STATE_REFRESHING);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mRefreshFooter != null) {
            removeView(mRefreshFooter.getView());
        }
        mRefreshFooter = footer;
        addView(footer.getView());
        footer.onWorkingChanged(mState == STATE_LOADING);
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled) {
        mEnableScrollContentWhenRefreshed = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        if (!mManualLoadMore) {
            mEnableLoadMore = listener != null;
        }
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        setOnLoadMoreListener(listener);
        return this;
    }

    /**
     * Starts a refresh as a pull would. As in the library, the listener is called once the header has slid in
     * (ANIMATION_DURATION later), so one set after this call (or before the layout is attached) is still called.
     * False when refresh is off or the layout is busy.
     */
    @Override
    public boolean autoRefresh() {
        if (mState != STATE_NONE || !mEnableRefresh) {
            return false;
        }
        mState = STATE_REFRESHING;
        mRefreshHeader.onWorkingChanged(true);
        animateSpinner(headerSize());
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_REFRESHING && mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        }, ANIMATION_DURATION);
        return true;
    }

    /**
     * Starts a load-more as a pull would; like autoRefresh, the listener is called from the message queue.
     */
    @Override
    public boolean autoLoadMore() {
        if (mState != STATE_NONE || !mEnableLoadMore) {
            return false;
        }
        mState = STATE_LOADING;
        mRefreshFooter.onWorkingChanged(true);
        animateSpinner(-footerSize());
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_LOADING && mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == STATE_REFRESHING) {
            mState = STATE_NONE;
            mRefreshHeader.onWorkingChanged(false);
            animateSpinner(0);
        }
        return this;
    }

    /**
     * Ends a load-more. Unless turned off, the content then scrolls on by the footer's size, so that the first
     * new items come into view where the footer was.
     */
    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            mState = STATE_NONE;
            mRefreshFooter.onWorkingChanged(false);
            int shown = (int) -mSpinner;
            animateSpinner(0);
            View content = getContentView();
            if (mEnableScrollContentWhenLoaded && shown > 0 && content != null && canScroll(content, 1)) {
                if (content instanceof AbsListView) {
                    ((AbsListView) content).smoothScrollBy(shown, 0);
                } else if (mHorizontal) {
                    content.scrollBy(shown, 0);
                } else {
                    content.scrollBy(0, shown);
                }
            }
        }
        return this;
    }

    /**
     * The first child that is neither the header nor the footer.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isHeaderOrFooter(child)) {
                return child;
            }
        }
        return null;
    }

    private boolean isHeaderOrFooter(View child) {
        return (mRefreshHeader != null && child == mRefreshHeader.getView())
                || (mRefreshFooter != null && child == mRefreshFooter.getView());
    }

    private boolean canScroll(View view, int direction) {
        return mHorizontal ? view.canScrollHorizontally(direction) : view.canScrollVertically(direction);
    }

    private int headerSize() {
        View header = mRefreshHeader.getView();
        return mHorizontal ? header.getMeasuredWidth() : header.getMeasuredHeight();
    }

    private int footerSize() {
        View footer = mRefreshFooter.getView();
        return mHorizontal ? footer.getMeasuredWidth() : footer.getMeasuredHeight();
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
        // Header and footer take the layout's size across the pull axis and their own size along it.
        int innerWidth = Math.max(0, getMeasuredWidth() - paddingH);
        int innerHeight = Math.max(0, getMeasuredHeight() - paddingV);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View view : new View[]{mRefreshHeader.getView(), mRefreshFooter.getView()}) {
            if (mHorizontal) {
                view.measure(unspecified, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            } else {
                view.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), unspecified);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isHeaderOrFooter(child)) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        View header = mRefreshHeader.getView();
        View footer = mRefreshFooter.getView();
        if (mHorizontal) {
            header.layout(left - header.getMeasuredWidth(), top, left, top + header.getMeasuredHeight());
            footer.layout(right, top, right + footer.getMeasuredWidth(), top + footer.getMeasuredHeight());
        } else {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
        // A refresh started before the first layout did not know the header's size yet.
        if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            setSpinner(mState == STATE_REFRESHING ? headerSize() : mState == STATE_LOADING ? -footerSize() : 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mUserScrolled = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos = pos(ev);
                mDownCross = cross(ev);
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
                mDownPos = pos(ev);
                mDownCross = cross(ev);
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfPulled(ev);
                }
                if (mDragging) {
                    float offset = (pos(ev) - mDownPos) * DRAG_RATE;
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

    private float pos(MotionEvent ev) {
        return mHorizontal ? ev.getX() : ev.getY();
    }

    private float cross(MotionEvent ev) {
        return mHorizontal ? ev.getY() : ev.getX();
    }

    /**
     * A pull towards the end (start) of the content, along the axis and past the touch slop, while the content
     * can't scroll that way, becomes a drag of the header (footer).
     */
    private void startDragIfPulled(MotionEvent ev) {
        float delta = pos(ev) - mDownPos;
        float crossDelta = cross(ev) - mDownCross;
        if (mState != STATE_NONE || Math.abs(delta) <= mTouchSlop || Math.abs(delta) < Math.abs(crossDelta)) {
            return;
        }
        View content = getContentView();
        if (delta > 0 && mEnableRefresh && (content == null || !canScroll(content, -1))) {
            mPullToRefresh = true;
            mDownPos += mTouchSlop;
            mDragging = true;
        } else if (delta < 0 && mEnableLoadMore && (content == null || !canScroll(content, 1))) {
            mPullToRefresh = false;
            mDownPos -= mTouchSlop;
            mDragging = true;
        }
        if (mDragging && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onRelease() {
        if (mPullToRefresh && headerSize() > 0 && mSpinner >= headerSize()) {
            autoRefresh();
        } else if (!mPullToRefresh && footerSize() > 0 && -mSpinner >= footerSize()) {
            mUserScrolled = false;
            autoLoadMore();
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
     * Moves the content, header and footer together along the pull axis.
     */
    private void setSpinner(float spinner) {
        mSpinner = spinner;
        for (int i = 0; i < getChildCount(); i++) {
            if (mHorizontal) {
                getChildAt(i).setTranslationX(spinner);
            } else {
                getChildAt(i).setTranslationY(spinner);
            }
        }
    }

    /**
     * A user's scroll that reached the end of the content starts a load-more.
     */
    private void onContentScrolled() {
        View content = getContentView();
        if (mUserScrolled && mEnableAutoLoadMore && content != null
                && canScroll(content, -1) && !canScroll(content, 1) && autoLoadMore()) {
            mUserScrolled = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
        View content = getContentView();
        if (content instanceof RecyclerView) {
            mScrollReportingContent = (RecyclerView) content;
            mScrollReportingContent.addOnScrollListener(mRecyclerScrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        if (mScrollReportingContent != null) {
            mScrollReportingContent.removeOnScrollListener(mRecyclerScrollListener);
            mScrollReportingContent = null;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
