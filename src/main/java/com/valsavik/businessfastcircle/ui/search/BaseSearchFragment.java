/*
 * Search fragments keep the current keyword here, empty at first, and receive new ones through
 * updateKeyword.
 */
package com.valsavik.businessfastcircle.ui.search;

import com.valsavik.businessfastcircle.base.BaseFragment;

public abstract class BaseSearchFragment extends BaseFragment {
    protected String mKeyword = "";

    protected abstract void updateKeyword(String keyword);
}
