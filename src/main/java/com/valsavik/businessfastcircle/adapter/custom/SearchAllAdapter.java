/*
 * Binds one search-results list that mixes friends, teams and chat records into a single row
 * layout. onBindViewHolder switches on each bean's item type to choose the name source, the avatar
 * view and the section label, and highlights keyWords in name and content when a search term is
 * set. It then calls setListener, which makes the row open a team or one-to-one chat according to
 * the bean's chat type. Team avatars come from showTeamMemberAvatar, which loads members
 * asynchronously and tags the view with the team id so a late result for a recycled row is
 * dropped. keyWords is read on every bind, but setKeyWords does not refresh the list, so the
 * caller must notify the adapter afterwards.
 */
package com.valsavik.businessfastcircle.adapter.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.bean.AllSearchItemBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.ui.message.CTeamMessageActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.valsavik.businessfastcircle.widget.TeamIconView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, to build highlighted spans with a colour resource and to start the
     * chat activities on click.
     */
    private Context mContext;
    /**
     * The constructor replaces this empty default with the caller's list reference. Later changes
     * the caller makes to that list show up once the adapter is notified.
     */
    private List<AllSearchItemBean> mContactList = new ArrayList<>();

    /**
     * A null or empty value shows names and content as plain text, and any other value is
     * highlighted with colorBlue wherever it matches.
     */
    private String keyWords;

    public SearchAllAdapter(Context mContext, List<AllSearchItemBean> mContactList) {
        this.mContext = mContext;
        this.mContactList = mContactList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item type shares this one layout. The bind step hides or shows the single-person
        // avatar or the team icon as needed.
        return new SearchAllAdapter.ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_all_msg, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AllSearchItemBean friend;
        LogUtil.e(getItemViewType(position) + "=类型");
        // The view type is the bean's own item type (see getItemViewType). A type outside the
        // three cases leaves the recycled holder's earlier contents in place, though it still gets
        // a click listener below.
        switch (getItemViewType(position)) {
            case AllSearchItemBean.SearchItemType.TYPE_FRIEND:
                // Friend rows take their name from the bean's fromName and load the avatar by the
                // bean's id.
                friend = mContactList.get(position);
                // Only rows whose bean carries the label flag show the section header. The others
                // hide it, so several rows can share one header.
                if (friend.ismShowLabel()) {
                    ((ItemViewHolder) holder).mLabelTV.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).mLabelTV.setVisibility(View.GONE);
                }

                ((ItemViewHolder) holder).mAvatarRIV.loadBuddyAvatar(friend.getId());
                if (!TextUtils.isEmpty(keyWords)) {
                    ((ItemViewHolder) holder).mNameTV.setText(CommonUtil.StrEqualSpanColor(mContext, friend.getFromName(), keyWords, R.color.colorBlue));
                    ((ItemViewHolder) holder).mContentTV.setText(CommonUtil.StrEqualSpanColor(mContext, friend.getContent(), keyWords, R.color.colorBlue));
                } else {
                    ((ItemViewHolder) holder).mNameTV.setText(friend.getFromName());
                    ((ItemViewHolder) holder).mContentTV.setText(friend.getContent());
                }
                ((ItemViewHolder) holder).mAvatarRIV.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mGroupAvatarIV.setVisibility(View.GONE);
                // An empty content string hides the content line, so the row shows the name alone.
                if (friend.getContent().equals("")) {
                    ((ItemViewHolder) holder).mContentTV.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolder) holder).mContentTV.setVisibility(View.VISIBLE);
                }

                ((ItemViewHolder) holder).mLabelTV.setText(R.string.business_friend);

                break;
            // Team rows take their name from the team provider through getTeamName, not from the
            // bean, so the shown name follows the provider's current data.
            case AllSearchItemBean.SearchItemType.TYPE_TEAM:
                AllSearchItemBean team = mContactList.get(position);
                if (team.ismShowLabel()) {
                    ((ItemViewHolder) holder).mLabelTV.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).mLabelTV.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(keyWords)) {
                    ((ItemViewHolder) holder).mNameTV.setText(CommonUtil.StrEqualSpanColor(mContext, getTeamName(team.getId()), keyWords, R.color.colorBlue));
                    ((ItemViewHolder) holder).mContentTV.setText(CommonUtil.StrEqualSpanColor(mContext, team.getContent(), keyWords, R.color.colorBlue));
                } else {
                    ((ItemViewHolder) holder).mNameTV.setText(getTeamName(team.getId()));
                    ((ItemViewHolder) holder).mContentTV.setText(team.getContent());
                }
                ((ItemViewHolder) holder).mAvatarRIV.setVisibility(View.GONE);
                ((ItemViewHolder) holder).mGroupAvatarIV.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mGroupAvatarIV.setAdapter(mAdapter);
                // Clears the icon and starts an asynchronous member fetch. The images appear only
                // when the callback returns.
                showTeamMemberAvatar(team.getId(), ((ItemViewHolder) holder).mGroupAvatarIV);
                if (team.getContent().equals("")) {
                    ((ItemViewHolder) holder).mContentTV.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolder) holder).mContentTV.setVisibility(View.VISIBLE);
                }
                ((ItemViewHolder) holder).mLabelTV.setText(R.string.business_friend_team);
                break;
            // For records, the chat type decides between the team icon and the single avatar, and
            // it also decides whose name is shown.
            case AllSearchItemBean.SearchItemType.TYPE_RECORD:
                AllSearchItemBean message = mContactList.get(position);
                if (message.ismShowLabel()) {
                    ((ItemViewHolder) holder).mLabelTV.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).mLabelTV.setVisibility(View.GONE);
                }
                // Team-chat records use the bean id as the team id for both the icon and the name.
                if (message.getChatType() == SessionTypeEnum.Team.getValue()) {
                    ((ItemViewHolder) holder).mAvatarRIV.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mGroupAvatarIV.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).mGroupAvatarIV.setAdapter(mAdapter);
                    showTeamMemberAvatar(message.getId(), ((ItemViewHolder) holder).mGroupAvatarIV);
                    if (!TextUtils.isEmpty(keyWords)) {
                        ((ItemViewHolder) holder).mNameTV.setText(CommonUtil.StrEqualSpanColor(mContext, getTeamName(message.getId()), keyWords, R.color.colorBlue));
                    } else {
                        ((ItemViewHolder) holder).mNameTV.setText(getTeamName(message.getId()));
                    }
                } else {
                    ((ItemViewHolder) holder).mAvatarRIV.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).mGroupAvatarIV.setVisibility(View.GONE);
                    // When the current user sent the message, the row shows the other party, who
                    // is the bean's id, rather than the user. For example, a record from the user
                    // to B shows B, while a record from C to the user shows C.
                    if (message.getFromId().equals(AccountManager.sUserBean.getId())) {
                        ((ItemViewHolder) holder).mAvatarRIV.loadBuddyAvatar(message.getId());
                        if (!TextUtils.isEmpty(keyWords)) {
                            ((ItemViewHolder) holder).mNameTV.setText(CommonUtil.StrEqualSpanColor(mContext, UserInfoHelper.getUserName(message.getId()), keyWords, R.color.colorBlue));
                        } else {
                            ((ItemViewHolder) holder).mNameTV.setText(UserInfoHelper.getUserName(message.getId()));
                        }
                    } else {
                        ((ItemViewHolder) holder).mAvatarRIV.loadBuddyAvatar(message.getFromId());
                        if (!TextUtils.isEmpty(keyWords)) {
                            ((ItemViewHolder) holder).mNameTV.setText(CommonUtil.StrEqualSpanColor(mContext, UserInfoHelper.getUserName(message.getFromId()), keyWords, R.color.colorBlue));
                        } else {
                            ((ItemViewHolder) holder).mNameTV.setText(UserInfoHelper.getUserName(message.getFromId()));
                        }
                    }
                }
                // The content is highlighted the same way whether the record is from a team chat
                // or a one-to-one chat.
                if (!TextUtils.isEmpty(keyWords)) {
                    ((ItemViewHolder) holder).mContentTV.setText(CommonUtil.StrEqualSpanColor(mContext, message.getContent(), keyWords, R.color.colorBlue));
                } else {
                    ((ItemViewHolder) holder).mContentTV.setText(message.getContent());
                }
                if (message.getContent().equals("")) {
                    ((ItemViewHolder) holder).mContentTV.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolder) holder).mContentTV.setVisibility(View.VISIBLE);
                }

                ((ItemViewHolder) holder).mLabelTV.setText(R.string.chat_record);
                break;
        }

        // The listener is attached for every bound position, after the type-specific filling. The
        // bean is passed in so the click does not look the position up again later.
        setListener(holder, position, mContactList.get(position));
    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Returns the bean's item type unchanged, so onBindViewHolder's switch cases are exactly
        // these values.
        return mContactList.get(position).getItemType();
    }

    /**
     * Looks the team up through the UI kit's team provider and reads the name from the returned
     * object. A team the provider does not know shows its id.
     */
    private String getTeamName(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        // For example, a team id the provider does not know, such as "t1", shows "t1" as the name.
        return team != null ? team.getName() : teamId;
    }

    private void setListener(RecyclerView.ViewHolder holder, int position, AllSearchItemBean Bean) {
        // Subclasses can override isEnabled to leave a row without a click listener.
        if (!isEnabled(position)) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat type 1 opens the team chat for the bean id, and 0 opens a one-to-one chat.
                // Any other value makes the click do nothing.
                switch (Bean.getChatType()) {
                    case 1:
                        CTeamMessageActivity.start(mContext, Bean.getId(), new DefaultTeamSessionCustomization(), null, null);
                        break;
                    case 0:
                        // Matches the name logic in the record branch: the user's own record opens
                        // the chat with the bean id (the other party), and any other type-0 item
                        // opens the chat with fromId.
                        if (Bean.getItemType() == AllSearchItemBean.SearchItemType.TYPE_RECORD && Bean.getFromId().equals(AccountManager.sUserBean.getId())) {
                            CP2PMessageActivity.start(mContext, Bean.getId(), new DefaultP2PSessionCustomization(), null);
                        } else {
                            CP2PMessageActivity.start(mContext, Bean.getFromId(), new DefaultP2PSessionCustomization(), null);
                        }
                        break;
                }
            }
        });
    }

    /**
     * One shared instance for every team icon. Each member URL is loaded through Glide, and a
     * failed load falls back to the default group avatar drawable.
     */
    TeamIconViewAdapter<String> mAdapter = new TeamIconViewAdapter<String>() {
        @Override
        public void onDisplayImage(Context context, ImageView imageView, String uri) {
            Glide.with(context).load(uri).error(R.drawable.nim_avatar_group)
                    .into(imageView);
        }

        @Override
        public ImageView generateImageView(Context context) {
            // Keeps the base center-crop image view.
            return super.generateImageView(context);
        }
    };

    private void showTeamMemberAvatar(String teamId, TeamIconView teamIconView) {
        final List<String> avatar = new ArrayList<String>();
        // The tag records which team this view now belongs to, and clearing the images stops a
        // recycled view from showing the previous team's members while the fetch runs.
        teamIconView.setTag(teamId);
        teamIconView.setImagesData(new ArrayList<String>());
        // A new avatar list is built on each call, so callbacks from earlier binds cannot add to
        // it.
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int totalCount) {
                // On failure, an empty member list, or a view rebound to another team, the view is
                // not touched.
                if (success && result != null && !result.isEmpty() && teamId.equals(teamIconView.getTag())) {
                    LogUtil.e("", "fetchMember：" + result.size());
                    for (TeamMember member : result) {
                        // Members whose user info the provider cannot return are skipped, so the
                        // icon can show fewer images than the team has members.
                        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(member.getAccount());
                        if (userInfo != null) {
                            // Each avatar is turned into a thumbnail URL at the default thumbnail
                            // size before it is handed to the icon view.
                            String s = MsgHeadImageView.makeAvatarThumbNosUrl(userInfo.getAvatar(), MsgHeadImageView.DEFAULT_AVATAR_THUMB_SIZE);
                            avatar.add(s);
                        }
                    }
                    // The icon is replaced with the whole list at once, and only after the tag
                    // check has confirmed the view still shows this team.
                    teamIconView.setImagesData(avatar);
                }
            }
        });
    }

    public String getKeyWords() {
        return keyWords;
    }

    /**
     * Only stores the term. The caller must call notifyDataSetChanged or a similar method for
     * visible rows to pick up the new highlighting.
     */
    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    /**
     * Always true here, so every row is clickable unless a subclass changes this.
     */
    protected boolean isEnabled(int position) {
        return true;
    }

    /**
     * Looks each child view up once when the holder is created, so binding only sets values and
     * visibility.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mLabelTV;
        MsgHeadImageView mAvatarRIV;
        TextView mNameTV;
        TextView mTimeTV;
        TeamIconView mGroupAvatarIV;
        TextView mContentTV;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mLabelTV = (TextView) itemView.findViewById(R.id.tv_item_search_all_msg_label);
            mAvatarRIV = (MsgHeadImageView) itemView.findViewById(R.id.mhiv_item_search_all_msg_avatar);
            mNameTV = (TextView) itemView.findViewById(R.id.tv_item_search_all_msg_name);
            mTimeTV = (TextView) itemView.findViewById(R.id.tv_item_search_all_msg_time);
            mGroupAvatarIV = (TeamIconView) itemView.findViewById(R.id.tiv_item_search_all_msg_group_avatar);
            mContentTV = (TextView) itemView.findViewById(R.id.tv_item_search_all_msg_content);
        }

    }
}
