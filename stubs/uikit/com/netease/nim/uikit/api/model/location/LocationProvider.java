// Stand-in for the NetEase IM UI kit: what the app plugs in (NimUIKit.setLocationProvider) to pick a
// location to send and to show one on a map.
package com.netease.nim.uikit.api.model.location;

import android.content.Context;

import java.io.File;

public interface LocationProvider {

    interface Callback {
        /**
         * @param file 位置的地图截图
         */
        void onSuccess(double longitude, double latitude, String address, String name, File file);
    }

    void requestLocation(Context context, Callback callback);

    void openMap(Context context, double longitude, double latitude, String address);
}
