package com.valsavik.businessfastcircle.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.util.TypedValue;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 页面标题: the colour blends between the normal and the selected colour while the pages move,
 * and the text takes the selected size (sp) while its page is selected, the normal size otherwise.
 */
public class CustomTransitionPagerTitleView extends SimplePagerTitleView {

    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private float mNormalTextSize;
    private float mSelectTextSize;

    public CustomTransitionPagerTitleView(Context context) {
        super(context);
    }

    public void setNormalTextSize(float normalTextSize) {
        mNormalTextSize = normalTextSize;
    }

    public void setSelectTextSize(int selectTextSize) {
        mSelectTextSize = selectTextSize;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        if (mSelectTextSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, mSelectTextSize);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        if (mNormalTextSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, mNormalTextSize);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) mArgbEvaluator.evaluate(enterPercent, mNormalColor, mSelectedColor));
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) mArgbEvaluator.evaluate(leavePercent, mSelectedColor, mNormalColor));
    }
}
