// Stand-in for the NetEase IM UI kit: the kit's settings that the app plugs in (filters, providers,
// session listener) and its options.
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;

public final class NimUIKitImpl {
    private static final UIKitOptions sOptions = new UIKitOptions();
    private static final RecentCustomization sRecentCustomization = new RecentCustomization();
    private static MsgForwardFilter sMsgForwardFilter;
    private static MsgRevokeFilter sMsgRevokeFilter;
    private static SessionEventListener sSessionListener;
    private static LocationProvider sLocationProvider;
    private static CustomPushContentProvider sCustomPushContentProvider;

    private NimUIKitImpl() {
    }

    public static UIKitOptions getOptions() {
        return sOptions;
    }

    public static RecentCustomization getRecentCustomization() {
        return sRecentCustomization;
    }

    public static MsgForwardFilter getMsgForwardFilter() {
        return sMsgForwardFilter;
    }

    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        sMsgForwardFilter = filter;
    }

    public static MsgRevokeFilter getMsgRevokeFilter() {
        return sMsgRevokeFilter;
    }

    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        sMsgRevokeFilter = filter;
    }

    /** 未设置时为 null */
    public static SessionEventListener getSessionListener() {
        return sSessionListener;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sSessionListener = listener;
    }

    /** 应用未设置时为 null */
    public static LocationProvider getLocationProvider() {
        return sLocationProvider;
    }

    public static void setLocationProvider(LocationProvider provider) {
        sLocationProvider = provider;
    }

    /** 应用未设置时为 null */
    public static CustomPushContentProvider getCustomPushContentProvider() {
        return sCustomPushContentProvider;
    }
}
