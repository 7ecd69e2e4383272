/*
 * Shows a team invitation and lets the invitee confirm it, in one of two modes chosen by whether
 * the apply id extra is empty. In message mode, the inviter, reason, invitees and handled state
 * come from the CMsgInviteAttachment of the IMMessage passed in the intent. In record mode, they
 * come from a server record fetched by apply id. Confirm first marks the record through
 * setInviteRecord and then adds memberAccountList to a team with TeamService.addMembersEx. Message
 * mode then updates the message, and record mode posts UpdateInviteStateEvent; the same list also
 * backs the horizontal member view.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.UpdateInviteStateEvent;
import com.valsavik.businessfastcircle.event.UpdateMessageListEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.message.extension.CMsgInviteAttachment;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamInviteConfirmActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TeamInviteConfirmActivity";

    //标题
    private LinearLayout mBackLL;
    private TextView mTitleTV;

    private TextView mInviterNameTV;
    private MsgHeadImageView mGroupChatMIV;
    private TextView mInviteRemindNumTV;
    private TextView mInviteRemindReasonTV;
    private TextView mConfirmTV;

    private RecyclerCommonAdapter<String> mCommonAdapter;
    private RecyclerView mBeInviteRV;

    /**
     * Intent keys written by open and read back in initData; the "team_id" key carries the session
     * id used as the team id in record mode.
     */
    private final static String EXTRA_APPLY_ID = "apply_id";
    private final static String EXTRA_GROUP_ID = "team_id";
    private final static String EXTRA_INVITE_ID = "invite_id";
    private final static String EXTRA_IMESSAGE = "message";

    /**
     * Empty or null selects message mode and non-empty selects record mode; both initData and
     * onClick branch on this.
     */
    private String mApplyId;
    /**
     * Team that addMember joins the invitees to in record mode.
     */
    private String mSessionId;
    /**
     * Passed as the last addMembersEx argument in record mode.
     */
    private String mInviteId;

    /**
     * Set only in message mode, where updateMessage hands it back to MsgService after its
     * attachment changes.
     */
    private IMMessage message;
    private CMsgInviteAttachment cMsgInviteAttachment;

    /**
     * Server record status: 1 shows the confirmed label, 2 the rejected label, and only 0 lets
     * confirm send a request in record mode.
     */
    private int mStatus;
    /**
     * True when the attachment's isInvite is "1" or "2"; it blocks confirm in message mode.
     */
    private boolean hadConfirm = false;

    /**
     * One list instance is filled by either loader, shown by the adapter and sent to addMembersEx,
     * so it is cleared and refilled in place rather than replaced.
     */
    private List<String> memberAccountList = new ArrayList<>();

    /**
     * Puts all four extras; the message is read back with getSerializableExtra, and only in
     * message mode.
     */
    public static void open(Activity activity, String applyId, String sessionId, String inviteId, IMMessage message) {
        Intent intent = new Intent(activity, TeamInviteConfirmActivity.class);
        intent.putExtra(EXTRA_APPLY_ID, applyId);
        intent.putExtra(EXTRA_GROUP_ID, sessionId);
        intent.putExtra(EXTRA_INVITE_ID, inviteId);
        intent.putExtra(EXTRA_IMESSAGE, message);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_invite_confirm;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(R.string.invite_detail);

        mGroupChatMIV = byId(R.id.miv_activity_team_invite_confirm_avatar);
        mInviterNameTV = byId(R.id.tv_activity_team_invite_confirm_name);
        mInviteRemindNumTV = byId(R.id.tv_activity_team_invite_confirm_remind);
        mInviteRemindReasonTV = byId(R.id.tv_activity_team_invite_confirm_reason);
        mConfirmTV = byId(R.id.tv_activity_team_invite_confirm_confirm);

        mBeInviteRV = byId(R.id.rv_activity_team_invite_confirm_member);
    }

    @Override
    public void initData() {
        mApplyId = getIntent().getStringExtra(EXTRA_APPLY_ID);
        mSessionId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        mInviteId = getIntent().getStringExtra(EXTRA_INVITE_ID);
        if (TextUtils.isEmpty(mApplyId)) {
            // Message mode requires the message extra and an attachment of type
            // CMsgInviteAttachment.
            message = (IMMessage) getIntent().getSerializableExtra(EXTRA_IMESSAGE);
            cMsgInviteAttachment = (CMsgInviteAttachment) message.getAttachment();
            // isInvite "1" is shown as confirmed and "2" as rejected, and both gray the button;
            // any other value leaves confirm active.
            if (cMsgInviteAttachment.getIsInvite().equals("1")) {
                hadConfirm = true;
                mConfirmTV.setText(R.string.confirm_had);
                mConfirmTV.setBackgroundResource(R.drawable.bg_gray_bt);
            } else if (cMsgInviteAttachment.getIsInvite().equals("2")) {
                hadConfirm = true;
                mConfirmTV.setText(R.string.already_reject);
                mConfirmTV.setBackgroundResource(R.drawable.bg_gray_bt);
            }
            mGroupChatMIV.loadBuddyAvatar(cMsgInviteAttachment.getInviter());
            mInviterNameTV.setText(UserInfoHelper.getUserDisplayName(cMsgInviteAttachment.getInviter()));
            mInviteRemindReasonTV.setText(getString(R.string.team_enter_remind, cMsgInviteAttachment.getReason()));
            memberAccountList.clear();
            // The invitees arrive as one comma-separated string, so "a,b,c" gives three accounts
            // and a count of 3.
            String[] accArr = cMsgInviteAttachment.getBeInviters().split(",");
            for (int i = 0; i < accArr.length; i++) {
                memberAccountList.add(accArr[i].toString());
            }
            mInviteRemindNumTV.setText(getString(R.string.team_enter_invite_num, memberAccountList.size()));
            showBeInviteRecyclerView();
        } else {
            getInviteApplyDetail();
        }
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_team_invite_confirm_confirm:
                if (TextUtils.isEmpty(mApplyId)) {
                    if (!hadConfirm) {
                        setInviteToTeam(true, cMsgInviteAttachment.getGroupID());
                    }
                } else {
                    if (mStatus == 0) {
                        setInviteToTeam(false, mApplyId);
                    }
                }
                break;
        }
    }

    /**
     * Sends userId, loginToken and the apply id, encrypted by RequestManager.encryptParams, and
     * reads data.inviteRecord from a reply whose code is 0. Both callbacks hide the progress
     * dialog.
     */
    private void getInviteApplyDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("id", mApplyId);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getInviteRecordById(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String responseBean) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, responseBean);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBean);
                            String info = jsonObject.getString("info");
                            int responseStatus = jsonObject.getInt("code");
                            // A code other than 0 only shows the server's info text and leaves the
                            // screen unfilled.
                            if (responseStatus == 0) {
                                // Clearing first keeps a repeated load from duplicating accounts.
                                memberAccountList.clear();
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                JSONObject jsonObject2 = jsonObject1.getJSONObject("inviteRecord");
                                mStatus = jsonObject2.getInt("status");
                                JSONArray jsonArray = jsonObject2.getJSONArray("userTempList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                    // Each userTempList entry adds its id to the invitees.
                                    memberAccountList.add(jsonObject3.getString("id"));
                                }
                                // The inviter's avatar is loaded here from the record's headPic
                                // URL, whereas message mode loads it by account.
                                Glide.with(mActivity)
                                        .load(jsonObject2.getString("headPic"))
                                        .into(mGroupChatMIV);
                                mInviterNameTV.setText(jsonObject2.getString("name"));
                                mInviteRemindReasonTV.setText(getString(R.string.team_enter_remind,
                                        jsonObject2.getString("reason")));
                                // jsonArray.length() equals the list size after the loop above.
                                mInviteRemindNumTV.setText(getString(R.string.team_enter_invite_num, jsonArray.length()));
                                // Status values other than 1 and 2 leave the confirm button as
                                // laid out.
                                switch (mStatus) {
                                    case 1:
                                        mConfirmTV.setText(R.string.confirm_had);
                                        mConfirmTV.setBackgroundResource(R.drawable.bg_gray_bt);
                                        break;
                                    case 2:
                                        mConfirmTV.setText(R.string.already_reject);
                                        mConfirmTV.setBackgroundResource(R.drawable.bg_gray_bt);
                                        break;
                                }
                                showBeInviteRecyclerView();
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Marks the record with style "1" under the given id; on code 0, byIntentMessage picks the
     * follow-up, with true for message mode and false for record mode.
     */
    private void setInviteToTeam(final boolean byIntentMessage, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("id", id);
        params.put("style", "1");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .setInviteRecord(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String responseBean) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, responseBean);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBean);
                            String info = jsonObject.getString("info");
                            int responseStatus = jsonObject.getInt("code");
                            if (responseStatus == 0) {
                                if (byIntentMessage) {
                                    needAddMemberIMmessage();
                                } else {
                                    // Subscribers get the apply id with status "1". mStatus and
                                    // the button change before addMember runs, so further taps
                                    // send nothing even if adding the members then fails.
                                    UpdateInviteStateEvent updateInviteStateEvent = new UpdateInviteStateEvent();
                                    updateInviteStateEvent.setId(mApplyId);
                                    updateInviteStateEvent.setStatus("1");
                                    EventBus.getDefault().post(updateInviteStateEvent);
                                    mStatus = 1;
                                    mConfirmTV.setText(R.string.confirm_had);
                                    mConfirmTV.setBackgroundResource(R.drawable.bg_gray_bt);
                                    addMember();
                                }
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Adds the invited accounts to the attachment's group, with the inviter as the last
     * addMembersEx argument. On failure the attachment stays unchanged, so confirm can be tried
     * again. onException also shows a failure toast.
     */
    private void needAddMemberIMmessage() {
        NIMClient.getService(TeamService.class)
                .addMembersEx(cMsgInviteAttachment.getGroupID(), memberAccountList, "",
                        cMsgInviteAttachment.getInviter())
                .setCallback(new RequestCallback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> param) {
                        ToastUtil.showShort(mActivity, "确认加入成功!");
                        cMsgInviteAttachment.setIsInvite("1");
                        updateMessage();
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtil.showShort(mActivity, getString(R.string.invite_member_failed) + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.e(TAG, exception.getMessage());
                        ToastUtil.showShort(mActivity, getString(R.string.invite_member_failed));
                    }
                });
    }

    /**
     * Joins the invitees to mSessionId with mInviteId as the last argument, and closes the screen
     * only on success; a failure shows a toast with the error code and keeps the screen open.
     */
    private void addMember() {
        NIMClient.getService(TeamService.class).addMembersEx(mSessionId, memberAccountList, "", mInviteId)
                .setCallback(new RequestCallback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> param) {
                        ToastUtil.showShort(mActivity, "确认加入成功!");
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtil.showShort(mActivity, getString(R.string.invite_member_failed) + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.e(TAG, exception.getMessage());
                        ToastUtil.showShort(mActivity, getString(R.string.invite_member_failed));
                    }
                });
    }

    /**
     * Passes the message, whose attachment now reads "1", to updateIMMessageStatus. It then posts
     * UpdateMessageListEvent so listeners can refresh, and closes.
     */
    private void updateMessage() {
        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
        EventBus.getDefault().post(new UpdateMessageListEvent());
        finish();
    }

    //横向显示被邀请的成员
    private void showBeInviteRecyclerView() {
        // Fits five items across the screen after 15dp side padding and four 15dp gaps. For
        // example, a 1080px screen at 3x density gives 45px per 15dp, so (1080 - 90 - 180) / 5 =
        // 162px.
        int itemWidth = (int) (((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2) -
                DisplayUtil.dpToPx(mActivity, 15) * 4f) / 5f);
        // The adapter holds memberAccountList itself, so after the first call only a notify is
        // needed to show refilled data.
        if (mCommonAdapter == null) {
            mCommonAdapter = new RecyclerCommonAdapter<String>(mActivity, R.layout.item_team_member, memberAccountList) {
                @Override
                protected void convert(ViewHolder holder, final String accid, int position) {
                    FrameLayout rootView = holder.getView(R.id.fl_item_team_member_root);
                    TextView name = holder.getView(R.id.hiv_item_team_member_nickname);
                    MsgHeadImageView avatar = holder.getView(R.id.hiv_item_team_member_avatar);

                    // Each item gets the computed width and a 15dp right margin.
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, (int) DisplayUtil.dpToPx(mActivity, 15), 0);
                    rootView.setLayoutParams(layoutParams);

                    // The cast requires the avatar's parent in item_team_member to be a
                    // LinearLayout; the avatar is made square at itemWidth.
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) avatar.getLayoutParams();
                    linearLayoutParams.width = itemWidth;
                    linearLayoutParams.height = itemWidth;
                    avatar.setLayoutParams(linearLayoutParams);

                    avatar.loadBuddyAvatar(accid);
                    name.setText(UserInfoHelper.getUserDisplayName(accid));
                }
            };
            mBeInviteRV.setAdapter(mCommonAdapter);
            // The list scrolls horizontally.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mBeInviteRV.setLayoutManager(layoutManager);
        } else {
            mCommonAdapter.notifyDataSetChanged();
        }
    }

}
