package com.valsavik.businessfastcircle.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.liulishuo.filedownloader.FileDownloader;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateAppStatusEvent;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.message.SessionHelper;
import com.valsavik.businessfastcircle.ui.message.location.CLocationProvider;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.SPUtil;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;

/**
 * The app's Application: restores the signed-in user, sets up the downloader, the share SDKs
 * and the IM session extensions, and tells subscribers when the app goes to the background and back.
 */
public class LocalApplication extends Application {

    private static LocalApplication sInstance;
    public static IWXAPI mIWXApi;
    public static Tencent mTencent;

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public AlertDialog mKickoutLogoutDialog;
    private int mStartedActivityCount;
    private Activity mResumedActivity;

    private final Observer<StatusCode> mOnlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            if (statusCode == StatusCode.KICKOUT) {
                showKickoutDialog();
            }
        }
    };

    public static LocalApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Constant.mAppLaunchTime = System.currentTimeMillis();

        FileDownloader.setup(this);

        mIWXApi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID, true);
        mIWXApi.registerApp(Constant.WECHAT_APP_ID);
        mTencent = Tencent.createInstance(QQ_APP_ID, this);

        NimUIKit.init(this);
        NimUIKit.setLocationProvider(new CLocationProvider());
        SessionHelper.init();
        restoreUser();
        registerActivityLifecycleCallbacks(new AppStatusCallbacks());
    }

    /**
     * The signed-in user is saved under "user" as CommonUtil.objectToBase64 text; it is read back
     * here and signed in to IM again with its saved token.
     */
    private void restoreUser() {
        String saved = (String) SPUtil.get(Constant.USER, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        Object user = CommonUtil.base64ToObject(saved);
        if (!(user instanceof UserBean)) {
            return;
        }
        AccountManager.sUserBean = (UserBean) user;
        if (!TextUtils.isEmpty(AccountManager.sUserBean.getId())
                && !TextUtils.isEmpty(AccountManager.sUserBean.getNeteaseToken())) {
            NIMClient.getService(AuthService.class).login(
                    new LoginInfo(AccountManager.sUserBean.getId(), AccountManager.sUserBean.getNeteaseToken()));
            registerOnlineStatusObservers(true);
        }
    }

    public void registerOnlineStatusObservers(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mOnlineStatusObserver, register);
    }

    private void showKickoutDialog() {
        final Activity activity = mResumedActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mKickoutLogoutDialog != null && mKickoutLogoutDialog.isShowing()) {
            return;
        }
        mKickoutLogoutDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.kickout_content)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountManager.logout(activity);
                    }
                })
                .create();
        mKickoutLogoutDialog.show();
    }

    /**
     * Keeps one decimal place, e.g. 2.56 becomes "2.6".
     */
    public static String decimalSingleFormat(double number) {
        return new DecimalFormat("0.0").format(number);
    }

    /**
     * Posts UpdateAppStatusEvent when the last started activity stops (background) and when the
     * first one starts again (foreground).
     */
    private class AppStatusCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivityCount++;
            if (mStartedActivityCount == 1) {
                postStatus(UpdateAppStatusEvent.STATUS_FOREGROUND);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivityCount--;
            if (mStartedActivityCount == 0) {
                postStatus(UpdateAppStatusEvent.STATUS_BACKGROUND);
            }
        }

        private void postStatus(int status) {
            UpdateAppStatusEvent event = new UpdateAppStatusEvent();
            event.setStatus(status);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mResumedActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mResumedActivity == activity) {
                mResumedActivity = null;
            }
        }
    }
}
