/*
 * Receives results that the WeChat SDK hands back to the app and passes them on as EventBus
 * events. onCreate gives the launching intent to the shared API object in LocalApplication, which
 * calls back into onReq or onResp. onResp tells authorization responses apart from all others by
 * type. For authorization, WechatUtil.OPERATE_TYPE chooses between a login event and a binding
 * event.
 */
package com.valsavik.businessfastcircle.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.valsavik.businessfastcircle.event.BindWechatEvent;
import com.valsavik.businessfastcircle.event.WechatLoginEvent;
import com.valsavik.businessfastcircle.event.WechatShareEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.util.WechatUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理微信返回值
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private static final String TAG = "WXEntryActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalApplication.mIWXApi.handleIntent(getIntent(), this); //回调
    }

    //微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq baseReq) {

    }

    //应用请求的响应将回调到onResp方法
    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(TAG, "" + baseResp.errCode);
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp response = (SendAuth.Resp)baseResp;
            // OPERATE_TYPE must be 0 or 1 before the authorization starts; any other value posts
            // nothing and leaves this activity open.
            if (WechatUtil.OPERATE_TYPE == 0) {
                WechatLoginEvent wechatLoginEvent = new WechatLoginEvent();
                wechatLoginEvent.setBaseResp(baseResp);
                EventBus.getDefault().post(wechatLoginEvent);
                finish(); // 直接关闭Activity，不再占用资源
            } else if (WechatUtil.OPERATE_TYPE == 1) {
                BindWechatEvent bindWechatEvent = new BindWechatEvent();
                bindWechatEvent.setBaseResp(baseResp);
                EventBus.getDefault().post(bindWechatEvent);
                finish(); // 直接关闭Activity，不再占用资源
            }
        } else {
            // Any response that is not an authorization is reported as a share result: 0 for
            // success, 1 when the user cancelled, 2 for every other error code.
            WechatShareEvent wechatShareEvent = new WechatShareEvent();
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    wechatShareEvent.setResult(0);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    wechatShareEvent.setResult(1);
                    break;
                default:
                    wechatShareEvent.setResult(2);
                    break;
            }
            EventBus.getDefault().post(wechatShareEvent);
            finish(); // 直接关闭Activity，不再占用资源
        }
    }
}
