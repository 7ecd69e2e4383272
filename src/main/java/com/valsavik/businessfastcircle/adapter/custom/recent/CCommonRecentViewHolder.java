/*
 * Builds the one-line summary shown for a non-team recent conversation. getContent delegates to
 * descOfMsg, which picks text by message type, asks the RecentContactsCallback held by the owning
 * CRecentContactAdapter, and falls back to the UI kit's default digest.
 */
package com.valsavik.businessfastcircle.adapter.custom.recent;

import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 最近会话item
 */
public class CCommonRecentViewHolder extends CRecentViewHolder {

    public CCommonRecentViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    protected String getContent(RecentContact recent) {
        return descOfMsg(recent);
    }

    /**
     * 描述信息回调
     */
    String descOfMsg(RecentContact recent) {
        // Checks in order: text messages return their content as is. Tip messages and messages
        // with an attachment ask the callback first and use the default digest when there is no
        // callback or it returns null. Anything else shows "[未知]".
        if (recent.getMsgType() == MsgTypeEnum.text) {
            return recent.getContent();
        }

        if (recent.getMsgType() == MsgTypeEnum.tip) {
            String tip = (getCallback() != null) ? getCallback().getDigestOfTipMsg(recent) : null;
            if (tip == null) {
                tip = NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
            }
            return tip;
        }

        if (recent.getAttachment() != null) {
            String digest = (getCallback() != null)
                    ? getCallback().getDigestOfAttachment(recent, recent.getAttachment()) : null;
            if (digest == null) {
                digest = NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
            }
            return digest;
        }

        //未知消息类型
        return "[未知]";
    }


    /**
     * Casts the adapter, so this holder works only inside a CRecentContactAdapter; the result is
     * null until setCallback is called there.
     */
    @Override
    protected RecentContactsCallback getCallback() {
        return ((CRecentContactAdapter) getAdapter()).getCallback();
    }
}
