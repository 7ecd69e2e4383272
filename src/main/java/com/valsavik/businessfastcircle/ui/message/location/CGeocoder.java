package com.valsavik.businessfastcircle.ui.message.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 逆地理编码：由坐标查地址（系统的 Geocoder，在后台线程），结果在主线程交给 listener；查不到时结果没有地址
 */
public class CGeocoder {

    public interface CGeocoderListener {
        void onGeoCoderResult(CLocation location);
    }

    private final Context mContext;
    private final CGeocoderListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public CGeocoder(Context context, CGeocoderListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void queryAddressNow(final double latitude, final double longitude) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CLocation location = new CLocation(latitude, longitude);
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(latitude, longitude, 1);
                        if (list != null && !list.isEmpty()) {
                            fill(location, list.get(0));
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onGeoCoderResult(location);
                    }
                });
            }
        }).start();
    }

    static void fill(CLocation location, Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i));
        }
        location.setFullAddr(sb.toString());
        location.setCityName(address.getLocality());
        location.setMapTitle(address.getFeatureName());
    }
}
