package com.valsavik.businessfastcircle.adapter.custom.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;

/**
 * 聊天记录搜索结果的一行：会话的头像和名字，命中的消息（一个会话多条命中时显示条数）和时间
 */
public class CMsgHolder extends AbsContactViewHolder<MsgItem> {

    private MsgHeadImageView mAvatarIV;
    private TextView mNameTV;
    private TextView mContentTV;
    private TextView mTimeTV;

    public CMsgHolder() {
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_msg_search_result, null);
        mAvatarIV = view.findViewById(R.id.mhiv_item_msg_search_result_avatar);
        mNameTV = view.findViewById(R.id.tv_item_msg_search_result_name);
        mContentTV = view.findViewById(R.id.tv_item_msg_search_result_content);
        mTimeTV = view.findViewById(R.id.tv_item_msg_search_result_time);
        return view;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, MsgItem item) {
        MsgIndexRecord record = item.getRecord();
        if (record.getSessionType() == SessionTypeEnum.Team) {
            mAvatarIV.loadTeamIconByTeam(NimUIKit.getTeamProvider().getTeamById(record.getSessionId()));
        } else {
            mAvatarIV.loadBuddyAvatar(record.getSessionId());
        }
        mNameTV.setText(UserInfoHelper.getUserTitleName(record.getSessionId(), record.getSessionType()));
        if (record.getCount() > 1) {
            mContentTV.setText(mContentTV.getContext().getString(R.string.msg_search_count, record.getCount()));
            mTimeTV.setText("");
        } else {
            mContentTV.setText(record.getText());
            mTimeTV.setText(TimeUtil.getTimeShowString(record.getMessage().getTime(), true));
        }
    }
}
