package com.valsavik.businessfastcircle.inf;

public interface OnViewPagerListener {
    void onInitComplete();

    void onPageRelease(boolean isNext, int pos);

    void onPageSelected(int pos, boolean isBottom);
}
