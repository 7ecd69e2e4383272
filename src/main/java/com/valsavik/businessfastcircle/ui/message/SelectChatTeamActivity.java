/*
 * Lists every team returned by the NIM TeamService query and opens a team chat when one is tapped.
 * initData reads the launch type, shows the add button only for TEAM_CONTACTS, then loads the
 * teams and builds the list. Each row shows the team name, its member count and a composite icon
 * filled asynchronously from member avatars. The add button opens member selection for a new group
 * chat.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.TeamIconViewAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.valsavik.businessfastcircle.widget.TeamIconView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain：选择群聊界面
 */
public class SelectChatTeamActivity extends BaseActivity {

    private static final String TAG = "SelectChatTeamActivity";

    /**
     * Key for the launch type; open writes it and initData compares it with TEAM_CONTACTS.
     */
    private static final String EXTRA_TEAM_TYPE = "type";
    /**
     * Launch types: TEAM_CONTACTS shows the add button, and any other value leaves it hidden.
     */
    public static final String TEAM_CONTACTS = "contact";
    public static final String TEAM_CHAT = "chat";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mOperateIV;
    private RecyclerView recyclerView;
    private View mEmptyView;

    private RecyclerCommonAdapter<Team> mCommonAdapter;
    private String mType;
    private List<Team> teamList = new ArrayList<>();


    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_team;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mOperateIV = (ImageView) byId(R.id.iv_layout_msg_top_bar_operate);
        mTitleTV.setText(R.string.select_chat_team);
        // Hidden by default with the add icon already set; initData makes it visible for the
        // contacts type.
        mOperateIV.setVisibility(View.GONE);
        mOperateIV.setImageResource(R.drawable.add);
        recyclerView = byId(R.id.rv_activity_chat_team_list);
        mEmptyView = byId(R.id.layout_no_data);
    }

    @Override
    public void initData() {
        // equals is called on the extra directly, so the intent must carry a non-null type; launch
        // through open.
        mType = getIntent().getStringExtra(EXTRA_TEAM_TYPE);
        if (mType.equals(TEAM_CONTACTS))
            mOperateIV.setVisibility(View.VISIBLE);
        initMessageList();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_msg_top_bar_back: // 返回
                finish();
                break;
            case R.id.iv_layout_msg_top_bar_operate: // 新建群聊
                SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_SELECT_GROUP_MSG_MEMBER);
                break;
        }
    }

    /**
     * 获取群聊列表
     */
    private void initMessageList() {
        // queryTeamListBlock returns the list directly. The field is replaced before the adapter
        // exists, so the adapter binds to this list.
        teamList = NIMClient.getService(TeamService.class).queryTeamListBlock();
        showTeamRecyclerView();
    }

    /**
     * 展示群聊列表
     */
    private void showTeamRecyclerView() {
        // The empty view shows only when no team was returned.
        if (teamList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        if (mCommonAdapter == null) {
            mCommonAdapter = new RecyclerCommonAdapter<Team>(mActivity, R.layout.item_chat_team, teamList) {
                @Override
                protected void convert(ViewHolder holder, final Team team, int position) {
                    TeamIconView mTeamIconView = holder.getView(R.id.mhiv_item_chat_team_avatar);
                    TextView mTeamNameTV = holder.getView(R.id.tv_item_chat_team_name);
                    TextView mTeamNumTV = holder.getView(R.id.tv_item_chat_team_num);

                    // The icon is filled later, keyed on this team id; see showTeamAvatar.
                    showTeamAvatar(team.getId(), mTeamIconView);

                    mTeamNameTV.setText(team.getName());
                    // The member count is formatted into team_total_number, so a team of 12
                    // members passes 12.
                    mTeamNumTV.setText(getString(R.string.team_total_number, team.getMemberCount()));
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DefaultTeamSessionCustomization defaultTeamSessionCustomization = new DefaultTeamSessionCustomization();
                            // Opens the team chat with no back-to class and no anchor message.
                            CTeamMessageActivity.start(mActivity, team.getId(), defaultTeamSessionCustomization, null, null);
                        }
                    });
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            recyclerView.setAdapter(mCommonAdapter);
        } else {
            mCommonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示群头像
     */
    private void showTeamAvatar(String teamId, TeamIconView avatarImageView) {
        // Tags the icon view with the team id before the asynchronous member fetch, so a row
        // rebound meanwhile is left alone. On success it collects one thumbnail URL per member
        // whose user info the provider returns; members without it are skipped. The URLs go to the
        // icon view through an adapter that loads each one with Glide.
        final List<String> avatar = new ArrayList<>();
        avatarImageView.setTag(R.id.mhiv_item_chat_team_avatar, teamId);
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                // A recycled row may now show another team; its result is then dropped.
                if (!teamId.equals(avatarImageView.getTag(R.id.mhiv_item_chat_team_avatar))) {
                    return;
                }
                // On failure or an empty member list the icon is given no images, so nothing
                // from an earlier team stays in it.
                if (success && result != null && !result.isEmpty()) {
                    LogUtil.e("", "fetchMember：" + result.size());
                    for (TeamMember t : result) {
                        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(t.getAccount());
                        if (userInfo != null) {
                            // Thumbnail URL at DEFAULT_AVATAR_THUMB_SIZE, built from the user's
                            // avatar address.
                            String avatarurl = MsgHeadImageView.makeAvatarThumbNosUrl(userInfo.getAvatar(), MsgHeadImageView.DEFAULT_AVATAR_THUMB_SIZE);
                            avatar.add(avatarurl);
                        }
                    }
                }

                // A new adapter per result; Glide shows nim_avatar_group when a URL fails to load.
                TeamIconViewAdapter<String> adapter = new TeamIconViewAdapter<String>() {
                    @Override
                    public void onDisplayImage(Context context, ImageView imageView, String o) {
                        ((RequestBuilder) Glide.with(context).load(o).error(R.drawable.nim_avatar_group)).into(imageView);
                    }

                    @Override
                    public ImageView generateImageView(Context context) {
                        return super.generateImageView(context);
                    }
                };
                avatarImageView.setAdapter(adapter);
                avatarImageView.setImagesData(avatar);
            }
        });
    }

    /**
     * type should be TEAM_CONTACTS or TEAM_CHAT and must not be null, since initData calls equals
     * on it.
     */
    public static void open(Activity activity, String type) {
        Intent intent = new Intent(activity, SelectChatTeamActivity.class);
        intent.putExtra(EXTRA_TEAM_TYPE, type);
        activity.startActivity(intent);
    }
}
