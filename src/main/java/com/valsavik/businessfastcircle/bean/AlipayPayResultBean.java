package com.valsavik.businessfastcircle.bean;

import java.util.Map;

/**
 * 支付宝支付结果: the Map returned by PayTask.payV2 (keys resultStatus, result, memo)
 */
public class AlipayPayResultBean {
    private String mResultStatus;
    private String mResult;

    public AlipayPayResultBean(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        mResultStatus = rawResult.get("resultStatus");
        mResult = rawResult.get("result");
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    public String getResult() {
        return mResult;
    }
}
