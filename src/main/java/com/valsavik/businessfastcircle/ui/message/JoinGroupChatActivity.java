/*
 * Shows a team's name, member count and icon, and lets the signed-in user join it and enter its
 * chat. initData loads the team from the UI kit's team cache, or fetches it when it is not cached,
 * and fills the views. On confirm, a user who is not signed in is sent to login. Otherwise the
 * user's membership is queried, and a current member goes straight into the team session while
 * anyone else goes through applyJoinTeam. Each path that enters the session also finishes this
 * screen.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.TeamIconViewAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class JoinGroupChatActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "JoinGroupChatActivity";

    private static final String EXTRA_TEAM_ID = "team_id";

    private LinearLayout mCloseLL;

    private MsgHeadImageView mGroupChatMIV;
    private TextView mGroupNameTV;
    private TextView mGroupMemberNumTV;
    private TextView mConfirmTV;

    private String mTeamId;
    /**
     * Set only from the cache lookup; a team fetched from the server is passed straight to
     * setTeamInfo and not stored here.
     */
    private Team mTeam;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_join_group_chat;
    }

    @Override
    public void initView() {
        mCloseLL = (LinearLayout) byId(R.id.ll_activity_join_group_chat_close);
        mGroupChatMIV = (MsgHeadImageView) byId(R.id.tiv_activity_join_group_chat_avatar);
        mGroupNameTV = (TextView) byId(R.id.tv_activity_join_group_chat_name);
        mGroupMemberNumTV = (TextView) byId(R.id.tv_activity_join_group_chat_member_num);
        mConfirmTV = (TextView) byId(R.id.tv_activity_join_group_chat_confirm);
    }

    @Override
    public void initData() {
        mTeamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        requestTeamInfo();
    }

    @Override
    public void initEvent() {
        mCloseLL.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_activity_join_group_chat_close:
                finish();
                break;

            case R.id.tv_activity_join_group_chat_confirm:
                // A null sUserBean counts as signed out: login opens and this screen stays
                // underneath it.
                if (AccountManager.sUserBean == null) {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    NIMClient.getService(TeamService.class).queryTeamMember(mTeamId, AccountManager.sUserBean.getId())
                            .setCallback(new RequestCallbackWrapper<TeamMember>() {
                                @Override
                                public void onResult(int code, TeamMember result, Throwable exception) {
                                    LogUtil.e(TAG, "onResult：" + code + "," + result);
                                    // A null member record or one no longer in the team both lead
                                    // to a join application; a current member skips it and opens
                                    // the chat.
                                    if (result == null) {
                                        applyJoinTeam();
                                    } else if (result != null) {
                                        if (!result.isInTeam()) {
                                            applyJoinTeam();
                                        } else {
                                            SessionHelper.startTeamSession(mActivity, mTeamId);
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(int code) {
                                    super.onFailed(code);
                                    // A failed membership query is only logged, so the tap shows
                                    // no visible response.
                                    LogUtil.e(TAG, "onFailed：" + code);
                                }
                            });
                }
                break;
        }
    }

    /**
     * 请求群组基本信息
     */
    private void requestTeamInfo() {
        // 请求群基本信息

        mTeam = NimUIKit.getTeamProvider().getTeamById(mTeamId);
        // A cache hit fills the views at once; otherwise they wait for the asynchronous fetch.
        if (mTeam != null) {
            setTeamInfo(mTeam);
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(mTeamId, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team team, int code) {
                    if (success && team != null) {
                        setTeamInfo(team);
                    } else {
                        // When the fetch fails, only a toast appears and the views keep their
                        // layout defaults.
                        ToastUtil.showShort(mActivity, R.string.prompt_get_team_info_fail);
                    }
                }
            });
        }
    }

    private void setTeamInfo(Team team) {
        mGroupNameTV.setText(team.getName());
        // The member count is formatted into the format_group_member_num string resource.
        mGroupMemberNumTV.setText(getString(R.string.format_group_member_num, team.getMemberCount()));

        // Glide loads the team icon URL into the avatar view and shows the default group drawable
        // if loading fails.
        Glide.with(mActivity)
                .load(team.getIcon())
                .apply(new RequestOptions()
                        .error(R.drawable.nim_avatar_group))
                .into(mGroupChatMIV);
    }


    /**
     * 显示头像
     *
     * @param teamId 群id
     */
    private void showTeamAvatar(String teamId) {
        // Gathers thumbnail URLs for the members whose user info the UI kit already has; members
        // without it are skipped, and each URL is loaded with Glide into an image view the adapter
        // supplies.
        final List<String> avatar = new ArrayList<>();
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int i, List<TeamMember> list, Throwable throwable) {
                LogUtil.e(TAG, "fetchMember：" + teamId + "," + list.size());
                if (list != null && !list.isEmpty()) {

                    for (TeamMember teamMember : list) {
                        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(teamMember.getAccount());
                        if (userInfo != null) {
                            String imageUrl = MsgHeadImageView.makeAvatarThumbNosUrl(userInfo.getAvatar(),
                                    MsgHeadImageView.DEFAULT_AVATAR_THUMB_SIZE);
                            avatar.add(imageUrl);
                        }
                    }

                    TeamIconViewAdapter<String> teamIconViewAdapter = new TeamIconViewAdapter<String>() {
                        @Override
                        public void onDisplayImage(Context context, ImageView imageView, String url) {
                            Glide.with(context)
                                    .load(url)
                                    .error(R.drawable.nim_avatar_group)
                                    .into(imageView);
                        }

                        @Override
                        public ImageView generateImageView(Context context) {
                            return super.generateImageView(context);
                        }
                    };
                } else {
                    LogUtil.e(TAG, "fetchTeamMembers-fail=" + i);
                }
            }
        });
    }


    /**
     * Adds the signed-in user to the team directly, opens the session on success, and shows the
     * error code appended to a failure message.
     */
    private void inviteGroup() {
        List<String> list = new ArrayList<>();
        list.add(AccountManager.sUserBean.getId());
        NIMClient.getService(TeamService.class).addMembers(mTeamId, list).setCallback(new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> strings) {
                LogUtil.e(TAG, "addMembers onSuccess");
                SessionHelper.startTeamSession(mActivity, mTeamId);
                finish();
            }

            @Override
            public void onFailed(int i) {
                ToastUtil.showShort(mActivity, getString(R.string.invite_member_failed) + i);
            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    private void applyJoinTeam() {
        // 申请入群
        NIMClient.getService(TeamService.class).applyJoinTeam(mTeamId, null).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                SessionHelper.startTeamSession(mActivity, mTeamId);
                finish();
            }

            @Override
            public void onFailed(int code) {
                LogUtil.e(TAG, "applyJoinTeam onFailed：" + code);
                // Error 808 and 806 each show their prompt and keep the screen open; 809 shows its
                // prompt and then opens the session as a normal join would; any other code is
                // shown raw in the toast.
                if (code == 808) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_already_send_apply));
                } else if (code == 809) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_already_exist_in_team));
                    SessionHelper.startTeamSession(mActivity, mTeamId);
                    finish();
                } else if (code == 806) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_team_num_limit));
                } else {
                    ToastUtil.showShort(mActivity, "failed：" + "code=" + code);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                // An exception is logged and its text is shown in a toast.
                LogUtil.e(TAG, "applyJoinTeam onException：" + throwable);
                ToastUtil.showShort(mActivity, "failed：" + "exception=" + throwable);
            }
        });
    }

    /**
     * Starts the screen without expecting a result; the team id travels in the intent extra that
     * initData reads.
     */
    public static void open(Activity activity, String teamId) {
        Intent intent = new Intent(activity, JoinGroupChatActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        activity.startActivity(intent);
    }
}
