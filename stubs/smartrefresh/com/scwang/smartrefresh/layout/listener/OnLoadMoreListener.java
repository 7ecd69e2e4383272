// Stand-in for SmartRefreshLayout 1.x: called when a load-more starts (a pull past the footer, a scroll to the
// end of the content, or autoLoadMore()).
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
