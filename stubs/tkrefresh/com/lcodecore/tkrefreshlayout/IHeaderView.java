// Stand-in for TwinklingRefreshLayout's refresh header: a view shown above the content while pulled or refreshing.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    /**
     * Called with true when a refresh starts, with false when it ends.
     */
    void onWorkingChanged(boolean working);
}
