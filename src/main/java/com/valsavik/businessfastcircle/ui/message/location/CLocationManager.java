package com.valsavik.businessfastcircle.ui.message.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 定位：request 后由系统的 LocationManager（GPS 与网络）持续定位，每次结果交给 listener；stop 停止
 */
public class CLocationManager {

    public interface CLocationListener {
        void onLocationChanged(CLocation location);
    }

    private static final long MIN_TIME = 5 * 1000;

    private final LocationManager mLocationManager;
    private final CLocationListener mListener;

    private final LocationListener mSystemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mListener.onLocationChanged(new CLocation(location.getLatitude(), location.getLongitude()));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public CLocationManager(Context context, CLocationListener listener) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        mListener = listener;
    }

    /** 上次定位到的位置，没有或没有定位权限时为 null */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        try {
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public void request() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME, 0, mSystemListener);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        mLocationManager.removeUpdates(mSystemListener);
    }
}
