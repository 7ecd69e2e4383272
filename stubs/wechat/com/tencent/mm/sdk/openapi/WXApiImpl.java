// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the IWXAPI behind WXAPIFactory. WeChat is installed
// only when the setting bfc.wechat.account (a system property) names the device's WeChat account: a login
// (SendAuth) is then authorized for that account, with a code "<account>:<nonce>" that the sign-in stand-in
// (stubs/oauth) exchanges for its token. Any other request (share, pay), or one sent while WeChat is not
// installed, is answered as cancelled by the user (ERR_USER_CANCEL): a share reports cancelled, a payment stays unpaid.
// The answer travels as WeChat's would: an intent to the app's <package>.wxapi.WXEntryActivity (or
// WXPayEntryActivity for a payment), whose handleIntent call turns it back into the reply for onResp.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

class WXApiImpl implements IWXAPI {
    private static final String TAG = "WXApiImpl";
    private static final String EXTRA_APP_ID = "_wxapi_app_id";
    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openId";
    private static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";
    private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private final Context mContext;
    private String mAppId;
    private boolean mRegistered;

    WXApiImpl(Context context, String appId) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.length() == 0) {
            return false;
        }
        mAppId = appId;
        mRegistered = true;
        return true;
    }

    /** The device's WeChat account, or null when the setting is empty (WeChat not installed). */
    private static String account() {
        String account = System.getProperty("bfc.wechat.account", "");
        return account.isEmpty() ? null : account;
    }

    @Override
    public boolean isWXAppInstalled() {
        return account() != null;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!mRegistered || req == null) {
            Log.e(TAG, "sendReq: app not registered or no request");
            return false;
        }
        int type = req.getType();
        String entry = type == PayReq.TYPE ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
        Intent intent = new Intent();
        intent.setClassName(mContext, mContext.getPackageName() + entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_APP_ID, mAppId);
        intent.putExtra(EXTRA_COMMAND_TYPE, type);
        boolean authorized = req instanceof SendAuth.Req && account() != null;
        intent.putExtra(EXTRA_ERR_CODE, authorized ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
        intent.putExtra(EXTRA_ERR_STR, authorized ? null : "cancelled");
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        intent.putExtra(EXTRA_OPEN_ID, req.openId);
        if (req instanceof SendAuth.Req) {
            intent.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
            if (authorized) {
                intent.putExtra(EXTRA_AUTH_CODE, account() + ":" + UUID.randomUUID());
            }
        } else if (req instanceof PayReq) {
            intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "sendReq: no entry activity " + entry, e);
            return false;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
            return false;
        }
        String appId = intent.getStringExtra(EXTRA_APP_ID);
        if (appId == null || !appId.equals(mAppId)) {
            Log.e(TAG, "handleIntent: reply for another app id " + appId);
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0)) {
            case SendAuth.TYPE: {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.state = intent.getStringExtra(EXTRA_AUTH_STATE);
                authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                resp = authResp;
                break;
            }
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            case PayReq.TYPE: {
                PayResp payResp = new PayResp();
                payResp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp = payResp;
                break;
            }
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
        handler.onResp(resp);
        return true;
    }
}
