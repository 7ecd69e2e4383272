// Stand-in for the NetEase video player kit (neliveplayer playerkit): buffering strategies (the app
// only asks for anti-jitter).
package com.netease.neliveplayer.playerkit.sdk.model;

public enum VideoBufferStrategy {
    ANTI_JITTER
}
