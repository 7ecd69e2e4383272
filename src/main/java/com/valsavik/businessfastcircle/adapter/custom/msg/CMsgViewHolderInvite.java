/*
 * Renders a team-invite notification in the chat list. Binding reads the invite attachment, looks
 * the team up locally by the attachment's group ID and always writes the line "inviter wants to
 * invite N friends". Only when that team is found does it work out the invite state and attach
 * click listeners. getInviteState sets isNeedConfirm and the action label's text and color, and
 * the action listener later reads that flag. So the state must be computed before a click can open
 * the confirmation screen.
 */
package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.message.TeamInviteConfirmActivity;
import com.valsavik.businessfastcircle.ui.message.extension.CMsgInviteAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.Arrays;
import java.util.List;

public class CMsgViewHolderInvite extends CMsgViewHolderBase {

    protected TextView notificationTextView;

    protected ImageView messageMemberAddIV;
    protected TextView messageMemberAgreeView;
    private CMsgInviteAttachment attachment;
    /**
     * Stays null when the local team provider does not know the group; then no state or click
     * handling is set up in bindContentView.
     */
    private Team team = null;
    /**
     * True only in state "0" when the sender is not the current user, the team's verify type is
     * Apply and the current user is the creator.
     */
    private boolean isNeedConfirm = false;


    public CMsgViewHolderInvite(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        notificationTextView = view.findViewById(R.id.message_item_invite_label);
        messageMemberAddIV = view.findViewById(R.id.message_item_invite_add);
        messageMemberAgreeView = view.findViewById(R.id.message_item_invite_agree);
    }

    @Override
    protected void bindContentView() {
        attachment = (CMsgInviteAttachment) message.getAttachment();
        // Resolved again on every bind, so a team that becomes known locally later is picked up on
        // the next bind.
        team = NimUIKit.getTeamProvider().getTeamById(attachment.getGroupID());
        getDisplayText();
        if (team != null) {
            // 内部处理
            getInviteState();
            handleMessageEvent();
        }
    }

    // 解析通知文本
    private void getDisplayText() {
        // The count is the number of comma-separated IDs: "a,b,c" gives 3. An empty string still
        // splits into one element, so the count is 1.
        List<String> beInvitors = Arrays.asList(attachment.getBeInviters().split(","));
        notificationTextView.setText(UserInfoHelper.getUserDisplayName(attachment.getInviter()) + "想邀请" + beInvitors.size() + "位朋友加入群聊");
    }

    // 获取邀请状态
    private void getInviteState() {
        // An empty flag is treated as pending ("0") and written back into the attachment, so later
        // binds see "0" too.
        if (TextUtils.isEmpty(attachment.getIsInvite())) {
            //兼容历史消息
            attachment.setIsInvite("0");
        }
        // A value other than "0", "1" or "2" matches no case, leaving the label, color and flag as
        // they were.
        switch (attachment.getIsInvite()) {
            case "0":
                // 2、如果不是自己邀请,不是自己群并且是申请加入，才显示
                if (!message.getFromAccount().equals(AccountManager.sUserBean.getId()) && team.getVerifyType() == VerifyTypeEnum.Apply) {
                    // 3、如果是自己群主才显示，否则不显示
                    if (team.getCreator().equals(AccountManager.sUserBean.getId())) {
                        // 群主 处理
                        messageMemberAgreeView.setTextColor(ContextCompat.getColor(context, R.color.colorGreen1));
                        isNeedConfirm = true;
                    } else {
                        isNeedConfirm = false;
                        messageMemberAgreeView.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark2));
                    }
                    // Both the creator and other members see this label, but only the creator's is
                    // green and clickable.
                    messageMemberAgreeView.setText("去确认");
                } else {
                    isNeedConfirm = false;
                    // Empty text hides the action for the user's own invites and for teams that
                    // are not Apply.
                    messageMemberAgreeView.setText("");
                }
                break;
            case "1":
                // 已同意
                messageMemberAgreeView.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark2));
                isNeedConfirm = false;
                messageMemberAgreeView.setText("已同意");
                break;
            case "2":
                // 已拒绝
                messageMemberAgreeView.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark2));
                isNeedConfirm = false;
                messageMemberAgreeView.setText("已拒绝");
                break;
        }
    }

    // 点击确认/拒绝 事件处理
    private void handleMessageEvent() {
        // 头像点击事件
        messageMemberAddIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the avatar on one's own invite does nothing.
                if (!AccountManager.sUserBean.getId().equals(message.getFromAccount())) {
                    BusinessHomepageActivity.open((Activity) context, message.getFromAccount());
                }
            }
        });
        // 同意or拒绝点击事件
        messageMemberAgreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 自己是群主且需要确认时才跳转
                if (team != null && team.getCreator().equals(AccountManager.sUserBean.getId()) && isNeedConfirm) {
                    // Only the message is passed; the other three arguments are null.
                    TeamInviteConfirmActivity.open((Activity) context, null, null, null, message);
                }
            }
        });
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_invite;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean shouldDisplayNick() {
        return false;
    }
}
