/*
 * Renames a group. The screen opens with the current name, and the top-bar "complete" action
 * checks the trimmed input, then sends it to the app server as the group's nickName. The IM SDK
 * team name is changed only after the server answers with code 0. On that answer the screen
 * toasts, posts an UpdateTeamInfoEvent of type 0 carrying the new name for other screens, and
 * finishes. Any other response keeps the screen open with a toast.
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
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@ClassName UpdateTeamNameActivity 修改群名
 */
public class UpdateTeamNameActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = "UpdateTeamNameActivity";
    
    public static final String EXTRA_TEAM_ID = "team_id";
    public static final String EXTRA_TEAM_NAME = "team_name";
    public static final String EXTRA_TEAM_TYPE = "team_type";
    public static final String TEAM_NICKNAME = "0";
    public static final String USER_NICKNAME = "1";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private EditText mNameET;
    private ImageView mClearIV;
    private TextView mRemindTV;

    private String mTeamId;
    private String mTeamName;
    private String mTeamType;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_update_team_name;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.update_team_name));
        mOperateTV = byId(R.id.tv_layout_msg_top_bar_operate);
        mOperateTV.setText(getString(R.string.complete));
        // Clearing the background resource leaves the operate action as plain blue text in the top
        // bar.
        mOperateTV.setBackgroundResource(0);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
        mOperateTV.setVisibility(View.VISIBLE);
        mNameET = byId(R.id.et_activity_update_team_name);
        mClearIV = byId(R.id.iv_activity_update_team_name_clear);
        mRemindTV = byId(R.id.tv_activity_update_team_name_remind);
    }

    @Override
    public void initData() {
        mTeamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        mTeamName = getIntent().getStringExtra(EXTRA_TEAM_NAME);
        mTeamType = getIntent().getStringExtra(EXTRA_TEAM_TYPE);
        // The passed name both fills the field and serves as the baseline for the "not changed"
        // check in onClick.
        mNameET.setText(mTeamName);
        mRemindTV.setVisibility(View.GONE);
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
                // Trimming makes a whitespace-only entry count as empty. For example, "  Sales "
                // against a stored "Sales" is treated as unchanged and sends no request.
                String name = mNameET.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort(mActivity, getString(R.string.team_name_not_empty));
                } else if (name.equals(mTeamName)) {
                    ToastUtil.showShort(mActivity, getString(R.string.team_name_not_change));
                } else {
                    setTeamNickname(name);
                }
                break;
            case R.id.iv_activity_update_team_name_clear:
                // Clearing only empties the field; saving an empty field is then refused by the
                // check above.
                mNameET.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 修改群名
     * @param name
     */
    private void setTeamNickname(String name) {
        Map<String, String> params = new HashMap<>();
        // The new group name travels under the key nickName, and groupId is the team id from the
        // Intent.
        params.put("nickName", name);
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("groupId", mTeamId);
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).setGroup(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String arg) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, arg);
                try {
                    JSONObject obj = new JSONObject(arg);
                    String info = obj.getString("info");
                    int code = obj.getInt("code");
                    if(code == 0){
                        // The SDK update runs only after the server accepts the change. Its own
                        // result is not observed: the toast, event and finish follow at once.
                        NIMClient.getService(TeamService.class).updateTeam(mTeamId, TeamFieldEnum.Name, name);
                        ToastUtil.showShort(mActivity, "保存成功");
                        UpdateTeamInfoEvent event = new UpdateTeamInfoEvent();
                        // Type 0 tells event subscribers that the group name changed; the nickname
                        // screen posts type 2 for its change.
                        event.setType(0);
                        // The content is the same trimmed name that the request used.
                        event.setContent(name);
                        EventBus.getDefault().post(event);
                        finish();
                    }else {
                        // On a nonzero code the screen stays open with the server's message, so
                        // the user can edit and try again.
                        ToastUtil.showShort(mActivity, info);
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
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    public static void open(Activity activity, String teamId, String teamName) {
        Intent intent = new Intent(activity, UpdateTeamNameActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        intent.putExtra(EXTRA_TEAM_NAME, teamName);
        activity.startActivity(intent);
    }
}
