/*
 * Carries one video id string, which stays null until setVideoId stores it.
 */
package com.valsavik.businessfastcircle.event;

public class UpdateVideoPlayNumEvent {
    private String mVideoId;

    public String getVideoId() {
        return mVideoId;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }
}
