/*
 * An ExpandableListView that measures itself at full content height so that it can sit inside a
 * scrolling parent.
 */
package com.valsavik.businessfastcircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * item中嵌套了ExpandableListView解决ScrollView和ExpandableListView的滑动冲突，设置高度全部展开
 */

public class NestedExpandListView extends ExpandableListView {


    public NestedExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry. With AT_MOST, the
        // list measures every row instead of a bounded height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
