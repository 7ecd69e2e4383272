/*
 * Pager title view that adds scaling on top of the parent's color fade: as its page is entered or
 * left, the title scales between mMinScale and full size, moving linearly with the percent the
 * indicator passes in.
 */
package com.valsavik.businessfastcircle.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 带缩放效果的颜色渐变的页面器标题视图, 即当选中时, 标题文本颜色渐变 + 标题缩放至大; 未选中时, 标题文本颜色渐变 + 标题缩放至小;
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    /**
     * Size at which an unselected title rests; a fully entered title always reaches scale 1.
     */
    private float mMinScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    /**
     * 进入状态
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // 实现颜色渐变, 即缓慢变为选中颜色
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // 实现缩放, 即缓慢变大
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        // With the default 0.75 and enterPercent 0.5, scale is 0.75 + 0.25 × 0.5 = 0.875.
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    /**
     * 离开状态
     */
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // 实现颜色渐变, 即缓慢变为未选中颜色
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // 实现缩放, 即缓慢变小
        setScaleX((mMinScale - 1.0f) * leavePercent + 1.0f);
        // Mirrors onEnter: leavePercent 0 keeps scale 1, and leavePercent 1 shrinks the title to
        // mMinScale.
        setScaleY((mMinScale - 1.0f) * leavePercent + 1.0f);
    }

    // get 方法
    public float getMinScale() {
        return mMinScale;
    }

    // set 方法
    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }
}
