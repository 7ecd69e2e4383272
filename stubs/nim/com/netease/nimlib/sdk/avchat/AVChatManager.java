// Stand-in for the NetEase IM SDK: audio/video calls. A call needs a media host the stand-in can't
// reach: a call can be started and hung up, and it never connects.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.impl.CallFuture;
import com.netease.nimlib.impl.Nim;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;

import java.util.HashMap;
import java.util.Map;

public class AVChatManager {

    /** the call's peer can't be reached */
    public static final int NOT_CONNECTED = 11001;

    private static AVChatManager sInstance;

    private final Map<String, AVChatSurfaceViewRenderer> mRemoteRenders = new HashMap<>();
    private String mPeer;

    public static synchronized AVChatManager getInstance() {
        if (sInstance == null) {
            sInstance = new AVChatManager();
        }
        return sInstance;
    }

    /** Calls account; the call fails with NOT_CONNECTED and is left to be hung up. */
    public synchronized InvocationFuture<Void> call(String account, AVChatType type) {
        if (Nim.sAccount == null) {
            return CallFuture.failure(1000);
        }
        mPeer = account;
        return CallFuture.failure(NOT_CONNECTED);
    }

    public synchronized void hangUp() {
        mPeer = null;
        mRemoteRenders.clear();
    }

    public synchronized boolean isConnected() {
        return false;
    }

    /** Where account's video is to be drawn (null: nowhere); false, as no video arrives. */
    public synchronized boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror,
                                                       int scalingType) {
        if (render == null) {
            mRemoteRenders.remove(account);
        } else {
            mRemoteRenders.put(account, render);
        }
        return false;
    }
}
