// Stand-in for the NetEase IM UI kit: a piece of audio an audio control can play.
package com.netease.nim.uikit.common.media.audioplayer;

public interface Playable {
    /** 时长，毫秒 */
    long getDuration();
}
