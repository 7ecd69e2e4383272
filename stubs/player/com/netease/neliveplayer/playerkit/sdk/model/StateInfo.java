// Stand-in for the NetEase video player kit (neliveplayer playerkit): a snapshot of a player's state.
package com.netease.neliveplayer.playerkit.sdk.model;

import com.netease.neliveplayer.playerkit.sdk.LivePlayer;

public class StateInfo {
    private final LivePlayer.STATE mState;

    public StateInfo(LivePlayer.STATE state) {
        mState = state;
    }

    public LivePlayer.STATE getState() {
        return mState;
    }
}
