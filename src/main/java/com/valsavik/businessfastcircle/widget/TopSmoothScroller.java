package com.valsavik.businessfastcircle.widget;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * RecyclerView - 自定义置顶平滑滚动
 * <p>
 * 说明:当一个SmoothScroller执行一个滚动到某个位置的实例,或者马上采取行动,smoothscroller将会指示布局管理器
 * 去滚动,所以它可以定位任意一个指定的元素.你可以通过实现 PointF computeScrollVectorForPosition(int) 方法
 * 来覆写该功能.LinearLayoutManager和GridLayoutManager都实现了这个可以使用smoothscroller的接口
 * <p>
 * 这类可以通过自定义 getVerticalSnapPreference 或 getHorizontalSnapPreference 方法来进行控制,
 * 比如说,你可以返回全部的SNAP_TO_START或者SNAP_TO_END,来指定目标对准任意一个边界
 */
public class TopSmoothScroller extends LinearSmoothScroller {
    public TopSmoothScroller(Context context) {
        super(context);
    }

    /**
     * SNAP_TO_START scrolls until the target item's top edge lines up with the list's top. It does
     * this even when the item is already partly visible.
     */
    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    /**
     * Same rule for horizontal lists: the target item's leading edge snaps to the start.
     */
    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
