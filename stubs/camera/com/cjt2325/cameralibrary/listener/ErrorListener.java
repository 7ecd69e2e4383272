// Stand-in for JCameraView (com.cjt2325.cameralibrary.listener): camera and microphone failures.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
