/*
 * Team management settings with one switch and one link. The checkbox sets whether joining needs
 * approval: checked maps to VerifyType Apply and unchecked to Free. The transfer row opens
 * TeamMemberManagerActivity in "team_creator" mode. Each toggle fetches the team, sends updateTeam
 * only when its verify type disagrees with the switch, and flips the switch back if the fetch or
 * update fails. mIgnoreCheckedChange keeps that flip from sending another update.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamManagerSetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TeamManagerSetActivity";

    //标题
    private LinearLayout mBackLL;
    private TextView mTitleTV;

    private LinearLayout mTeamTransferLL;
    private CheckBox mInviteSwitchCB;

    /**
     * Intent keys written by open; the "state" extra value "1" means the switch starts checked.
     */
    private final static String EXTRA_TEAM_ID = "id";
    private final static String EXTRA_TEAM_TYPE = "state";

    private String mTeamId;
    private String mState;
    /**
     * True only while revertInviteSwitch changes the checkbox.
     */
    private boolean mIgnoreCheckedChange;

    public static void open(Activity activity, String groupId, String type) {
        Intent intent = new Intent(activity, TeamManagerSetActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, groupId);
        intent.putExtra(EXTRA_TEAM_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_manager;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(R.string.team_manager);

        mInviteSwitchCB = byId(R.id.cb_activity_team_manager_stick);
        mTeamTransferLL = byId(R.id.ll_activity_team_manager_transfer);
    }

    @Override
    public void initData() {
        mTeamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        mState = getIntent().getStringExtra(EXTRA_TEAM_TYPE);
        // Only "1" checks the box; the listener is attached in initEvent, so this fires an update
        // only if initEvent has already run.
        if (mState.equals("1")) {
            mInviteSwitchCB.setChecked(true);
        }
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mTeamTransferLL.setOnClickListener(this);
        // This fires on every change of the checked state, including ones made in code after this
        // point; the revert after a failed update is ignored.
        mInviteSwitchCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mIgnoreCheckedChange) {
                    changeTeamInviteManager(isChecked);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.ll_activity_team_manager_transfer:
                // Opens member management in "team_creator" mode for this team.
                TeamMemberManagerActivity.open(mActivity, mTeamId, "team_creator");
                break;
        }
    }

    private void changeTeamInviteManager(final boolean isChecked) {
        NimUIKit.getTeamProvider().fetchTeamById(mTeamId, new SimpleCallback<Team>() {
            @Override
            public void onResult(boolean success, Team team, int code) {
                if (success && team != null) {
                    // 仅当当前验证方式与开关状态不一致时才更新
                    boolean shouldChange = team.getVerifyType() == VerifyTypeEnum.Free ? isChecked :
                            team.getVerifyType() == VerifyTypeEnum.Apply && !isChecked;
                    if (shouldChange) {
                        final VerifyTypeEnum verifyTypeEnum = isChecked ? VerifyTypeEnum.Apply : VerifyTypeEnum.Free;
                        NIMClient.getService(TeamService.class).updateTeam(mTeamId, TeamFieldEnum.VerifyType, verifyTypeEnum)
                                .setCallback(new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // The result is logged. The switch is reverted when the
                                        // update fails.
                                        LogUtil.e(TAG, "updateTeam VerifyType onSuccess");
                                    }

                                    @Override
                                    public void onFailed(int i) {
                                        LogUtil.e(TAG, "updateTeam VerifyType onFailed" + i);
                                        revertInviteSwitch(isChecked);
                                    }

                                    @Override
                                    public void onException(Throwable throwable) {
                                        LogUtil.e(TAG, "updateTeam VerifyType onException" + throwable);
                                        revertInviteSwitch(isChecked);
                                    }
                                });
                    }
                } else {
                    // When the fetch fails, the switch is reverted and the team is left
                    // unchanged.
                    LogUtil.e(TAG, "获取群组信息失败");
                    revertInviteSwitch(isChecked);
                }
            }
        });
    }

    /**
     * The guard skips the revert when the box no longer shows the value that failed, so a stale
     * failure does not undo a newer tap. The flag stops the listener from sending a new update for
     * the flip.
     */
    private void revertInviteSwitch(boolean isChecked) {
        if (mInviteSwitchCB.isChecked() != isChecked) {
            return;
        }
        mIgnoreCheckedChange = true;
        mInviteSwitchCB.setChecked(!isChecked);
        mIgnoreCheckedChange = false;
        ToastUtil.showShort(mActivity, "设置失败");
    }

}
