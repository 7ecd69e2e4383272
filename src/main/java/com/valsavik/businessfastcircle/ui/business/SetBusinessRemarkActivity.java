/*
 * Edits the remark name and remark phone the signed-in user keeps for one friend account, then
 * submits them. `open` passes the account and the current remarks as extras. `initData` pre-fills
 * the fields and turns missing originals into "". On confirm, `onClick` rejects an edit where both
 * fields are empty and one that changes nothing; otherwise `setUserInfo` sends the request. On
 * success it posts three events on the default EventBus and closes the screen.
 */
package com.valsavik.businessfastcircle.ui.business;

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
import com.valsavik.businessfastcircle.event.UpdateFriendStateEvent;
import com.valsavik.businessfastcircle.event.UpdateSystemNoticeEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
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

//商家设置备注页面
public class SetBusinessRemarkActivity extends BaseActivity {

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private EditText mRemarkNameET;
    private EditText mRemarkPhoneET;

    /**
     * Extra keys shared by open() and initData.
     */
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_REMARK_NAME = "remarkName";
    private static final String EXTRA_REMARK_PHONE = "remarkPhone";

    /**
     * Friend account id, sent as friendId.
     */
    private String mAccount;
    /**
     * Original remark values; after initData they are never null, so equals comparisons against
     * them are safe.
     */
    private String mRemarkName;
    private String mRemarkPhone;

    private static final String TAG = "SetBusinessRemarkActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_business_set_remark;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mOperateTV = (TextView) byId(R.id.tv_layout_msg_top_bar_operate);
        mTitleTV.setText(R.string.set_remark);
        // The top bar's operate item is turned into a visible confirm button with a white
        // background and blue text.
        mOperateTV.setVisibility(View.VISIBLE);
        mOperateTV.setText(R.string.confirm);
        mOperateTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue9));
        mRemarkNameET = (EditText) byId(R.id.et_activity_business_set_remark_name);
        mRemarkPhoneET = (EditText) byId(R.id.et_activity_business_set_remark_phone);
    }

    @Override
    public void initData() {
        mAccount = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mRemarkName = getIntent().getStringExtra(EXTRA_REMARK_NAME);
        mRemarkPhone = getIntent().getStringExtra(EXTRA_REMARK_PHONE);

        // A null or empty original becomes "", e.g. a null remarkName extra leaves the field blank
        // and mRemarkName as "".
        if (!TextUtils.isEmpty(mRemarkName)) {
            mRemarkNameET.setText(mRemarkName);
        } else {
            mRemarkName = "";
        }
        if (!TextUtils.isEmpty(mRemarkPhone)) {
            mRemarkPhoneET.setText(mRemarkPhone);
        } else {
            mRemarkPhone = "";
        }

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
                // Input is trimmed, so whitespace-only input counts as empty.
                String newRemarkName = mRemarkNameET.getText().toString().trim();
                String newRemarkPhone = mRemarkPhoneET.getText().toString().trim();
                // Example: both fields blank shows the not-null toast; name "Ann" with original
                // "Ann" and an unchanged phone shows the not-changed toast.
                if (TextUtils.isEmpty(newRemarkName) && TextUtils.isEmpty(newRemarkPhone)) {
                    ToastUtil.showShort(mActivity, R.string.change_remark_not_null);
                } else if (newRemarkName.equals(mRemarkName) && newRemarkPhone.equals(mRemarkPhone)) {
                    ToastUtil.showShort(mActivity, R.string.change_remark_not_change);
                } else {
                    setUserInfo();
                }
                break;
            default:
                break;
        }
    }

    //设置用户信息
    private void setUserInfo() {
        // The fields are read again here, with the same trimming as in onClick.
        final String remarkName = mRemarkNameET.getText().toString().trim();
        final String remarkPhone = mRemarkPhoneET.getText().toString().trim();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("friendId", mAccount);
        paramMap.put("userId", AccountManager.sUserBean.getId());
        paramMap.put("loginToken", AccountManager.sUserBean.getLoginToken());

        // A name is sent only when it is non-empty and differs from the original (an empty
        // original always differs); otherwise "" is sent. E.g. original "Ann" with new "" or new
        // "Ann" sends "".
        if (TextUtils.isEmpty(mRemarkName) && !TextUtils.isEmpty(remarkName)) {
            paramMap.put("remark", remarkName);
        } else if (!TextUtils.isEmpty(remarkName) && !remarkName.equals(mRemarkName)) {
            paramMap.put("remark", remarkName);
        } else {
            paramMap.put("remark", "");
        }

        // The phone follows the same rule as the name: a new non-empty, changed value is sent,
        // otherwise "".
        if (TextUtils.isEmpty(mRemarkPhone) && !TextUtils.isEmpty(remarkPhone)) {
            paramMap.put("remarkPhone", remarkPhone);
        } else if (!TextUtils.isEmpty(remarkPhone) && !remarkPhone.equals(mRemarkPhone)) {
            paramMap.put("remarkPhone", remarkPhone);
        } else {
            paramMap.put("remarkPhone", "");
        }

        if (!TextUtils.isEmpty(remarkPhone) && TextUtils.isEmpty(mRemarkPhone)) {
            paramMap.put("remarkPhone", remarkPhone);
        }

        // log the parameters without the login token
        Map<String, String> logMap = new HashMap<String, String>(paramMap);
        // Removing the token from the copy leaves paramMap, which is sent, unchanged.
        logMap.remove("loginToken");
        LogUtil.e(TAG, logMap.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).setUserFriend(RequestManager.encryptParams(paramMap)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String responseString) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, responseString);

                try {
                    JSONObject responseObject = new JSONObject(responseString);
                    String info = responseObject.getString("info");
                    int code = responseObject.getInt("code");
                    // On success the three events go to any EventBus subscribers before this
                    // activity finishes.
                    if (code == 0) {
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        EventBus.getDefault().post(new UpdateSystemNoticeEvent());
                        EventBus.getDefault().post(new UpdateFriendStateEvent());
                        finish();
                    } else {
                        // On failure the screen stays open with the server's info text so the user
                        // can retry.
                        ToastUtil.showShort(mActivity, info);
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
                // Connectivity decides which error toast is shown.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }
    /**
     * Launch helper; null remark values are allowed because initData turns them into "".
     */
    public static void open(Activity activity,String account,String remarkName,String remarkPhone){
        Intent intent = new Intent(activity,SetBusinessRemarkActivity.class);
        intent.putExtra(EXTRA_ACCOUNT,account);
        intent.putExtra(EXTRA_REMARK_NAME,remarkName);
        intent.putExtra(EXTRA_REMARK_PHONE,remarkPhone);
        activity.startActivity(intent);
    }
}
