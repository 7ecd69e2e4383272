// Stand-in for SmartRefreshLayout 1.x: a refresh header, shown above the content while pulled or refreshing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
