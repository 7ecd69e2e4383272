// Stand-in for the NetEase video player kit (neliveplayer playerkit): the app uses LivePlayer only for
// its player states.
package com.netease.neliveplayer.playerkit.sdk;

public class LivePlayer {

    public enum STATE {
        /** 未开始，或已停止 */
        IDLE,
        /** 正在准备数据源 */
        PREPARING,
        PLAYING,
        PAUSED
    }
}
