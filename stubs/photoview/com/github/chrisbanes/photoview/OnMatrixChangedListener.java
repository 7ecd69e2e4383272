// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview): told the displayed image's bounds, in the view's
// coordinates, whenever the zoom or pan changes or a new image is shown.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    void onMatrixChanged(RectF rect);
}
