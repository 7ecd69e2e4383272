// Stand-in for SmartRefreshLayout 1.x's SmartRefreshHorizontal (com.scwang.smartrefresh.horizontal): the same
// refresh layout pulled sideways; pulling right at the content's start refreshes, pulling left at its end loads
// more, with the header left of the content and the footer right of it.
package com.scwang.smartrefresh.horizontal;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SmartRefreshHorizontal extends SmartRefreshLayout {

    public SmartRefreshHorizontal(Context context) {
        this(context, null);
    }

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontal = true;
    }
}
