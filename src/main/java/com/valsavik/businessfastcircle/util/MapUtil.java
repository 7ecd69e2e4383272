/*
 * Detects which of two map apps is installed and launches the chosen one, through its URI scheme,
 * with a route to a destination. It also converts coordinates between the two apps' systems.
 * getAvailiableMap checks each package name with CommonUtil.isAvilible and returns the display
 * names in a fixed order, GAO_DE before BAI_DU, or an empty list when neither is present.
 */
package com.valsavik.businessfastcircle.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MapUtil {

    //高德地图所在包名
    public static String GAO_DE_MAP_PACkPAGE = "com.autonavi.minimap";
    //百度地图所在包名
    public static String BAIDU_MAP_PACKPAGE = "com.baidu.BaiduMap";
    //百度地图
    public static final String BAI_DU = "百度地图";
    //高德地图
    public static final String GAO_DE = "高德地图";

    /**
     * 功能：获取当前手机安装的可用的地图（百度、高德）
     */
    public static List<String> getAvailiableMap(Context context) {
        List<String> maps = new ArrayList<>();

        boolean gaodemap = CommonUtil.isAvilible(context, GAO_DE_MAP_PACkPAGE);
        if (gaodemap) {
            maps.add(GAO_DE);
        }
        boolean baidumap = CommonUtil.isAvilible(context, BAIDU_MAP_PACKPAGE);
        if (baidumap) {
            maps.add(BAI_DU);
        }

        return maps;
    }

    /**
     * 功能：打开高德地图客户端
     */
    public static void openGaoDe(Context context, double latitude, double longitude, String name) {
        StringBuilder stringBuffer = new StringBuilder();
        // The destination name is appended as given, without URL encoding.
        stringBuffer.append("androidamap://route?")
                .append("sourceApplication=").append("ExampleApp")
                .append("&dlat=").append(latitude)
                .append("&dlon=").append(longitude)
                .append("&dname=").append(name)
                .append("&dev=").append(0)
                .append("&t=").append(2);

        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // startActivity throws ActivityNotFoundException when no installed app handles the
        // androidamap scheme.
        context.startActivity(intent);
    }

    /**
     * 功能：打开百度地图客户端
     */
    public static void openBaiDu(Context context, double lat, double lng, String address) {
        Intent intent = new Intent();
        // The origin coordinates are fixed literals; only the destination uses the lat, lng and
        // address arguments.
        intent.setData(Uri.parse("baidumap://map/direction?" +
                "origin=name:我的位置|latlng:" + 93.076171875 + "," + 43.6122167682 + "&" +
                "destination=name:" + address + "|latlng:" + lat + "," + lng + "&" +
                "mode=car&" +
                "sy=0&" +
                "index=0&" +
                "target=1"));
        // Restricting the intent to this package means it resolves only to that app, never to
        // another handler of the scheme.
        intent.setPackage("com.baidu.BaiduMap");
        context.startActivity(intent);
    }

    /**
     * 高德地图坐标系转百度地图坐标系
     *
     * @param x 经度
     * @param y 纬度
     */
    public static double[] gaoDeToBaidu(double x, double y) {
        //高德地图坐标系（x,y）转百度地图坐标系（z,theta），52.35987755982988 = PI * 3000 / 180
        double[] xy = new double[2];
        // Converts to polar form, nudges the radius and angle by small sine and cosine terms, then
        // converts back and adds fixed offsets. For (0, 0), z is 0 and theta is 0.000003, which
        // gives (0.0065, 0.006).
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        xy[0] = z * Math.cos(theta) + 0.0065;//百度经度
        xy[1] = z * Math.sin(theta) + 0.006;//百度纬度
        return xy;
    }

}
