/*
 * Applies the app's shared look to pull-to-refresh widgets from two libraries and sets a white
 * status bar with dark text. Each refresh method creates a fresh header and footer and installs
 * them, replacing whatever the layout had. The header is always black. The footer dots are white
 * in setRefreshStyle and in the SmartRefreshLayout overload, and orange for SmartRefreshHorizontal
 * and setSmartRefreshStyle1. setWhiteStatusBar sets platform flags by API level and then makes
 * ROM-specific calls chosen by OSUtil.getRomType.
 */
package com.valsavik.businessfastcircle.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.valsavik.businessfastcircle.R;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

public class StyleUtil {


    /**
     * 刷新样式
     */
    public static void setRefreshStyle(Context context, TwinklingRefreshLayout refresh) {
        //下拉刷新头部样式
        ProgressLayout headerView = new ProgressLayout(context);
        // setColorSchemeResources takes a color resource id, whereas the SmartRefresh headers
        // below receive a color int already resolved by ContextCompat.getColor.
        headerView.setColorSchemeResources(R.color.colorBlack);
        //上拉加载样式
        BallPulseView bottomView = new BallPulseView(context);
        bottomView.setNormalColor(ContextCompat.getColor(context, R.color.colorWhite));
        bottomView.setAnimatingColor(ContextCompat.getColor(context, R.color.colorWhite));
        refresh.setHeaderView(headerView);
        refresh.setBottomView(bottomView);
    }

    /**
     * 刷新样式
     */
    public static void setSmartRefreshStyle(Context context, SmartRefreshLayout refresh) {
        //下拉刷新头部样式
        MaterialHeader headerView = new MaterialHeader(context);
        headerView.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorBlack));
        //上拉加载样式
        BallPulseFooter footerView = new BallPulseFooter(context);
        footerView.setNormalColor(ContextCompat.getColor(context, R.color.colorWhite));
        footerView.setAnimatingColor(ContextCompat.getColor(context, R.color.colorWhite));
        refresh.setRefreshHeader(headerView);
        refresh.setRefreshFooter(footerView);
    }

    /**
     * 刷新样式
     */
    public static void setSmartRefreshStyle(Context context, SmartRefreshHorizontal refresh) {
        //下拉刷新头部样式
        MaterialHeader headerView = new MaterialHeader(context);
        headerView.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorBlack));
        //上拉加载样式
        BallPulseFooter footerView = new BallPulseFooter(context);
        footerView.setNormalColor(ContextCompat.getColor(context, R.color.colorOrange));
        footerView.setAnimatingColor(ContextCompat.getColor(context, R.color.colorOrange));
        refresh.setRefreshHeader(headerView);
        refresh.setRefreshFooter(footerView);
    }

    /**
     * 刷新样式
     */
    public static void setSmartRefreshStyle1(Context context, SmartRefreshLayout refresh) {
        //下拉刷新头部样式
        MaterialHeader headerView = new MaterialHeader(context);
        headerView.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorBlack));
        //上拉加载样式
        BallPulseFooter footerView = new BallPulseFooter(context);
        footerView.setNormalColor(ContextCompat.getColor(context, R.color.colorOrange));
        footerView.setAnimatingColor(ContextCompat.getColor(context, R.color.colorOrange));
        refresh.setRefreshHeader(headerView);
        refresh.setRefreshFooter(footerView);
    }

    /**
     * 设置状态栏字体为黑色
     */
    public static void setWhiteStatusBar(Activity activity) {
        // android 5.0以上 设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 23 and later this runs, and the block below sets the same color again.
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorWhite));
        }
        // android 6.0以上 设置状态栏字体颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the whole flag set. Any flags the decor view had,
            // such as full-screen or layout flags, are cleared and only the light status bar flag
            // remains.
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorWhite));
        }
        // The ROM checks run at every API level, after the platform flags. getRomType may be
        // called twice when the first test fails.
        if (OSUtil.getRomType() == OSUtil.ROM_TYPE.MIUI) {
            StatusBarUtil.MIUISetStatusBarLightMode(activity.getWindow(), true);
        } else if (OSUtil.getRomType() == OSUtil.ROM_TYPE.FLYME) {
            StatusBarUtil.FlymeSetStatusBarLightMode(activity.getWindow(), true);
        }
    }
}
