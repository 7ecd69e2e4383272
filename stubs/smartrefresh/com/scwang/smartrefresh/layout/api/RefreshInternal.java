// Stand-in for SmartRefreshLayout 1.x: the part a refresh header and a load-more footer share, so that the
// layout can place its view and tell it when its refresh or load-more starts and ends.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {

    /**
     * The view the layout places above (header) or below (footer) its content.
     */
    View getView();

    /**
     * Called with true when the refresh (header) or load-more (footer) starts, with false when it ends.
     */
    void onWorkingChanged(boolean working);
}
