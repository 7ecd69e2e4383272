// Stand-in for the AMap location SDK (com.amap.api.location): the location client. AMap's location servers
// can't be had, so each startLocation answers, on the main thread, with the fix in the class path file
// com/amap/api/amap_places.json (src/main/resources, key "location"); its address fields are left empty if the
// option says setNeedAddress(false). If the file can't be read the answer is an error
// (ERROR_CODE_FAILURE_INIT).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AMapLocationClient {
    private static final String DATA_FILE = "/com/amap/api/amap_places.json";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option != null ? option : new AMapLocationClientOption();
    }

    public void startLocation() {
        final boolean needAddress = mOption.isNeedAddress();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(locate(needAddress));
                }
            }
        });
    }

    public void stopLocation() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private static AMapLocation locate(boolean needAddress) {
        AMapLocation location = new AMapLocation("lbs");
        try {
            JSONObject fix = new JSONObject(readData()).getJSONObject("location");
            location.setLatitude(fix.getDouble("latitude"));
            location.setLongitude(fix.getDouble("longitude"));
            location.setTime(System.currentTimeMillis());
            if (needAddress) {
                location.setProvince(fix.optString("province"));
                location.setCity(fix.optString("city"));
                location.setCityCode(fix.optString("cityCode"));
                location.setDistrict(fix.optString("district"));
                location.setAddress(fix.optString("address"));
            }
        } catch (IOException | JSONException e) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_INIT);
            location.setErrorInfo("can't read " + DATA_FILE + ": " + e.getMessage());
        }
        return location;
    }

    private static String readData() throws IOException {
        InputStream in = AMapLocationClient.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IOException("not on the class path");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
