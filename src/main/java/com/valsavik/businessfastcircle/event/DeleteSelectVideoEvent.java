/*
 * Carries one video path string; getVideoPath returns null until setVideoPath is called.
 */
package com.valsavik.businessfastcircle.event;

public class DeleteSelectVideoEvent {
    private String mVideoPath;

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String mVideoPath) {
        this.mVideoPath = mVideoPath;
    }
}
