/*
 * Asks the user to enter the current pay password and checks it with the server before allowing a
 * change. When the grid input is full, setPayPwd posts the user id, the entered password and the
 * login token, encrypted by RequestManager, to validatePayPwd. A response code of 0 opens
 * ChangePayPwdActivity and closes this screen; any other code shows the server's info text. The
 * reset link skips the check and opens ChangePayPwdActivity directly.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 *
 */

public class SetPayPwdActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SetPayPwdActivity";
    public static final String EXTRA_ORIGIN_PWD = "origin_pwd";

    private LinearLayout mBackLL;// 返回
    private TextView mTitleTV;// 标题
    private GridPasswordView mPwdGPV;// 密码键盘
    private TextView mRestPayPwdTV;// 重置支付密码 Reset paypassword.
    private String mOriginPwd;

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mPwdGPV = (GridPasswordView) byId(R.id.gpv_activity_set_pay_pwd);
        mRestPayPwdTV = (TextView) byId(R.id.tv_activity_set_pay_pwd_reset);
    }

    @Override
    public void initData() {
        mTitleTV.setText(R.string.set_pay_pwd);
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(SetPayPwdActivity.this);
        mRestPayPwdTV.setOnClickListener(SetPayPwdActivity.this);
        // onTextChanged is left empty, so only a completed entry sends a request.
        mPwdGPV.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                setPayPwd(psw);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:// 返回
                finish();
                break;
            case R.id.tv_activity_set_pay_pwd_reset:// 重置密码
                ChangePayPwdActivity.open(mActivity);
                break;
        }
    }


    /**
     * 设置支付密码
     */
    private void setPayPwd(String psw) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("payPwd", psw);
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .validatePayPwd(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onError(Throwable e) {
                // Both callbacks hide the progress dialog first, so it is closed whatever the
                // outcome.
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                // Connectivity is checked only after a failure, to choose between a no-network
                // message and a server-error message.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }

            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, response);
                try {
                    JSONObject resultJSON = new JSONObject(response);
                    // The response must contain a string "info" and an int "code"; if either is
                    // missing, JSONException is thrown and a data-exception toast is shown.
                    String info = resultJSON.getString("info");
                    int code = resultJSON.getInt("code");
                    // For example, {"code":0,"info":"ok"} opens the change screen and finishes
                    // this one, while {"code":1,"info":"wrong"} only toasts "wrong" and keeps the
                    // user here.
                    if (code == 0) {
                        ChangePayPwdActivity.open(mActivity);
                        finish();
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }
        });
    }

    /**
     * Starting point used by the settings screen; it passes no extras.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, SetPayPwdActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_pay_pwd;
    }
}
