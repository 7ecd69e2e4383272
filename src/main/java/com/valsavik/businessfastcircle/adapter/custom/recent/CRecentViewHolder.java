package com.valsavik.businessfastcircle.adapter.custom.recent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.TeamIconViewAdapter;
import com.valsavik.businessfastcircle.global.constant.MessageContant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.valsavik.businessfastcircle.widget.TeamIconView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.CommonUtil;
import com.netease.nim.uikit.common.ui.drop.DropFake;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 最近会话列表item
 */

public abstract class CRecentViewHolder extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, RecentContact> {

    protected SwipeLayout mSwipeLayout;
    protected LinearLayout mDeleteLL;
    protected TextView mTopItemTV;
    protected TextView mDeleteItemTV;
    protected RelativeLayout mContentRL;
    protected MsgHeadImageView mAvatarIV;
    protected TeamIconView mTeamAvatarIV;
    protected DropFake mMsgNumDF;
    protected ImageView mLittleMsgNumIV;
    protected TextView mNicknameTV;
    protected TextView mContextTextTV;
    protected TextView mTimeTV;
    protected ImageView mSendWayIV;
    protected View mTypeStatus;
    protected TextView mStatusLevelTV;

    /**
     * Unread count of the contact bound last. refresh sets it before updateNotifyType reads it.
     */
    private int lastUnreadCount = 0;

    public CRecentViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(final BaseViewHolder holder, final RecentContact recent, int position, boolean isScrolling) {
        // Views are looked up again on every bind because holders are reused for other rows.
        inflate(holder, recent);
        refresh(holder, recent, position);
    }

    public void inflate(final BaseViewHolder holder, final RecentContact recent) {
        mSwipeLayout = holder.getView(R.id.swipe_item_recent_contact_delete);
        mDeleteLL = holder.getView(R.id.ll_item_recent_contact_delete);
        mTopItemTV = holder.getView(R.id.tv_item_recent_contact_top);
        mDeleteItemTV = holder.getView(R.id.tv_item_recent_contact_delete);
        mContentRL = holder.getView(R.id.rl_item_recent_contact_content);
        mAvatarIV = holder.getView(R.id.iv_item_recent_contact_avatar);
        mTeamAvatarIV = holder.getView(R.id.iv_item_recent_contact_team_avatar);
        mMsgNumDF = holder.getView(R.id.df_item_msg_avatar_left_num);
        mLittleMsgNumIV = holder.getView(R.id.df_item_msg_avatar_left_num_little);
        mNicknameTV = holder.getView(R.id.tv_item_recent_contact_nickname);
        mTypeStatus = holder.getView(R.id.view_layout_level);
        mStatusLevelTV = holder.getView(R.id.tv_layout_level_level);
        mContextTextTV = holder.getView(R.id.tv_item_recent_contact_context_text);
        mTimeTV = holder.getView(R.id.iv_item_recent_contact_time);
        mSendWayIV = holder.getView(R.id.iv_item_recent_contact_send_way);
    }


    @SuppressLint("ResourceAsColor")
    public void refresh(final BaseViewHolder holder, final RecentContact recent, final int position) {

        // This must come before updateNotifyType, which reads it.
        lastUnreadCount = recent.getUnreadCount();

        //设置item背景
        updateBackground(holder, recent, position);
        //更新提醒方式
        updateNotifyType(recent);

        //根据类型设置头像：
        if (recent.getSessionType() == SessionTypeEnum.P2P) {
            mAvatarIV.loadBuddyAvatar(recent.getContactId());
            mAvatarIV.setVisibility(View.VISIBLE);
            mTeamAvatarIV.setVisibility(View.GONE);
            //私聊的服务端，单独处理一次
            if (NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId()) == null
                    && !recent.getContactId().equals("系统通知")) {
                // With no cached user info, and an id other than the system notice id, the avatar
                // is fetched from the server. name is passed as null, so only the avatar changes.
                List<String> ids = new ArrayList<>();
                ids.add(recent.getContactId());
                updateServiceUserInfo(ids, mAvatarIV, null);
            }

        } else if (recent.getSessionType() == SessionTypeEnum.Team) {
            // The team must be in the local team provider.
            showTeamAvatar(NimUIKit.getTeamProvider().getTeamById(recent.getContactId()));

        } else if (recent.getSessionType() == SessionTypeEnum.System) {
            //系统通知的头像
            mAvatarIV.loadTeamIconByTeam();
            // For system sessions this color is replaced further down by #4574D3.
            mNicknameTV.setTextColor(Color.parseColor("#FF5000"));
            mAvatarIV.setVisibility(View.VISIBLE);
            mTeamAvatarIV.setVisibility(View.GONE);
        }

        //设置昵称：根据id读取缓存和群名片
        mNicknameTV.setText(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
        //服务端名字单独设置一次
        if (NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId()) == null
                && !recent.getContactId().equals("系统通知")) {
            // The title set above is replaced with the server name once the fetch returns.
            List<String> ids = new ArrayList<>();
            ids.add(recent.getContactId());
            updateServiceUserInfo(ids, null, mNicknameTV);
        }

        //对P2P聊天的个人进行区别判定
        if (recent.getSessionType() == SessionTypeEnum.P2P) {
            // The extension values are read as strings. Status "2" shows the level badge and puts
            // type_name in place of the title.
            Map<String, Object> map = recent.getExtension();
            if (map != null) {
                String name = (String) map.get("type_name");//item名字根据名字根据此处设置的扩展
                String status = (String) map.get("type_status");
                String level = (String) map.get("type_level");//角色
                if (status.equals("2")) {
                    mTypeStatus.setVisibility(View.VISIBLE);
                    mStatusLevelTV.setText(level);
                    mNicknameTV.setText(name);
                    mNicknameTV.setTextColor(Color.parseColor("#4574D3"));
                } else {
                    mTypeStatus.setVisibility(View.GONE);
                    mNicknameTV.setTextColor(Color.parseColor("#333333"));
                }
            }
            // Only system sessions hide the delete action.
            mDeleteItemTV.setVisibility(View.VISIBLE);

        } else if (recent.getSessionType() == SessionTypeEnum.System) {
            mNicknameTV.setTextColor(Color.parseColor("#4574D3"));
            mDeleteItemTV.setVisibility(View.GONE);
            mTypeStatus.setVisibility(View.GONE);
        } else {
            mTypeStatus.setVisibility(View.GONE);
            mDeleteItemTV.setVisibility(View.VISIBLE);
        }
        //更新内容：内容 + 表情 + 标签 + 时间
        MoonUtil.identifyRecentVHFaceExpressionAndTags(holder.getContext(), mContextTextTV, getContent(recent), -1, 0.45f);
        String time = TimeUtil.getTimeShowString(recent.getTime(), true);
        mTimeTV.setText(time);
        final int type = MessageContant.mSendMessageWay;

        // 设置监听
        mDeleteItemTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recent and position are those of this bind. Listeners are set again on each
                // bind, so a reused view never acts on an old row.
                if (getCallback() != null) {
                    getCallback().onDeleteClick(recent, position);
                }
                // The swipe menu closes even when no callback is set.
                mSwipeLayout.close();
            }
        });

        //置顶项单击事件
        mTopItemTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallback() != null) {
                    // 置顶和取消
                    if ((recent.getTag() & 1L) == 0) {
                        LogUtil.e("", "RECENT_TAG_STICKY");
                        CommonUtil.addTag(recent, 1L);
                    } else {
                        CommonUtil.removeTag(recent, 1L);
                        LogUtil.e("", "RECENT_TAG_STICKY");

                    }
                    //更新item
                    NIMClient.getService(MsgService.class).updateRecent(recent);
                    //保存系统通知的tag
                    if (recent.getSessionType() == SessionTypeEnum.System) {
                        //存SharedPreferences
                        LogUtil.e("RoundedImageView", "1保存的TAG=" + recent.getTag());
                        // For system sessions the tag is also kept in SharedPreferences under the
                        // current user's id. Remove then put replaces the old value, and nothing
                        // is stored when the id is empty. The int cast keeps the low 32 bits,
                        // which hold the pinned bit.
                        if (!TextUtils.isEmpty(AccountManager.sUserBean.getId())
                                && SPUtil.contains(AccountManager.sUserBean.getId())) {
                            SPUtil.remove(AccountManager.sUserBean.getId());
                        }
                        //存
                        if (!TextUtils.isEmpty(AccountManager.sUserBean.getId())) {
                            SPUtil.put(AccountManager.sUserBean.getId(), (int) recent.getTag());
                        }
                    }
                    // The callback is told after the tag is saved, so its refresh sees the new
                    // tag.
                    getCallback().onMessageRefresh(recent);
                }
                // The menu closes even when no callback is set.
                mSwipeLayout.close();
            }
        });

        //发送
        mSendWayIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallback() != null) {
                    getCallback().onSendClick(recent, position);
                }
            }
        });

        //聊天事件
        mContentRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallback() != null) {
                    getCallback().onItemClick(recent);
                }
            }
        });
    }

    private void updateBackground(BaseViewHolder holder, RecentContact recent, final int position) {
        // Pinned rows get a gray background and offer cancel; others are white and offer pin.
        final boolean isTop = (recent.getTag() & 1L) != 0; // 是否是置顶
        if (!isTop) {
            mSwipeLayout.setBackgroundResource(R.drawable.item_nim_msg_white);
            mTopItemTV.setText(R.string.set_top_sticky);
        } else {
            mSwipeLayout.setBackgroundResource(R.drawable.item_nim_msg_gray);
            mTopItemTV.setText(R.string.cancel_top_sticky);
        }
    }

    /***
     * 更新提醒方式
     *
     * @param recent
     */
    private void updateNotifyType(RecentContact recent) {
        // The count text is set before any visibility change. Muted or non-notifying sessions show
        // mSendWayIV and a small unread image instead of the number.
        mMsgNumDF.setText(lastUnreadCount + "");
        if (recent.getSessionType() == SessionTypeEnum.Team) {
            // The team must be in the local team provider.
            if (NimUIKit.getTeamProvider().getTeamById(recent.getContactId()).getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute) {
                LogUtil.e("notice状态1");
                mSendWayIV.setVisibility(View.VISIBLE);
                mMsgNumDF.setVisibility(View.GONE);
                if (lastUnreadCount > 0) {
                    mLittleMsgNumIV.setVisibility(View.VISIBLE);
                } else {
                    mLittleMsgNumIV.setVisibility(View.GONE);
                }
            } else {
                mLittleMsgNumIV.setVisibility(View.GONE);
                mSendWayIV.setVisibility(View.GONE);
                if (lastUnreadCount > 0) {
                    mMsgNumDF.setVisibility(View.VISIBLE);
                } else {
                    mMsgNumDF.setVisibility(View.GONE);
                }
            }
        } else {
            // Every session that is not a team, system ones included, follows the contact's friend
            // notify setting.
            if (NIMClient.getService(FriendService.class).isNeedMessageNotify(recent.getContactId())) {
                mSendWayIV.setVisibility(View.GONE);
                mLittleMsgNumIV.setVisibility(View.GONE);
                if (lastUnreadCount > 0) {
                    mMsgNumDF.setVisibility(View.VISIBLE);
                } else {
                    mMsgNumDF.setVisibility(View.GONE);
                }
            } else {
                mSendWayIV.setVisibility(View.VISIBLE);
                if (lastUnreadCount > 0) {
                    mLittleMsgNumIV.setVisibility(View.VISIBLE);
                } else {
                    mLittleMsgNumIV.setVisibility(View.GONE);
                }
                mMsgNumDF.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text shown under the nickname; each subclass picks the digest.
     */
    protected abstract String getContent(RecentContact recentContact);

    /**
     * 最近联系人的回调listener
     */
    protected RecentContactsCallback getCallback() {
        // This cast needs the UIKit RecentContactAdapter; CCommonRecentViewHolder overrides it to
        // read CRecentContactAdapter.
        return ((RecentContactAdapter) getAdapter()).getCallback();
    }

    //更新群头像
    private void showTeamAvatar(Team team) {
        // Filled inside the async callback. Members with no cached user info add no URL.
        final List<String> avatar = new ArrayList<>();
        NimUIKit.getTeamProvider().fetchTeamMemberList(team.getId(), new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> members, int i) {
                // On failure or an empty member list, the single team icon is shown instead.
                if (!success || members == null || members.isEmpty()) {
                    mAvatarIV.loadTeamIconByTeam(team);
                    mAvatarIV.setVisibility(android.view.View.VISIBLE);
                    mTeamAvatarIV.setVisibility(View.GONE);
                } else {
                    LogUtil.e("", "fetchMember：" + members.size());
                    for (TeamMember member : members) {
                        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(member.getAccount());
                        if (user != null) {
                            String url = MsgHeadImageView.makeAvatarThumbNosUrl(user.getAvatar(), MsgHeadImageView.DEFAULT_AVATAR_THUMB_SIZE);
                            avatar.add(url);
                        }
                    }
                    mAvatarIV.setVisibility(View.GONE);
                    mTeamAvatarIV.setVisibility(View.VISIBLE);
                    //适配器
                    TeamIconViewAdapter<String> adapter = new TeamIconViewAdapter<String>() {
                        @Override
                        public void onDisplayImage(Context context, ImageView imageView, String url) {
                            Glide.with(context).load(url).error(R.drawable.nim_avatar_group).into(imageView);
                        }

                        @Override
                        public ImageView generateImageView(Context context) {
                            return super.generateImageView(context);
                        }
                    };
                    // Adapter and images are set only when at least one URL was collected.
                    if (avatar.size() > 0) {
                        mTeamAvatarIV.setAdapter(adapter);
                        mTeamAvatarIV.setImagesData(avatar);
                    }
                }
            }
        });
    }

    //服务端名字单独设置一次
    private void updateServiceUserInfo(List<String> accounts, final MsgHeadImageView th, final TextView name) {
        // Only the first returned user is applied, since the loop breaks after one. Failure and
        // exception leave the views as they are.
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> users) {
                for (NimUserInfo user : users) {
                    //更改显示
                    if (name != null) {
                        name.setText(user.getName());
                        LogUtil.e("RoundedImageView", user.getName());
                    } else {
                        th.loadAvatar(user.getAvatar());
                        LogUtil.e("RoundedImageView", user.getAvatar());
                    }
                    break;
                }
            }

            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onException(Throwable throwable) {
            }
        });
    }
}
