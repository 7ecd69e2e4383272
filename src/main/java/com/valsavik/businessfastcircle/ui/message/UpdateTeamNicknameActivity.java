/*
 * Edits the current user's own nickname inside a group, reusing the group-rename layout with a
 * different title and field label. Unlike the rename screen, it makes no app-server request: the
 * trimmed text goes straight to TeamService.updateMyTeamNick. On success it toasts, posts an
 * UpdateTeamInfoEvent of type 2 carrying the nickname, and finishes. A failure or exception shows
 * the error code or message and keeps the screen open. There is no check for an unchanged value,
 * so saving the same nickname still calls the SDK.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.UpdateTeamInfoEvent;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;

import org.greenrobot.eventbus.EventBus;

/**
 *@ClassName UpdateTeamNicknameActivity 修改群昵称
 */
public class UpdateTeamNicknameActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = "UpdateTeamNicknameActiv";
    
    public static final String EXTRA_TEAM_ID = "team_id";
    public static final String EXTRA_TEAM_NAME = "team_name";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private TextView mTipTV;
    private EditText mNameET;
    private ImageView mClearIV;

    private String mTeamId;
    private String mTeamName;

    @Override
    protected int getContentViewId() {
        // Same layout as the group-rename screen; initView relabels the title and the field's
        // label to fit a personal nickname.
        return R.layout.activity_update_team_name;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.update_team_nickname));
        mOperateTV = byId(R.id.tv_layout_msg_top_bar_operate);
        mOperateTV.setText(getString(R.string.complete));
        mOperateTV.setBackgroundResource(0);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
        mOperateTV.setVisibility(View.VISIBLE);
        mTipTV = byId(R.id.tv_activity_update_team_title);
        mNameET = byId(R.id.et_activity_update_team_name);
        mClearIV = byId(R.id.iv_activity_update_team_name_clear);

        mTipTV.setText(R.string.team_my_nickname);
    }

    @Override
    public void initData() {
        mTeamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        mTeamName = getIntent().getStringExtra(EXTRA_TEAM_NAME);
        // The field is prefilled with the value passed under EXTRA_TEAM_NAME, which may be null
        // when the caller passes none.
        mNameET.setText(mTeamName);
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mClearIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_msg_top_bar_operate:
                String name = mNameET.getText().toString().trim();
                // Only emptiness after trimming is rejected here; an unchanged value still goes to
                // the SDK.
                if(TextUtils.isEmpty(name)){
                    ToastUtil.showShort(mActivity, getString(R.string.team_nickname_not_empty));
                }else {
                    setTeamNickname(name);
                }
                break;
            case R.id.iv_activity_update_team_name_clear:
                mNameET.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 修改我的群昵称
     * @param name
     */
    private void setTeamNickname(final String name) {
        // name is final because the anonymous callback captures it for the event posted on
        // success.
        NIMClient.getService(TeamService.class).updateMyTeamNick(mTeamId, name).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ToastUtil.showShort(mActivity, "保存成功");
                UpdateTeamInfoEvent event = new UpdateTeamInfoEvent();
                event.setType(2);
                // The content is the same trimmed value the SDK received.
                event.setContent(name);
                EventBus.getDefault().post(event);
                finish();
            }
            @Override
            public void onFailed(int code) {
                // The SDK's numeric failure code is appended to the toast, and the activity stays
                // open for another attempt.
                ToastUtil.showShort(mActivity, "保存失败=" + code);
            }
            @Override
            public void onException(Throwable exception) {
                ToastUtil.showShort(mActivity, "操作异常=" + exception.getMessage());
            }
        });
    }

    public static void open(Activity activity, String teamId, String teamName) {
        Intent intent = new Intent(activity, UpdateTeamNicknameActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        intent.putExtra(EXTRA_TEAM_NAME, teamName);
        activity.startActivity(intent);
    }
}
