// Stand-in for the NetEase video player kit (neliveplayer playerkit): the entry point that is set up
// once and builds VOD players.
package com.netease.neliveplayer.playerkit.sdk;

import android.content.Context;

import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;

public class PlayerManager {

    /**
     * The stand-in decodes nothing, so there is nothing to set up.
     */
    public static void init(Context context, SDKOptions options) {
    }

    public static VodPlayer buildVodPlayer(Context context, String url, VideoOptions options) {
        return new VodPlayer(url);
    }
}
