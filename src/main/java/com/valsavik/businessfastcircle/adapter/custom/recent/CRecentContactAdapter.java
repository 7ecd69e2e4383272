/*
 * List adapter for recent conversations that maps each RecentContact to a view type by session
 * type. Both types share the item_recent_contact layout but use different holder classes. The
 * adapter also stores the RecentContactsCallback that its holders read through getCallback to
 * build message digests.
 */
package com.valsavik.businessfastcircle.adapter.custom.recent;

import android.support.v7.widget.RecyclerView;

import com.valsavik.businessfastcircle.R;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * 最近会话列表Adapter
 */

public class CRecentContactAdapter extends BaseMultiItemQuickAdapter<RecentContact, BaseViewHolder> {

    interface ViewType {
        /**
         * 普通消息
         */
        final static int VIEW_TYPE_COMMON = 1;
        /**
         * 群消息
         */
        final static int VIEW_TYPE_TEAM = 2;
    }

    /**
     * This can stay null; the holders check for null before using it.
     */
    private RecentContactsCallback callback;

    public CRecentContactAdapter(RecyclerView recyclerView, List<RecentContact> data) {
        super(recyclerView, data);
        addItemType(ViewType.VIEW_TYPE_COMMON, R.layout.item_recent_contact, CCommonRecentViewHolder.class);
        addItemType(ViewType.VIEW_TYPE_TEAM, R.layout.item_recent_contact, CTeamRecentViewHolder.class);
    }

    @Override
    protected int getViewType(RecentContact recentContact) {
        // Team sessions get the team holder, and every other session type falls to the common
        // holder.
        return recentContact.getSessionType() == SessionTypeEnum.Team ? ViewType.VIEW_TYPE_TEAM : ViewType.VIEW_TYPE_COMMON;
    }

    @Override
    protected String getItemKey(RecentContact recentContact) {
        // The key pairs the session type value with the contact id, so the same id in a personal
        // and a team session stays distinct; type value v and contact abc give "v_abc".
        return recentContact.getSessionType().getValue() + "_" + recentContact.getContactId();
    }

    public RecentContactsCallback getCallback() {
        return callback;
    }

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }
}
