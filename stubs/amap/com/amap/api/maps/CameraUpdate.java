// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a change of the map's camera, from CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final CameraPosition mPosition;
    private final LatLng mTarget;

    CameraUpdate(CameraPosition position, LatLng target) {
        mPosition = position;
        mTarget = target;
    }

    /** The camera after this change is applied to the current one. */
    CameraPosition applyTo(CameraPosition current) {
        if (mPosition != null) {
            return mPosition;
        }
        return new CameraPosition(mTarget, current.zoom, current.tilt, current.bearing);
    }
}
