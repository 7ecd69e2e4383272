// Stand-in for the NetEase IM UI kit: what the recent-contact list asks of, and tells, its owner.
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentContactsCallback {

    void onItemClick(RecentContact recent);

    void onDeleteClick(RecentContact recent, int position);

    void onSendClick(RecentContact recent, int position);

    /** 条目已改（如置顶），列表需重排 */
    void onMessageRefresh(RecentContact recent);

    /** 提示消息的摘要，null 时用默认摘要 */
    String getDigestOfTipMsg(RecentContact recent);

    /** 带附件消息的摘要，null 时用默认摘要 */
    String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment);
}
