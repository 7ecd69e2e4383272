// Stand-in for the NetEase video player SDK (neliveplayer): the auto-retry config, of which the app
// uses only the retry listener type.
package com.netease.neliveplayer.sdk.model;

public class NEAutoRetryConfig {

    /**
     * Told each time the player tries a source again after an error.
     */
    public interface OnRetryListener {
        void onRetry(int what, int extra);
    }
}
