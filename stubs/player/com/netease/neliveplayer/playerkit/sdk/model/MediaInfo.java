// Stand-in for the NetEase video player kit (neliveplayer playerkit): what a player reports about its
// source when prepared. The app reads nothing from it; it keeps the source it was made for.
package com.netease.neliveplayer.playerkit.sdk.model;

public class MediaInfo {
    private final String mUrl;

    public MediaInfo(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
