// Stand-in for SmartRefreshLayout 1.x: a load-more footer, shown below the content while pulled or loading.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
