// Stand-in for the NetEase video player kit (neliveplayer playerkit): options a VOD player is built
// with.
package com.netease.neliveplayer.playerkit.sdk.model;

public class VideoOptions {
    public int bufferSize;
    public boolean hardwareDecode;
    public VideoBufferStrategy bufferStrategy;
    /** 循环播放次数，-1 表示无限循环 */
    public int loopCount;
    public boolean isAccurateSeek;
}
