// Stand-in for the NetEase IM UI kit: the per-item-type holder that a multi-item adapter creates for
// each item view (through a constructor taking the adapter) and asks to show one data item.
package com.netease.nim.uikit.common.ui.recyclerview.holder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;

public abstract class RecyclerViewHolder<A extends BaseQuickAdapter, H extends BaseViewHolder, T> {
    private final A mAdapter;

    public RecyclerViewHolder(A adapter) {
        mAdapter = adapter;
    }

    public A getAdapter() {
        return mAdapter;
    }

    /**
     * @param isScrolling 列表正在滚动时为 true，可跳过耗时的显示
     */
    public abstract void convert(H holder, T data, int position, boolean isScrolling);
}
