// Stand-in for the NetEase IM UI kit: options of a kit screen's tool bar.
package com.netease.nim.uikit.api.wrapper;

public class NimToolBarOptions {
    /** 返回按钮的图标 */
    public int navigateId;
}
