package com.valsavik.businessfastcircle.event;

/**
 * 微信分享结果: 0 成功, 1 取消, 2 失败
 */
public class WechatShareEvent {
    private int mResult;

    public void setResult(int result) {
        mResult = result;
    }
}
