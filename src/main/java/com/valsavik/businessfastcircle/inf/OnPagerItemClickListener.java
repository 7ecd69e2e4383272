package com.valsavik.businessfastcircle.inf;

import android.view.View;

public interface OnPagerItemClickListener {
    void onItemClick(int pageType, View v, int pos);

    void onItemChange(int pageType, int pos, View v);

    void onItemTouch(int pageType, View v);
}
