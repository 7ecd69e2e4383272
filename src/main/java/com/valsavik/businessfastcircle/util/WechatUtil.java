package com.valsavik.businessfastcircle.util;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.valsavik.businessfastcircle.global.LocalApplication;

/**
 * 微信分享
 */
public class WechatUtil {

    /**
     * 微信授权的用途：0登录，1绑定（WXEntryActivity据此分发授权结果）
     */
    public static int OPERATE_TYPE = 0;

    private WechatUtil() {
    }

    public static boolean isWechatInstalled(IWXAPI api) {
        return api != null && api.isWXAppInstalled();
    }

    /**
     * 分享网页到微信
     *
     * @param thumb 缩略图（不超过32KB）
     * @param scene 0分享给好友，1分享到朋友圈
     */
    public static void wechatShare(String url, String title, String description, byte[] thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        message.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (LocalApplication.mIWXApi == null || !LocalApplication.mIWXApi.sendReq(req)) {
            LogUtil.e("WechatUtil", "wechatShare: request not sent");
        }
    }
}
