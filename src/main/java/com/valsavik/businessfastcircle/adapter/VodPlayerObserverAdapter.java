/*
 * Implements VodPlayerObserver with empty callback bodies, so a subclass or anonymous instance can
 * override only the player events it needs while the rest do nothing.
 */
package com.valsavik.businessfastcircle.adapter;

import com.netease.neliveplayer.playerkit.sdk.VodPlayerObserver;
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo;

/**
 * The class is not abstract, so it can also be created directly as a listener that ignores every
 * event.
 */
public class VodPlayerObserverAdapter implements VodPlayerObserver {

        @Override
        public void onPrepared(MediaInfo mediaInfo) {

        }

        @Override
        public void onError(int i, int i1) {

        }

        @Override
        public void onFirstVideoRendered() {

        }

        @Override
        public void onFirstAudioRendered() {

        }

        @Override
        public void onVideoDecoderOpen(int i) {

        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingEnd() {

        }

        @Override
        public void onBuffering(int i) {

        }

        @Override
        public void onSeekCompleted() {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onStateChanged(StateInfo stateInfo) {

        }

        @Override
        public void onCurrentPlayProgress(long l, long l1, float v, long l2) {

        }

        @Override
        public void onDecryption(int i) {

        }

        @Override
        public void onNetStateBad() {

        }

        @Override
        public void onPreparing() {

        }

        @Override
        public void onHttpResponseInfo(int i, String s) {

        }

        @Override
        public void onAudioVideoUnsync() {

        }
    }
