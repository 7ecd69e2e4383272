/*
 * Pairs each contact-list entry with its icon by index: FUN_NAME[i] goes with FUN_ICON[i], so both
 * arrays must keep the same order and length of seven.
 */
package com.valsavik.businessfastcircle.global.constant;

import com.valsavik.businessfastcircle.R;

/**
 * 通信录常量
 */
public class ContactConstant {

    public final static String[] FUN_NAME = {
            "新的商友",
            "群聊",
            "供货商",
            "经销商",
            "零售客户",
            "企业内部人员",
            "其他朋友"
    };

    public final static int[] FUN_ICON = {
            R.drawable.ct_bfriend,
            R.drawable.ct_group,
            R.drawable.ct_supplier,
            R.drawable.ct_dealer,
            R.drawable.ct_retail,
            R.drawable.ct_internal_person,
            R.drawable.ct_friend};

    // 申请好友数量
    public static final String APPLY_FRIEND_NUM = "friend_add_num";
}
