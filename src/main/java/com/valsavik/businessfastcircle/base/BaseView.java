/*
 * Declares three setup hooks, for views, data and events, that implementers supply.
 */
package com.valsavik.businessfastcircle.base;

public interface BaseView {
    void initView();

    void initData();

    void initEvent();
}
