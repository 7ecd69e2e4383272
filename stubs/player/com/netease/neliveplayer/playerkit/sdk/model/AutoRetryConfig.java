// Stand-in for the NetEase video player kit (neliveplayer playerkit): how often and after what delay
// a player tries its source again after an error, and who is told.
package com.netease.neliveplayer.playerkit.sdk.model;

import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;

public class AutoRetryConfig {
    /** 最多重试次数，0 表示不重试 */
    public int count;
    /** 两次重试之间的间隔，毫秒 */
    public long delayDefault;
    public NEAutoRetryConfig.OnRetryListener retryListener;
}
