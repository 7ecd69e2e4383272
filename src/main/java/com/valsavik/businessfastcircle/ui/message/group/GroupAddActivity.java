/*
 * Screen where the user types a name for a new group and submits it to the server. Tapping the
 * confirm label in the top bar trims and checks the name, then queues an asynchronous save request
 * carrying the stored user id and login token. On result code zero it shows the server's message,
 * posts an UpdateGroupStateEvent on the default EventBus and closes. Any other code, a malformed
 * reply or a transport failure only shows a toast and keeps the screen open.
 */
package com.valsavik.businessfastcircle.ui.message.group;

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
import com.valsavik.businessfastcircle.event.UpdateGroupStateEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建分组页面
 */

public class GroupAddActivity extends BaseActivity {
    private static final String TAG = "GroupAddActivity";
    private LinearLayout mBackLL;//返回按钮
    private TextView mTitleTV;//标题标签
    private TextView mOperateTV;//确定标签
    private EditText mAddGroupET;//分组名称输入框

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, GroupAddActivity.class));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_add;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mOperateTV = byId(R.id.tv_layout_msg_top_bar_operate);
        mTitleTV.setText(R.string.group_add);
        // Made visible here and restyled as a blue-on-white confirm button. The same top-bar ids
        // are reused by the group review screen.
        mOperateTV.setVisibility(View.VISIBLE);
        mOperateTV.setText(R.string.confirm);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue9));
        mOperateTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
        mAddGroupET = byId(R.id.et_activity_group_group_name);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This switches on the view id, so only the two views registered in initEvent are acted
        // on.
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_msg_top_bar_operate:
                // Trimming first means a name made only of spaces counts as empty and never
                // reaches the server.
                String groupName = mAddGroupET.getText().toString().trim();
                if (TextUtils.isEmpty(groupName)) {
                    ToastUtil.showShort(mActivity, R.string.please_input_group_name);
                } else {
                    addGroupName(groupName);
                }
                break;
            default:
                break;
        }
    }

    /**
     * AccountManager.sUserBean must be set before this runs, because its id and token are read
     * without a null check. The map goes through RequestManager.encryptParams before the
     * saveUserGroup call is queued.
     */
    private void addGroupName(String groupName) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("content", groupName);
        LogUtil.e(TAG, "content=" + groupName);
        RetrofitRequestInterface retrofitRequestInterface = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class);
        retrofitRequestInterface.saveUserGroup(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject rootJson = new JSONObject(result);
                    String resultInfo = rootJson.getString("info");
                    // getString and getInt throw JSONException when a key is missing or can't be
                    // converted, which leads to the data exception toast below.
                    int resultCode = rootJson.getInt("code");
                    if (resultCode == 0) {
                        ToastUtil.showShort(mActivity, resultInfo);
                        // Posted before finish so subscribers learn of the new group even though
                        // this screen closes.
                        EventBus.getDefault().post(new UpdateGroupStateEvent());
                        finish();
                    } else {
                        ToastUtil.showShort(mActivity, resultInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, throwable.getMessage());
                // Connectivity is checked at failure time to choose between a no-network message
                // and a generic server error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }
}
