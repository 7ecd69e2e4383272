// Stand-in for the NetEase IM UI kit: the kit's entry point: the signed-in account, the providers of
// team and user data (read from the IM SDK), the plug-ins the app sets, and the screens it opens.
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;

import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.api.model.user.UserInfoProvider;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public final class NimUIKit {
    private static Context sContext;
    private static String sAccount;
    private static final TeamProvider sTeamProvider = new TeamProvider();
    private static final UserInfoProvider sUserInfoProvider = new UserInfoProvider();
    private static final UserInfoObservable sUserInfoObservable = new UserInfoObservable();

    private NimUIKit() {
    }

    /**
     * 应用启动时调用一次
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getAccount() {
        return sAccount;
    }

    /** 登录 IM 成功后设为该账号 */
    public static void setAccount(String account) {
        sAccount = account;
    }

    public static UIKitOptions getOptions() {
        return NimUIKitImpl.getOptions();
    }

    public static TeamProvider getTeamProvider() {
        return sTeamProvider;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return sUserInfoProvider;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return sUserInfoObservable;
    }

    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        NimUIKitImpl.setMsgForwardFilter(filter);
    }

    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        NimUIKitImpl.setMsgRevokeFilter(filter);
    }

    public static void setSessionListener(SessionEventListener listener) {
        NimUIKitImpl.setSessionListener(listener);
    }

    public static void setLocationProvider(LocationProvider provider) {
        NimUIKitImpl.setLocationProvider(provider);
    }

    /**
     * 打开群聊界面（只有群聊）
     *
     * @param backToClass 界面关闭时回到的界面，可为 null
     * @param anchor      定位到的消息，可为 null
     */
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType,
                                     DefaultTeamSessionCustomization customization,
                                     Class<? extends Activity> backToClass, IMMessage anchor) {
        if (sessionType == SessionTypeEnum.Team) {
            TeamMessageActivity.start(context, id, backToClass, anchor);
        }
    }

    /**
     * 打开联系人选择界面，选中的账号或群号以 "select_member_list"（ArrayList<String>）返回
     */
    public static void startContactSelector(Activity activity, ContactSelectActivity.Option option, int requestCode) {
        ContactSelectActivity.startActivityForResult(activity, option, requestCode);
    }
}
