/*
 * Displays a team announcement and lets team owners and managers rewrite it. initData fills the
 * text box from the intent, then starts three independent lookups: team info for the author row,
 * the member account list, and the user's own role, which decides whether the edit button shows.
 * The edit button switches mode by its own label. Completing stores the text on the team as a
 * one-element JSON array, then sends a team message force-pushed to the collected members and
 * posts two EventBus events before closing.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.UpdateMessageListEvent;
import com.valsavik.businessfastcircle.event.UpdateTeamInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.util.KeyboardUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.TimeUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamNoticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent keys written by open() and read back in initData. The notice extra only seeds the
     * text box; the author row comes from the team's stored announcement instead.
     */
    public static final String EXTRA_TEAM_ID = "team_id";
    public static final String EXTRA_TEAM_NOTICE = "team_notice";

    private static final String TAG = TeamNoticeActivity.class.getSimpleName();

    private LinearLayout mRootLL;
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;

    private EditText mNoticeET;
    private LinearLayout mOwnerLL;
    private MsgHeadImageView mAvatarMIV;
    private TextView mNickNameTV;
    private TextView mTimeTV;
    private String mTeamId;
    private String mTeamNotice;

    /**
     * Set once any announcement entry has been parsed. While it is false, updateTeamInfo falls
     * back to showing the team creator and creation time.
     */
    private boolean needShow;

    /**
     * Accounts of all team members, filled by fetchMember's callback and used as the forced push
     * list when the new notice is announced.
     */
    private List<String> memberList = new ArrayList<String>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_notice;
    }

    @Override
    public void initView() {
        mRootLL = byId(R.id.ll_activity_team_notice_root);
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.team_notice));
        mOperateTV = byId(R.id.tv_layout_msg_top_bar_operate);
        // The label doubles as the mode flag read in onClick, so it must equal R.string.edit for
        // editing to start.
        mOperateTV.setText(getString(R.string.edit));
        mOperateTV.setBackgroundResource(0);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));

        mNoticeET = byId(R.id.et_activity_team_notice);
        mOwnerLL = byId(R.id.ll_activity_team_notice_owner);
        mAvatarMIV = byId(R.id.miv_activity_team_notice_avatar);
        mNickNameTV = byId(R.id.tv_activity_team_notice_nickname);
        mTimeTV = byId(R.id.tv_activity_team_notice_time);
    }

    @Override
    public void initData() {
        mTeamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        mTeamNotice = getIntent().getStringExtra(EXTRA_TEAM_NOTICE);
        mNoticeET.setText(mTeamNotice);

        // The three requests are asynchronous and finish in no fixed order. Each callback touches
        // only its own views or memberList.
        requestTeamInfo();
        fetchMember();
        queryMemberInfo();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_msg_top_bar_operate:
                // Mode is read from the button label. In edit mode, the tap switches the label to
                // complete, enables the text box, opens the keyboard and hides the author row; in
                // complete mode, it saves. There is no path back to edit, because a successful
                // save finishes the activity.
                if (mOperateTV.getText().toString().equals(getString(R.string.edit))) {
                    mOperateTV.setText(getString(R.string.complete));
                    mNoticeET.setEnabled(true);
                    mNoticeET.requestFocus();
                    KeyboardUtil.showSoftInput(mActivity);
                    mOwnerLL.setVisibility(View.GONE);
                    mRootLL.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGray21));
                } else if (mOperateTV.getText().toString().equals(getString(R.string.complete))) {
                    // Whitespace-only input counts as empty, so "   " shows the prompt instead of
                    // saving.
                    if (TextUtils.isEmpty(mNoticeET.getText().toString().trim())) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_notice_can_not_empty));
                    } else {
                        KeyboardUtil.hideSoftInput(mActivity);
                        updateTeamNotice();
                    }
                }
                break;
        }
    }

    /**
     * 请求群信息
     */
    private void requestTeamInfo() {
        // 请求群基本信息
        Team team = NimUIKit.getTeamProvider().getTeamById(mTeamId);
        // A cached team is used directly; otherwise fetchTeamById is asked, and a failed or null
        // result leaves the author row untouched.
        if (team != null) {
            updateTeamInfo(team);
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(mTeamId, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result, int code) {
                    if (success && result != null) {
                        updateTeamInfo(result);
                    }
                }
            });
        }
    }

    private void updateTeamInfo(Team team) {
        // The announcement is expected to be the JSON array written by updateTeamNotice. Each
        // entry overwrites the avatar, name and date, so with two entries the second one is shown.
        // A parse error stops the loop; if it hits the first entry, needShow stays false and the
        // creator fallback runs.
        String announcement = team.getAnnouncement();//群公告
        if (!TextUtils.isEmpty(announcement)) {
            try {
                JSONArray jsonArray = new JSONArray(announcement);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String creator = jsonObject.getString("creator");
                    Long time = jsonObject.getLong("time");
                    mAvatarMIV.loadBuddyAvatar(creator);
                    mNickNameTV.setText(UserInfoHelper.getUserDisplayName(creator));
                    mTimeTV.setText(TimeUtil.timestampToDate(time, "yyyy-MM-dd"));
                    needShow = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // For an empty announcement only the hint changes, and the creator fallback below
            // fills the author row.
            mNoticeET.setHint(getString(R.string.prompt_input_notice_empty));
        }
        // The fallback shows the team creator and the creation time down to minutes, unlike the
        // date-only format used for announcement entries.
        if (!needShow) {
            mAvatarMIV.loadBuddyAvatar(team.getCreator());
            mNickNameTV.setText(TeamHelper.getDisplayNameWithoutMe(mTeamId, team.getCreator()));
            mTimeTV.setText(TimeUtil.formatTime(team.getCreateTime(), "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * 群员
     */
    private void fetchMember() {
        // Cleared before refetching so repeated calls do not duplicate accounts; an empty or
        // failed result leaves the list empty.
        memberList.clear();
        NimUIKit.getTeamProvider().fetchTeamMemberList(mTeamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                if (success && result != null && !result.isEmpty()) {
                    for (TeamMember m : result) {
                        memberList.add(m.getAccount());
                    }
                }
            }
        });
    }

    /**
     * 查询群成员信息
     */
    private void queryMemberInfo() {
        // Looks up the membership of the account id held in AccountManager.sUserBean. Owner or
        // Manager shows the edit button and any other type hides it; failure or exception leaves
        // its visibility as the layout set it.
        NIMClient.getService(TeamService.class).queryTeamMember(mTeamId, AccountManager.sUserBean.getId())
                .setCallback(new RequestCallback<TeamMember>() {
                    @Override
                    public void onSuccess(TeamMember teamMember) {
                        if (teamMember.getType() == TeamMemberType.Owner || teamMember.getType() == TeamMemberType.Manager) {
                            mOperateTV.setVisibility(View.VISIBLE);
                        } else {
                            mOperateTV.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }


    private void updateTeamNotice() {
        // The stored content is trimmed, but the chat message below rereads the untrimmed text
        // from the box.
        final String notice = mNoticeET.getText().toString().trim();
        final long timestamp = new Date().getTime();
        // Same array-of-objects shape that updateTeamInfo parses, holding a single entry with
        // title, content, creator id and a millisecond timestamp.
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", "公告");
            jsonObject.put("content", notice);
            jsonObject.put("creator", AccountManager.sUserBean.getId());
            jsonObject.put("time", timestamp);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replaces the team's announcement field with the serialized array; the chat message is
        // sent only after this succeeds.
        NIMClient.getService(TeamService.class).updateTeam(mTeamId, TeamFieldEnum.Announcement, jsonArray.toString())
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The notice goes out as a team text message with a mention prefix. Its
                        // content is force-pushed to every account in memberList as the list
                        // stands at this moment.
                        String content = "@全体成员  " + mNoticeET.getText().toString();
                        final IMMessage message = MessageBuilder.createTextMessage(mTeamId, SessionTypeEnum.Team, content);
                        LogUtil.e("群公告信息=", "" + memberList.size());
                        MemberPushOption option = new MemberPushOption();
                        option.setForcePush(true);
                        option.setForcePushContent(message.getContent());
                        option.setForcePushList(memberList);
                        message.setMemberPushOption(option);
                        NIMClient.getService(MsgService.class)
                                .sendMessage(message, false)
                                .setCallback(new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void param) {
                                        // One event carries the sent message for message lists,
                                        // and the other carries type 1 with the trimmed notice for
                                        // team info views; then the screen closes.
                                        ToastHelper.showToast(mActivity, R.string.change_success);
                                        UpdateMessageListEvent updateMessageListEvent = new UpdateMessageListEvent();
                                        updateMessageListEvent.setIMMessage(message);
                                        EventBus.getDefault().post(updateMessageListEvent);
                                        UpdateTeamInfoEvent updateTeamInfoEvent = new UpdateTeamInfoEvent();
                                        updateTeamInfoEvent.setType(1);
                                        updateTeamInfoEvent.setContent(notice);
                                        EventBus.getDefault().post(updateTeamInfoEvent);
                                        finish();
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        ToastHelper.showToast(mActivity, getString(R.string.update_failed, code));
                                    }

                                    @Override
                                    public void onException(Throwable exception) {
                                        ToastHelper.showToast(mActivity, getString(R.string.update_error));
                                    }
                                });
                    }

                    @Override
                    public void onFailed(int code) {
                        // Failure code 802 is shown as the no-permission message; any other code
                        // is formatted into the update-failed string.
                        if (code == 802) {
                            ToastHelper.showToast(mActivity, R.string.no_permission);
                        } else {
                            ToastHelper.showToast(mActivity, String.format(getString(R.string.update_failed), code));
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastHelper.showToast(mActivity, getString(R.string.update_error));
                    }
                });
    }


    /**
     * Starts this screen for the given team, passing teamNotice as the initial text of the box.
     */
    public static void open(Activity activity, String teamId,String teamNotice) {
        Intent intent = new Intent(activity, TeamNoticeActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        intent.putExtra(EXTRA_TEAM_NOTICE, teamNotice);
        activity.startActivity(intent);
    }
}
