// Stand-in for the NetEase IM UI kit: what the kit's item listeners are handed as "the adapter".
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

public interface IRecyclerView {

    /** 列表顶部非数据条目（如"加载更早"）的个数 */
    int getHeaderLayoutCount();
}
