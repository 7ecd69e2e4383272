// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter: the refresh and load-more callbacks, each doing
// nothing unless overridden.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
