package com.valsavik.businessfastcircle.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图(幻灯片): one page per picture URL, moving on by itself every few seconds while it is on
 * the screen and not being touched. A tap on a page reports that page's index.
 */
public class BannerLayout extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 3000;

    private ViewPager mViewPager;
    private List<View> mPageList = new ArrayList<>();
    private OnBannerItemClickListener mOnBannerItemClickListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mAutoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPageList.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPageList.size());
                mHandler.postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置轮播图片地址, replacing the pictures shown before.
     */
    public void setViewUrls(List<String> urlList) {
        stopAutoPlay();
        mPageList = new ArrayList<>();
        for (int i = 0; i < urlList.size(); i++) {
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBannerItemClickListener != null) {
                        mOnBannerItemClickListener.onItemClick(position);
                    }
                }
            });
            Glide.with(getContext()).load(urlList.get(i)).into(imageView);
            mPageList.add(imageView);
        }
        mViewPager.setAdapter(new VpAdapter(mPageList));
        startAutoPlay();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        mOnBannerItemClickListener = onBannerItemClickListener;
    }

    private void startAutoPlay() {
        mHandler.removeCallbacks(mAutoPlayRunnable);
        if (mPageList.size() > 1) {
            mHandler.postDelayed(mAutoPlayRunnable, AUTO_PLAY_INTERVAL);
        }
    }

    private void stopAutoPlay() {
        mHandler.removeCallbacks(mAutoPlayRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the banner holds it; lifting the finger starts the countdown again.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
