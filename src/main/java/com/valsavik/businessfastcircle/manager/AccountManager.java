package com.valsavik.businessfastcircle.manager;

import android.content.Context;
import android.content.Intent;

import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.util.ActivityUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

/**
 * @desc: 账户管理
 */
public class AccountManager {

    public static UserBean sUserBean;

    public static void logout(Context context) {
        SPUtil.remove("user");
        sUserBean = null;
        NIMClient.getService(AuthService.class).logout();

        context.startActivity(new Intent(context, LoginActivity.class));

        ActivityUtil.getInstance().finishAllActivityExcept(LoginActivity.class);
    }
}
