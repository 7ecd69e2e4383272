/*
 * Shows and edits the settings of one team chat, using the NIM SDK and the app's own backend.
 * initData reads the team ID from the intent and starts four loads: team info, the member list,
 * the nickname flag from the team extension and the backend group settings. Their callbacks fill
 * the views, and fetchMember rebuilds the shared mMemberList that backs the member grid. Checkbox
 * and click handlers write changes back and put a checkbox back to its old state when a write
 * fails. Results from member selection arrive in onActivityResult, and EventBus events from child
 * screens refresh single fields or the whole grid until onDestroy unregisters.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateMessageListEvent;
import com.valsavik.businessfastcircle.event.UpdateTeamInfoEvent;
import com.valsavik.businessfastcircle.event.UpdateTeamMemberEvent;
import com.valsavik.businessfastcircle.global.constant.MessageContant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.message.extension.CMsgInviteAttachment;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.CommonUtil;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组消息设置
 */
public class TeamMsgSetActivity extends BaseActivity {

    /**
     * 群组ID
     */
    public static final String EXTRA_TEAM_ID = "team_id";
    /**
     * Log tag for every LogUtil call in this class.
     */
    private static final String TAG = "TeamMsgSetActivity";

    /**
     * 群成员列数量
     */
    public static final int MEMBER_COLUMN_NUM = 5;
    /**
     * 邀请群成员请求码
     */
    private static final int REQUEST_CODE_MEMBER_INVTTE = 100;

    /**
     * 删减群成员请求码
     */
    private static final int REQUEST_CODE_MEMBER_REMOVE = 101;

    /**
     * 返回
     */
    private LinearLayout mBackLL;

    /**
     * 标题
     */
    private TextView mTitleTV;

    /**
     * 操作
     */
    private TextView mOperateTV;

    /**
     * 成员列表
     */
    private RecyclerView mMemberRV;

    /**
     * 查看群全部成员
     */
    private TextView mSeeMoreMemberTV;

    /**
     * 群名称区域
     */
    private LinearLayout mTeamNameLL;

    /**
     * 群名称
     */
    private TextView mTeamNameTV;

    /**
     * 群二维码区域
     */
    private LinearLayout mQrCodeLL;

    /**
     * 群公告区域
     */
    private LinearLayout mNoticeLL;

    /**
     * 群公告提示
     */
    private TextView mNoticeTipTV;

    /**
     * 群公告
     */
    private TextView mNoticeTV;

    /**
     * 查找聊天记录
     */
    private LinearLayout mFindRecordLL;

    /**
     * 是否置顶
     */
    private CheckBox mStickCB;

    /**
     * 消息免打扰
     */
    private CheckBox mDisturbCB;

    /**
     * 昵称
     */
    private LinearLayout mNicknameLL;

    /**
     * 昵称TV
     */
    private TextView mNicknameTV;

    /**
     * 是否显示群昵称
     */
    private CheckBox mShowNicknameCB;

    /**
     * 设置聊天背景
     */
    private LinearLayout mSetBgLL;

    /**
     * 投诉举报
     */
    private LinearLayout mComplaintsLL;

    /**
     * 清空聊天内容
     */
    private TextView mClearChatContentTV;

    /**
     * 删除并退出
     */
    private TextView mDeleteExitTV;

    /**
     * 群主管理
     */
    private LinearLayout mTeamManagerLL;

    /**
     * 是否是群主
     */
    private boolean isTeamCreator;

    /**
     * 提示弹窗
     */
    private PopupWindow mTipPopupWindow;

    /**
     * 成员列表适配器
     */
    private RecyclerCommonAdapter<UserBean> mMemberAdapter;

    /**
     * 群成员列表
     */
    private List<UserBean> mMemberList = new ArrayList<>();

    /**
     * 群名称
     */
    private String mTeamName;

    /**
     * 群公告
     */
    private String mNotice;

    /**
     * 群ID
     */
    private String mTeamId;

    /**
     * 群组
     */
    private Team mTeam;

    /**
     * 邀请成员是否要加入验证
     */
    private boolean isApply = false;

    /**
     * 是否清空所有聊天记录
     */
    private boolean isDeleteAll = false;

    /**
     * 成员账号列表
     */
    private List<String> memberAccountList = new ArrayList<>();

    /**
     * 群主
     */
    private UserBean mTeamCreator = null;

    /**
     * BaseActivity inflates this layout, and every byId lookup in initView searches it.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_msg_set;
    }

    /**
     * Looks up and keeps every view the other methods use, so it must run before initData,
     * initEvent or any callback touches these fields.
     */
    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mOperateTV = (TextView) byId(R.id.tv_layout_msg_top_bar_operate);
        // The operate button gets its label and colours here. Whether it is shown is decided later
        // in updateTeamInfo, which makes it visible only for the team creator.
        mOperateTV.setText(R.string.apply_join_team);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
        mOperateTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite));

        mMemberRV = (RecyclerView) byId(R.id.rv_activity_team_msg_set_member);
        mSeeMoreMemberTV = (TextView) byId(R.id.tv_activity_team_msg_set_see_more_member);

        mTeamNameLL = (LinearLayout) byId(R.id.ll_activity_team_msg_team_name);
        mTeamNameTV = (TextView) byId(R.id.tv_activity_team_msg_team_name);
        mQrCodeLL = (LinearLayout) byId(R.id.ll_activity_team_msg_qr_code);
        mNoticeLL = (LinearLayout) byId(R.id.ll_activity_team_msg_team_notice);
        mNoticeTipTV = (TextView) byId(R.id.tv_activity_team_msg_team_notice_tip);
        mNoticeTV = (TextView) byId(R.id.tv_activity_team_msg_team_notice);
        mFindRecordLL = (LinearLayout) byId(R.id.ll_activity_team_msg_find_records);
        mStickCB = (CheckBox) byId(R.id.cb_activity_team_msg_set_stick);
        mDisturbCB = (CheckBox) byId(R.id.cb_activity_team_msg_disturb);
        mNicknameLL = (LinearLayout) byId(R.id.ll_activity_team_msg_nikname);
        mNicknameTV = (TextView) byId(R.id.tv_activity_team_msg_nikname);
        mShowNicknameCB = (CheckBox) byId(R.id.cb_activity_team_msg_show_nickname);
        mSetBgLL = (LinearLayout) byId(R.id.ll_activity_team_msg_set_bg);
        mComplaintsLL = (LinearLayout) byId(R.id.ll_activity_team_msg_set_complaints);
        mClearChatContentTV = (TextView) byId(R.id.tv_activity_team_msg_set_clear_content);
        mDeleteExitTV = (TextView) byId(R.id.tv_activity_team_msg_set_delete_exit);
        mTeamManagerLL = (LinearLayout) byId(R.id.ll_activity_team_msg_set_manager);
    }

    /**
     * Sets up state and starts loading. Registration comes first so that events posted by child
     * screens are not missed. mTeamId must be assigned before the four requests, because each of
     * them, and every listener, passes it to the SDK or the backend.
     */
    @Override
    public void initData() {
        // Paired with the unregister in onDestroy, and it lets the two @Subscribe methods below
        // receive UpdateTeamInfoEvent and UpdateTeamMemberEvent on the main thread.
        EventBus.getDefault().register(mActivity);

        // Comes only from the extra that open() puts in the intent. No default is applied, so a
        // caller must always supply the team ID.
        mTeamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        //请求群信息
        requestTeamInfo();
        //请求群成员
        fetchMember();
        //请求是否显示群昵称
        requestNeedShowNickname();
        //获取群信息设置
        getNeedShowGroupNickname();
    }

    /**
     * One OnClickListener, this activity, serves all the rows, and onClick dispatches on the view
     * ID. The three checkboxes get their own listeners because each toggle starts a different
     * write: SDK mute, a recent-contact tag or a backend request.
     */
    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mTeamNameLL.setOnClickListener(this);
        mQrCodeLL.setOnClickListener(this);
        mNoticeLL.setOnClickListener(this);
        mClearChatContentTV.setOnClickListener(this);
        mNicknameLL.setOnClickListener(this);
        mDeleteExitTV.setOnClickListener(this);
        mSeeMoreMemberTV.setOnClickListener(this);
        mFindRecordLL.setOnClickListener(this);
        mSetBgLL.setOnClickListener(this);
        mTeamManagerLL.setOnClickListener(this);
        mComplaintsLL.setOnClickListener(this);
        // Once this listener is attached, any setChecked call that changes the state also runs it.
        // That includes the reverts inside the callbacks below and updateTeamInfo syncing the box
        // to the team's notify type, so each of those sends another muteTeam call.
        mDisturbCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                TeamMessageNotifyTypeEnum notifyType;
                // Checked maps to Mute and unchecked maps to All. No other notify type is ever
                // sent from this toggle.
                if (isChecked) {
                    notifyType = TeamMessageNotifyTypeEnum.Mute;
                } else {
                    notifyType = TeamMessageNotifyTypeEnum.All;
                }
                // The request is asynchronous. The box already shows the new state while it is
                // pending, and only a failure moves it back.
                NIMClient.getService(TeamService.class).muteTeam(mTeamId, notifyType).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // 成功
                        ToastUtil.showShort(mActivity, "设置成功");
                    }

                    @Override
                    public void onFailed(int code) {
                        // 失败
                        LogUtil.e(TAG, "muteTeam failed code:" + code);
                        // Only the failed path shows a toast. The exception path below reverts
                        // silently.
                        ToastUtil.showShort(mActivity, "设置失败");
                        // 失败处理
                        mDisturbCB.setChecked(!isChecked);
                    }

                    // The exception path reverts the box the same way as onFailed, but logs no
                    // message detail and shows no toast.
                    @Override
                    public void onException(Throwable exception) {
                        // 错误
                        LogUtil.e(TAG, "muteTeam exception:");
                        // 失败处理
                        mDisturbCB.setChecked(!isChecked);
                    }
                });
            }
        });

        // Pinning is stored as tag bit 1 on the team's recent-contact entry. updateTeamInfo reads
        // the same bit to set the initial state of this box.
        mStickCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The recent contact is looked up again on every toggle, so the tag change always
                // applies to the SDK's current entry and not a copy held from earlier.
                RecentContact recent = NIMClient.getService(MsgService.class).queryRecentContact(mTeamId, SessionTypeEnum.Team);
                if (isChecked) {
                    //置顶：无最近联系人时创建带置顶标记的空会话
                    if (recent == null) {
                        // With no existing conversation entry, a new empty one is created that
                        // already carries tag 1 and the current time, so no separate update call
                        // is needed.
                        NIMClient.getService(MsgService.class).createEmptyRecentContact(mTeamId, SessionTypeEnum.Team, 1, System.currentTimeMillis(), true);
                    } else {
                        // An existing entry has bit 1 added and is written back through the SDK so
                        // the change is stored.
                        CommonUtil.addTag(recent, 1);
                        NIMClient.getService(MsgService.class).updateRecentAndNotify(recent);

                    }
                } else {
                    //取消置顶
                    if (recent != null) {
                        CommonUtil.removeTag(recent, 1);

                        NIMClient.getService(MsgService.class).updateRecentAndNotify(recent);

                    }
                }
            }
        });
        // The request is sent only when the new state differs from the global
        // MessageContant.mNeedShowGroupNickname. For example, with the global at 1,
        // getNeedShowGroupNickname setting the box to true compares 1 with 1 and sends nothing. A
        // user unchecking it compares 1 with 0 and calls setNeedShowGroupNickname(false). That
        // same comparison keeps a failed request's revert from starting a second request.
        mShowNicknameCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //设置是否显示群昵称
                if (MessageContant.mNeedShowGroupNickname != (isChecked ? 1 : 0)) {
                    setNeedShowGroupNickname(isChecked);
                }
            }
        });
    }

    /**
     * Routes every click registered in initEvent by view ID. Some branches depend on state from
     * updateTeamInfo: isTeamCreator and mTeam.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            // Opens the join-application screen for this team. The button is shown only to the
            // creator, as set in updateTeamInfo.
            case R.id.tv_layout_msg_top_bar_operate:
                //群申请信息
                JoinTeamApplyActivity.open(mActivity, mTeamId);
                break;
            case R.id.ll_activity_team_msg_team_name:
                // Only the creator can open the name editor. For everyone else the tap does
                // nothing. isTeamCreator stays false until updateTeamInfo has run.
                if (isTeamCreator) {
                    // The text now on screen is passed as the starting value, including any name
                    // already changed through UpdateTeamInfoEvent.
                    UpdateTeamNameActivity.open(mActivity, mTeamId, mTeamNameTV.getText().toString());
                }
                break;
            case R.id.ll_activity_team_msg_qr_code:
                GroupQRCodeActivity.open(mActivity, mTeamId, mTeamNameTV.getText().toString());
                break;
            case R.id.ll_activity_team_msg_team_notice:
                // The shown notice text, whether parsed content or the raw announcement, is handed
                // to the notice screen.
                TeamNoticeActivity.open(mActivity, mTeamId, mNoticeTV.getText().toString());
                break;
            case R.id.tv_activity_team_msg_set_see_more_member:
                // Opens the full member list in "common" mode.
                TeamMemberManagerActivity.open(mActivity, mTeamId, "common");
                break;
            case R.id.ll_activity_team_msg_find_records:
                SearchMsgActivity.open(mActivity, mTeamId, SessionTypeEnum.Team);
                break;
            case R.id.ll_activity_team_msg_set_bg:
                SetChatBackgroundActivity.open(mActivity, mTeamId, SessionTypeEnum.Team);
                break;
            // Converts the team's verify type to the string flag the manager screen expects: "1"
            // for Apply, "0" for any other type. It reads mTeam. updateTeamInfo assigns mTeam and
            // is the only place in this class that makes this row visible.
            case R.id.ll_activity_team_msg_set_manager:
                String isApply;
                if (mTeam.getVerifyType() == VerifyTypeEnum.Apply) {
                    isApply = "1";
                } else {
                    isApply = "0";
                }
                TeamManagerSetActivity.open(mActivity, mTeamId, isApply);
                break;
            case R.id.tv_activity_team_msg_set_clear_content:
                // Once history has been cleared in this screen instance, later taps show a message
                // and open no new confirmation popup.
                if (!isDeleteAll) {
                    showTipPopWindow();
                } else {
                    ToastUtil.showShort(mActivity, R.string.had_clear_chat_content);
                }
                break;
            case R.id.ll_activity_team_msg_nikname:
                UpdateTeamNicknameActivity.open(mActivity, mTeamId, mNicknameTV.getText().toString());
                break;
            // The team creator dismisses the whole team, and any other member quits it. The
            // creator check compares the logged-in user's ID with mTeam.getCreator().
            case R.id.tv_activity_team_msg_set_delete_exit:
                //如果是创建者
                if (mTeam != null) {
                    if (AccountManager.sUserBean.getId().equals(mTeam.getCreator())) {
                        dismissTeam();
                    } else {
                        quitTeam();
                    }
                } else {
                    // If team info has not loaded, mTeam is null and the choice falls back to
                    // quitting.
                    quitTeam();
                }
                break;
            case R.id.ll_activity_team_msg_set_complaints:
                // Opens the complaint screen with the team ID and the source type "team".
                ComplaintReasonActivity.open(mActivity, mTeamId, "team");
                break;
            default:
                break;
        }
    }

    /**
     * The grid is refetched on every resume, so members added or removed in another screen show up
     * after returning here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        fetchMember();//刷新群成员
    }

    /**
     * 请求是否显示群昵称
     */
    private void requestNeedShowNickname() {
        // Reads the team's extension JSON, shaped as {"show_nickname": {"<userId>": state}}, and
        // picks the entry for the current user. For example, extension {"show_nickname":{"42":1}}
        // with user ID "42" checks the box.
        NIMClient.getService(TeamService.class).searchTeam(mTeamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team param) {
                String extension = param.getExtension();
                // An empty or missing extension leaves the box unchanged. So does a missing
                // "show_nickname" object or a missing user key, because getJSONObject and getInt
                // throw, and the exception is caught below.
                if (!TextUtils.isEmpty(extension)) {
                    try {
                        JSONObject jsonObject = new JSONObject(extension);
                        JSONObject showNickname = jsonObject.getJSONObject("show_nickname");
                        int state = showNickname.getInt(AccountManager.sUserBean.getId());
                        LogUtil.e(TAG, "昵称状态:" + state);
                        // Only 0 and 1 move the box, and other values are ignored. Each setChecked
                        // here goes through the checkbox listener, which sends a backend update
                        // only when the state differs from MessageContant.mNeedShowGroupNickname.
                        // This method never changes that global.
                        switch (state) {
                            case 0:
                                mShowNicknameCB.setChecked(false);
                                break;
                            case 1:
                                mShowNicknameCB.setChecked(true);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures and exceptions are ignored, and the box keeps whatever
            // getNeedShowGroupNickname or the user set.
            @Override
            public void onFailed(int code) {
                // 失败
            }

            @Override
            public void onException(Throwable exception) {
                // 错误
            }
        });

    }

    /**
     * 请求群信息
     */
    private void requestTeamInfo() {
        // The team provider's local copy is tried first. A network fetch happens only on a miss.
        Team team = NimUIKit.getTeamProvider().getTeamById(mTeamId);
        LogUtil.e(TAG, "群ID=," + mTeamId);
        if (team != null) {
            updateTeamInfo(team);
        } else {
            // If the fetch fails or returns null, updateTeamInfo never runs. mTeam stays null,
            // isTeamCreator stays false and the creator-only rows keep their layout defaults.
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

    /**
     * 更新群信息
     *
     * @param team 群组
     */
    private void updateTeamInfo(Team team) {
        // Stored first because the delete-and-exit and manager clicks, and the creator check
        // below, read mTeam.
        mTeam = team;
        // The title is formatted with the team's member count at this moment. Later member changes
        // refresh the grid but not this title.
        mTitleTV.setText(getString(R.string.format_team_set, team.getMemberCount()));
        mTeamNameTV.setText(team.getName());

        // Kept for getNeedShowGroupNickname, which shows the backend nickname only when it equals
        // this name.
        mTeamName = team.getName();

        // The announcement is expected to be a JSON array of objects, each with a "content" field.
        // The loop overwrites mNotice, so the last element wins. For example,
        // [{"content":"a"},{"content":"b"}] gives "b". Plain text that is not a JSON array throws,
        // is caught, and leaves mNotice as it was.
        String  an = team.getAnnouncement();
        if (!TextUtils.isEmpty(an)){
            try {
                JSONArray array = new JSONArray(an);
                for (int i=0;i<array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    mNotice = object.getString("content");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Parsed content is shown when present. Otherwise the raw announcement string is shown,
        // and the empty-notice hint appears only when the announcement itself is empty.
        if (!TextUtils.isEmpty(mNotice)) {
            mNoticeTV.setText(mNotice);
            mNoticeTV.setVisibility(View.VISIBLE);
            mNoticeTipTV.setVisibility(View.GONE);
        } else {
            // mNotice is not reset in this method, so an earlier parse result still counts here if
            // the current announcement yields none.
            if (TextUtils.isEmpty(an)){
                mNoticeTV.setVisibility(View.GONE);
                mNoticeTipTV.setVisibility(View.VISIBLE);
            }else {
                mNoticeTV.setText(an);
                mNoticeTV.setVisibility(View.VISIBLE);
                mNoticeTipTV.setVisibility(View.GONE);
            }
        }
        // Only All and Mute set the box. Any other notify type leaves it as it was.
        if (team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.All) {
            mDisturbCB.setChecked(false);
        } else if (team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute) {
            mDisturbCB.setChecked(true);
        }

        // Uses the same tag bit 1 that the pin listener sets and clears. Without a recent-contact
        // entry the box shows not pinned.
        RecentContact recent = NIMClient.getService(MsgService.class).queryRecentContact(mTeamId, SessionTypeEnum.Team);
        boolean isStick = (recent != null) && CommonUtil.isTagSet(recent, 1L);

        mStickCB.setChecked(isStick);

        // For the creator, the manager row and operate button are shown and the "see more" link is
        // hidden. For others, the first two are hidden and the link's visibility is left to the
        // layout. isTeamCreator is also read by onClick and by fetchMember to decide on the remove
        // tile.
        if (mTeam.getCreator().equals(AccountManager.sUserBean.getId())) {
            mTeamManagerLL.setVisibility(View.VISIBLE);
            mOperateTV.setVisibility(View.VISIBLE);
            mSeeMoreMemberTV.setVisibility(View.GONE);
            isTeamCreator = true;
        } else {
            mTeamManagerLL.setVisibility(View.GONE);
            mOperateTV.setVisibility(View.GONE);
            isTeamCreator = false;
        }
    }

    /**
     * 请求群成员
     */
    private void fetchMember() {
        // Rebuilds mMemberList from the SDK's member list and redraws the grid. It runs from
        // initData, onResume, after adding or removing members and on every UpdateTeamMemberEvent.
        LogUtil.e(TAG, "fetchMember：" + mTeamId);
        NimUIKit.getTeamProvider().fetchTeamMemberList(mTeamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                // A failed, null or empty result only logs. The previous list and grid stay as
                // they were.
                if (success && result != null && !result.isEmpty()) {
                    // The list is cleared in place, never reassigned. The adapter was built with
                    // this same list object, so notifyDataSetChanged in showMemberRecycleView sees
                    // the new contents.
                    mMemberList.clear();
                    for (TeamMember t : result) {
                        // Each real member becomes a UserBean with user type "0". The grid and the
                        // add and remove click handlers tell real members from the "1" add tile
                        // and the "2" remove tile by this type.
                        UserBean u = new UserBean();
                        u.setId(t.getAccount());

                        u.setAvatar(t.getTeamNick());
                        //设置用户身份
                        u.setUserType("0");
                        // The join time is stored as postTime because comp sorts on postTime.
                        u.setPostTime(t.getJoinTime());
                        // The owner is held apart so it can be placed first after the others are
                        // sorted.
                        if (t.getType().equals(TeamMemberType.Owner)){
                            mTeamCreator = u;
                        }else {
                            mMemberList.add(u);
                        }
                    }

                    //按照入群时间排序
                    sortRecentContacts(mMemberList);
                    if (mTeamCreator != null){
                        // The owner is put at index 0. For example, with members joined at 300
                        // (owner), 100 and 200, the final order is owner, 100, 200, then the
                        // control tiles.
                        mMemberList.add(0,mTeamCreator);
                    }
                    //添加成员
                    UserBean user1 = new UserBean();
                    user1.setUserType("1");
                    // The add tile is always appended after the members, for every user.
                    mMemberList.add(user1);
                    //删减成员
                    if (isTeamCreator || (mTeamCreator != null && mTeamCreator.getId().equals(AccountManager.sUserBean.getId()))) {
                        UserBean user2 = new UserBean();
                        user2.setUserType("2");
                        mMemberList.add(user2);
                    }
                    LogUtil.e(TAG,"mMemberList：" + mMemberList.size());
                    showMemberRecycleView();
                    // Refreshes the "my nickname" row from the same raw SDK list.
                    updateTeamNickname(result);
                } else {
                    LogUtil.e(TAG, "code：" + code +"," + result);
                }
            }
        });
    }

    /**
     * 更新群内昵称
     *
     * @param result
     */
    private void updateTeamNickname(List<TeamMember> result) {
        // Shows the current user's team nickname. If the user is not in the list, the row keeps
        // its previous text.
        for (TeamMember t : result) {
            if (t.getAccount().equals(AccountManager.sUserBean.getId())) {
                mNicknameTV.setText(t.getTeamNick());
            }
        }
    }

    /**
     * 显示群成员
     */
    private void showMemberRecycleView() {
        // Cell width is the screen width minus 15dp padding on both sides and 15dp gaps between
        // the 5 columns, divided by 5. For example, 1080px wide at 3px per dp: 1080 − 90 − 180 =
        // 810, and 810 / 5 = 162px. The value is recomputed on each call, but the adapter captures
        // the one from its first creation.
        final int itemWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2 - DisplayUtil.dpToPx(mActivity, 15) * (MEMBER_COLUMN_NUM - 1)) / MEMBER_COLUMN_NUM);
        // The adapter and layout manager are set up once. Later rebuilds of mMemberList only need
        // a data-change notification.
        if (mMemberAdapter == null) {
            mMemberAdapter = new RecyclerCommonAdapter<UserBean>(mActivity, R.layout.item_team_member, mMemberList) {
                @Override
                protected void convert(ViewHolder holder, final UserBean teamMember, final int position) {
                    FrameLayout flRoot = holder.getView(R.id.fl_item_team_member_root);
                    LinearLayout normalLL = holder.getView(R.id.ll_item_team_member_normal);
                    MsgHeadImageView hivAvatar = holder.getView(R.id.hiv_item_team_member_avatar);
                    ImageView addIV = holder.getView(R.id.iv_item_team_member_add_member);
                    ImageView reduceIV = holder.getView(R.id.iv_item_team_member_reduce_member);

                    //设置itemView布局参数
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, (int) DisplayUtil.dpToPx(mActivity, 15), (int) DisplayUtil.dpToPx(mActivity, 15));
                    flRoot.setLayoutParams(layoutParams);

                    //设置头像布局的参数
                    LinearLayout.LayoutParams normalLP = (LinearLayout.LayoutParams) hivAvatar.getLayoutParams();
                    normalLP.width = itemWidth;
                    normalLP.height = itemWidth;
                    hivAvatar.setLayoutParams(normalLP);


                    //设置添加按钮布局参数
                    FrameLayout.LayoutParams addLP = (FrameLayout.LayoutParams) addIV.getLayoutParams();
                    addLP.width = itemWidth;
                    addLP.height = itemWidth;
                    addIV.setLayoutParams(addLP);

                    //设置减少按钮布局参数
                    FrameLayout.LayoutParams reduceLP = (FrameLayout.LayoutParams) reduceIV.getLayoutParams();
                    reduceLP.width = itemWidth;
                    reduceLP.height = itemWidth;
                    reduceIV.setLayoutParams(reduceLP);

                    // Picks what a cell shows from userType. "0" shows avatar and name, "1" shows
                    // only the add icon, and any other value shows only the remove icon.
                    if (teamMember.getUserType().equals("0")) {
                        normalLL.setVisibility(View.VISIBLE);
                        addIV.setVisibility(View.GONE);
                        reduceIV.setVisibility(View.GONE);

                        hivAvatar.loadBuddyAvatar(teamMember.getId());
                        // The label comes from TeamHelper for this team and account, not from
                        // fields of the UserBean.
                        holder.setText(R.id.hiv_item_team_member_nickname, TeamHelper.getTeamMemberDisplayName(mTeamId, teamMember.getId()));

                    } else if (teamMember.getUserType().equals("1")) {
                        normalLL.setVisibility(View.GONE);
                        reduceIV.setVisibility(View.GONE);
                        addIV.setVisibility(View.VISIBLE);
                    } else {
                        normalLL.setVisibility(View.GONE);
                        reduceIV.setVisibility(View.VISIBLE);
                        addIV.setVisibility(View.GONE);
                    }

                    //添加监听器
                    addIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> addMemberList = new ArrayList<>();
                            for (UserBean m : mMemberList) {
                                if (m.getUserType().equals("0")) {
                                    addMemberList.add(m.getId());
                                }
                            }

                            SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_INVITE_MEMBER_IN_TEAM, REQUEST_CODE_MEMBER_INVTTE, addMemberList);
                        }
                    });
                    reduceIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only real members are offered for removal, and the current user's
                            // own account is left out. The selection comes back to
                            // onActivityResult with the remove request code.
                            List<String> removeMemberList = new ArrayList<>();
                            for (UserBean m : mMemberList) {
                                if (m.getUserType().equals("0") && !m.getId().equals(AccountManager.sUserBean.getId())) {
                                    //过滤自己，不能删除自己
                                    removeMemberList.add(m.getId());
                                }
                            }
                            SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_MEMBER_DELETE_TEAM, REQUEST_CODE_MEMBER_REMOVE, removeMemberList);
                        }
                    });

                    // Tapping a member's avatar opens that account's homepage.
                    hivAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusinessHomepageActivity.open(mActivity, teamMember.getId());
                        }
                    });
                }
            };
            // The span count equals MEMBER_COLUMN_NUM, the same column count used to compute
            // itemWidth.
            mMemberRV.setLayoutManager(new GridLayoutManager(mActivity, MEMBER_COLUMN_NUM));
            mMemberRV.setAdapter(mMemberAdapter);
        } else {
            mMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 退出群组
     */
    private void quitTeam() {
        // On success, closes any open CTeamMessageActivity through mActivityUtil and then this
        // screen. Failures and exceptions only show a toast and keep the screen open.
        NIMClient.getService(TeamService.class).quitTeam(mTeamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ToastHelper.showToast(mActivity, R.string.quit_team_success);
                mActivityUtil.finishActivity(CTeamMessageActivity.class);
                finish();
            }

            @Override
            public void onFailed(int code) {
                ToastHelper.showToast(mActivity, R.string.quit_team_failed);
            }

            @Override
            public void onException(Throwable exception) {
                ToastHelper.showToast(mActivity, R.string.quit_team_failed);
            }
        });
    }

    /**
     * 解散群组
     */
    private void dismissTeam() {
        // Dismissing the team finishes only this screen on success. Failures show a toast and keep
        // the screen open.
        NIMClient.getService(TeamService.class).dismissTeam(mTeamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ToastHelper.showToast(mActivity, R.string.dismiss_team_success);
                finish();
            }

            @Override
            public void onFailed(int code) {
                ToastHelper.showToast(mActivity, R.string.dismiss_team_failed);
            }

            @Override
            public void onException(Throwable exception) {
                ToastHelper.showToast(mActivity, R.string.dismiss_team_failed);
            }
        });
    }

    /**
     * 设置是否显示群昵称
     *
     * @param needShowGroupNickname 是否显示群昵称
     */
    private void setNeedShowGroupNickname(final boolean needShowGroupNickname) {
        // Sends the new nickname display flag to the backend as "isNickName" "1" or "0", along
        // with the user, token and team. The checkbox already shows the new state, and the
        // callbacks below confirm it or move it back.
        Map<String, String> params = new HashMap();
        if (needShowGroupNickname) {
            params.put("isNickName", "1");
        } else {
            params.put("isNickName", "0");
        }
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("groupId", mTeamId);
        //日志中不输出登录凭证
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .setGroup(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // Code 0 commits the new state to the global flag and posts
                            // UpdateMessageListEvent for its subscribers. Any other code reverts
                            // the box and shows the server's info text. That revert sends no new
                            // request, because the global still holds the old value the box is set
                            // back to.
                            switch (code) {
                                case 0:
                                    if (needShowGroupNickname) {
                                        MessageContant.mNeedShowGroupNickname = 1;
                                    } else {
                                        MessageContant.mNeedShowGroupNickname = 0;
                                    }
                                    LogUtil.e(TAG,"1是否显示昵称" + MessageContant.mNeedShowGroupNickname);
                                    EventBus.getDefault().post(new UpdateMessageListEvent());
                                    break;
                                default:
                                    mShowNicknameCB.setChecked(!needShowGroupNickname);
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());

                        //设置开关显示状态
                        mShowNicknameCB.setChecked(!needShowGroupNickname);

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 获取群聊信息
     */
    private void getNeedShowGroupNickname() {
        // Loads this user's backend settings for the team: data.groupSet with "nickName" and
        // "isNickName". It runs alongside requestNeedShowNickname, so whichever response arrives
        // last decides the box.
        Map<String, String> params = new HashMap();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("groupId", mTeamId);
        //日志中不输出登录凭证
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getGroupSet(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 0:
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONObject groupSet = data.getJSONObject("groupSet");
                                    if (groupSet != null) {
                                        String nickName = groupSet.getString("nickName");
                                        // The backend nickname is written to the name view only
                                        // when it equals mTeamName, which is set by
                                        // updateTeamInfo. Before team info loads, mTeamName is
                                        // null and this step is skipped.
                                        if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(mTeamName)) {
                                            if (nickName.equals(mTeamName)) {
                                                mTeamNameTV.setText(nickName);
                                            }
                                        }

                                        // The global is set before the box. So when setChecked
                                        // runs the checkbox listener, its comparison finds equal
                                        // states and sends nothing back. For example, the server
                                        // says 1, the global becomes 1, setChecked(true) compares
                                        // 1 with 1, and no request is made.
                                        int isNickName = groupSet.getInt("isNickName");
                                        MessageContant.mNeedShowGroupNickname = isNickName;
                                        LogUtil.e(TAG,"2是否显示昵称" + isNickName);

                                        // Only 0 and 1 move the box. Any other value still ends up
                                        // in the global unchanged but leaves the box as it was.
                                        switch (isNickName) {
                                            case 0:
                                                mShowNicknameCB.setChecked(false);
                                                MessageContant.mNeedShowGroupNickname = 0;
                                                break;
                                            case 1:
                                                mShowNicknameCB.setChecked(true);
                                                MessageContant.mNeedShowGroupNickname = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        ToastUtil.showShort(mActivity, "暂无群信息");
                                    }
                                    break;
                                // A non-zero code shows the backend's info text. The box and the
                                // global stay as they were.
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }

                    // On error only a toast is shown. The nickname box keeps its current state.
                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Orders members by postTime, earliest first, using the sign of the difference. For example,
     * 100 against 200 gives −100, which returns −1, so 100 sorts first. It is a static instance
     * shared by every instance of this activity.
     */
    private static Comparator<UserBean> comp = new Comparator<UserBean>() {
        @Override
        public int compare(UserBean o1, UserBean o2) {
            long intervalTime = o1.getPostTime() - o2.getPostTime();
            if (intervalTime == 0) {
                return 0;
            } else if (intervalTime > 0) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    /**
     * 联系人排序（按照时间升序）
     *
     * @param userList 群成员
     */
    private void sortRecentContacts(List<UserBean> userList) {
        // An empty list returns before sorting. This happens when the team has only its owner.
        if (userList.size() == 0) {
            return;
        }
        Collections.sort(userList, comp);
    }

    /**
     * 邀请群成员
     * 是否要验证
     */
    private void changeTeamInviteManager() {
        // Fetches the team again on each invite, so the decision uses the current verify type
        // rather than mTeam. The selected accounts must already be in memberAccountList.
        NimUIKit.getTeamProvider().fetchTeamById(mTeamId, new SimpleCallback<Team>() {
            @Override
            public void onResult(boolean success, Team result, int code) {
                if (success && result != null) {
                    // Approval is needed only when the team uses Apply and the current user is not
                    // the creator. In that case a reason popup is shown. Otherwise the accounts
                    // are added directly through the SDK.
                    if (result.getVerifyType() == VerifyTypeEnum.Apply
                            && !result.getCreator().equals(AccountManager.sUserBean.getId())) {
                        //如果是群验证，并且不是创建者设置的群验证
                        isApply = true;
                    } else {
                        isApply = false;
                    }

                    //如果不是群验证直接进行群邀请,群主不需要群验证
                    if (isApply) {
                        showTeamInvitePopupWindow();
                    } else {
                        addTeamMember();
                    }
                } else {
                    // If the fetch fails, only a log line is written. No invite is sent, and the
                    // selection stays in memberAccountList until the next result replaces it.
                    LogUtil.e(TAG, "获取群组信息失败");
                }
            }
        });
    }

    /**
     * 显示邀请说明的pop
     */
    private void showTeamInvitePopupWindow() {
        // Shares mTipPopupWindow with the clear-history popup. If any popup is showing, this call
        // only dismisses it and returns without building a new one.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
            return;
        }
        View view = mInflater.inflate(R.layout.popwindow_team_invite_reason, null);
        final EditText reasonET = (EditText) view.findViewById(R.id.et_popwindow_team_invite_reason_content);
        TextView cancelTV = (TextView) view.findViewById(R.id.tv_popwindow_team_invite_reason_cancel);
        TextView confirmTV = (TextView) view.findViewById(R.id.tv_popwindow_team_invite_reason_confirm);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipPopupWindow.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = reasonET.getText().toString().trim();
                // An empty or whitespace-only reason shows a prompt and keeps the popup open. A
                // filled reason starts the backend request, and only that request's success closes
                // the popup.
                if (!TextUtils.isEmpty(content)) {
                    addFriendToTeam(content);
                } else {
                    ToastUtil.showShort(mActivity, R.string.please_input_invite_reason);
                }
            }
        });

        // The popup covers the whole window and is focusable so the reason field can receive the
        // soft keyboard. With the resize mode, the content is resized while the keyboard is up.
        mTipPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mTipPopupWindow.setFocusable(true);
        mTipPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Centred, with a horizontal offset of 100dp.
        mTipPopupWindow.showAtLocation(view, Gravity.CENTER, (int) DisplayUtil.dpToPx(mActivity, 100), 0);
    }

    /**
     * 邀请新人加入群聊
     */
    private void addFriendToTeam(final String reason) {
        // The selected accounts are joined once into a string by the app's listToString helper.
        // The same string is sent as "friendIds" and stored in the message attachment, so both
        // carry identical invitee lists.
        final String beInviteStr = com.valsavik.businessfastcircle.util.CommonUtil.listToString(memberAccountList);

        Map<String, String> params = new HashMap();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("groupId", mTeamId);
        params.put("friendIds", beInviteStr);
        params.put("reason", reason);
        //日志中不输出登录凭证
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .saveInviteRecord(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 0:
                                    // The backend returns the saved invite record's ID, which goes
                                    // into the attachment so the invite message refers to that
                                    // record.
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String inviteID = data.getString("id");

                                    String content = "邀请消息";

                                    //发送自定义消息
                                    //构建自定义消息
                                    CMsgInviteAttachment attachment = new CMsgInviteAttachment();
                                    attachment.setInviteID(inviteID);
                                    attachment.setInviter(AccountManager.sUserBean.getId());
                                    attachment.setIsInvite("0");
                                    attachment.setBeInviters(beInviteStr);
                                    attachment.setReason(reason);
                                    attachment.setGroupID(mTeamId);

                                    // Builds a team custom message whose text is "邀请消息" with the
                                    // invite attachment and a default CustomMessageConfig.
                                    IMMessage message = MessageBuilder.createCustomMessage(mTeamId, SessionTypeEnum.Team, content, attachment, new CustomMessageConfig());
                                    // The false flag sends it as a new message rather than a
                                    // resend.
                                    NIMClient.getService(MsgService.class).sendMessage(message, false);

                                    // The popup closes only on code 0. On other codes the server's
                                    // info text is shown and the popup stays, so the user can edit
                                    // the reason and retry.
                                    mTipPopupWindow.dismiss();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 添加群成员
     */
    private void addTeamMember() {
        // Adds the selected accounts to the team directly through the SDK. Success refetches the
        // grid, failure shows a toast with the error code, and exceptions are ignored.
        NIMClient.getService(TeamService.class).addMembers(mTeamId, memberAccountList).setCallback(new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> param) {
                LogUtil.e(TAG, "addMembers onSuccess");
                //成员变动
                fetchMember();
            }

            @Override
            public void onFailed(int code) {
                ToastUtil.showShort(mActivity, getString(R.string.invite_member_failed) + code);
            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * 设置群资料修改权限为所有人
     */
    private void updateInfoUpdateMode() {
        // Sets the team's info update mode to All. All three callbacks are empty, so the outcome
        // is not reported.
        NIMClient.getService(TeamService.class).updateTeam(mTeamId, TeamFieldEnum.TeamUpdateMode, TeamUpdateModeEnum.All).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * 显示操作选择框
     */
    private void showTipPopWindow() {
        // Toggles like the invite popup: while any popup is showing, a tap only closes it.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
            return;
        }

        View view = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
        TextView promptTV = (TextView) view.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
        TextView operateOneTV = (TextView) view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
        TextView operateTwoTV = (TextView) view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);

        promptTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
        operateOneTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
        operateTwoTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));

        operateOneTV.setText(R.string.cancel);
        operateTwoTV.setText(R.string.confirm);

        promptTV.setText(R.string.clear_chat_content_confirm);

        operateOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipPopupWindow.dismiss();
            }
        });
        operateTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the team's locally stored chat history through the SDK. It then notifies
                // MessageListPanelHelper for this team ID so its registered listeners can clear
                // messages they are showing.
                NIMClient.getService(MsgService.class).clearChattingHistory(mTeamId, SessionTypeEnum.Team);
                MessageListPanelHelper.getInstance().notifyClearMessages(mTeamId);
                ToastUtil.showShort(mActivity, getString(R.string.already_clear_chat_content));
                // Makes later taps on the clear row show the already-cleared message instead of
                // this popup, for as long as this screen instance lives.
                isDeleteAll = true;
                mTipPopupWindow.dismiss();
            }
        });

        // Full-window popup without focus. It has no text input, unlike the invite reason popup.
        mTipPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mTipPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results with any other request code, or without OK and data, are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MEMBER_INVTTE:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    memberAccountList.clear();
                    // The selection list from the result replaces memberAccountList.
                    // changeTeamInviteManager and the methods it calls all read this field.
                    memberAccountList = data.getStringArrayListExtra("select_member_list");
                    changeTeamInviteManager();
                }
                break;
            case REQUEST_CODE_MEMBER_REMOVE:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // Removal goes straight to the SDK with no confirmation; on success the grid
                    // is refetched, and failures show a toast.
                    ArrayList<String> removeMemberList = data.getStringArrayListExtra("select_member_list");
                    NIMClient.getService(TeamService.class).removeMembers(mTeamId, removeMemberList).setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            //刷新群成员
                            fetchMember();
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtil.showShort(mActivity, getString(R.string.remove_member_failed) + code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastUtil.showShort(mActivity, R.string.remove_member_failed);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新群信息
     *
     * @param event 群组更新消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamInfoEvent(UpdateTeamInfoEvent event) {
        // Child screens post a type code with the new text: 0 updates the name view, 1 updates the
        // notice view, and 2 updates the nickname view. Only the views change. mTeamName and
        // mNotice keep the values from updateTeamInfo.
        switch (event.getType()) {
            case 0:
                mTeamNameTV.setText(event.getContent());
                break;
            case 1:
                // The notice view is shown and the empty-notice hint is hidden, even if the new
                // notice text is empty.
                mNoticeTV.setVisibility(View.VISIBLE);
                mNoticeTipTV.setVisibility(View.GONE);
                mNoticeTV.setText(event.getContent());
                break;
            case 2:
                mNicknameTV.setText(event.getContent());
                break;
            default:
                break;
        }
    }

    /**
     * 更新群成员信息
     *
     * @param event 群组更新消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamMemberEvent(UpdateTeamMemberEvent event) {
        // Any member-change event triggers a full refetch of the member list.
        fetchMember();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in initData, so events are no longer delivered to this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(mActivity);
    }

    /**
     * 打开群设置
     *
     * @param activity 上下文
     * @param teamID   群组ID
     */
    public static void open(Activity activity, String teamID) {
        // Builds the intent with the team ID under EXTRA_TEAM_ID, the only extra initData reads.
        Intent intent = new Intent(activity, TeamMsgSetActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamID);
        activity.startActivity(intent);
    }
}
