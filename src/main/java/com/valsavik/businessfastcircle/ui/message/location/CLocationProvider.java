package com.valsavik.businessfastcircle.ui.message.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.util.ToastUtil;

/**
 * 本应用的位置提供者（NimUIKit.setLocationProvider）：发位置时在 LocationMapActivity 里选点，
 * 看位置消息时交给手机上的地图应用
 */
public class CLocationProvider implements LocationProvider {

    @Override
    public void requestLocation(Context context, Callback callback) {
        LocationMapActivity.open(context, callback);
    }

    @Override
    public void openMap(Context context, double longitude, double latitude, String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(address)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort(context, context.getString(R.string.location_no_map_app));
        }
    }
}
