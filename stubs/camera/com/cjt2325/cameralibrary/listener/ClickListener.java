// Stand-in for JCameraView (com.cjt2325.cameralibrary.listener): a tap on one of the camera view's buttons.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
