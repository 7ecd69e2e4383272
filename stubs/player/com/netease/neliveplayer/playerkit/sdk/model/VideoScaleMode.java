// Stand-in for the NetEase video player kit (neliveplayer playerkit): how the picture is scaled into
// its view.
package com.netease.neliveplayer.playerkit.sdk.model;

public enum VideoScaleMode {
    /** 完整显示，保持比例 */
    FIT,
    /** 铺满视图 */
    FILL
}
