// Stand-in for TwinklingRefreshLayout's load-more footer: a view shown below the content while pulled or loading.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {

    View getView();

    /**
     * Called with true when a load-more starts, with false when it ends.
     */
    void onWorkingChanged(boolean working);
}
