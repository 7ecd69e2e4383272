/*
 * Forwards the WeChat SDK's response to EventBus as a WechatPayEvent that carries the raw error
 * code, then closes the activity.
 */
package com.valsavik.businessfastcircle.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.valsavik.businessfastcircle.event.WechatPayEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // handleIntent passes the intent that started this activity to onReq or onResp below.
       LocalApplication.mIWXApi.handleIntent(getIntent(), this);
   }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.e(TAG, "" + resp.errCode);
        // Only responses of type 5 are forwarded; any other type posts nothing and the activity
        // stays open.
        if (resp.getType() == 5) {
            WechatPayEvent wechatPayEvent = new WechatPayEvent();
            wechatPayEvent.setResult(resp.errCode);
            EventBus.getDefault().post(wechatPayEvent);
            finish(); // 直接关闭Activity，不再占用资源
        }
    }
}
