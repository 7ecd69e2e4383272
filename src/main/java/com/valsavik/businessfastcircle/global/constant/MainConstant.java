/*
 * Describes the four main tabs through three parallel arrays: index i gives the title, the
 * unselected icon and the selected icon of the same tab, so all three must keep equal length and
 * order.
 */
package com.valsavik.businessfastcircle.global.constant;

import com.valsavik.businessfastcircle.R;

/**
 * 主要页面常量
 */
public class MainConstant {

    public final static String[] MAIN_TITLE = {
            "首页",
            "商家中心",
            "供求信息",
            "我的"
    };
    // 未选中图标
    public final static int[] MAIN_NORMAL_ICON = {
            R.drawable.shouye_normal,
            R.drawable.business_center_normal,
            R.drawable.tab_bfriend_circle_normal,
            R.drawable.tab_mine_normal
    };
    // 选中图标
    public final static int[] MAIN_SELECTED_ICON = {
            R.drawable.shouye_check,
            R.drawable.business_center_check,
            R.drawable.tab_bfriend_circle_selected,
            R.drawable.tab_mine_selected
    };

    /**
     * Two titles, received red packets at index 0 and sent red packets at index 1.
     */
    public static final String[] RED_PACKETS_RECORD_TITLE = {"收到的红包","发出的红包"};



}
