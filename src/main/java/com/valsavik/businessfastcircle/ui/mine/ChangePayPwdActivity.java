/*
 * Lets the signed-in user set a new payment password by filling a grid input. initView and
 * initData configure the set-pay-password layout, and initEvent wires the grid so that completing
 * it calls changePayPwd. changePayPwd sends the password with the user's id, login token and a
 * shop flag to the user-info update endpoint. On success the cached user is marked as having a pay
 * password, stored, and the screen closes; other outcomes show a toast and leave the screen open.
 * open is the entry point from other activities.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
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
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePayPwdActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ChangePayPwdActivity";
    private GridPasswordView mPwdGPV;
    private LinearLayout mBackLL;
    private TextView mTitleTV, mTipPwdTV, mRestPayPwdTV, mTitleTipTV;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_pay_pwd;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mPwdGPV=(GridPasswordView)byId(R.id.gpv_activity_set_pay_pwd);
        mTipPwdTV=(TextView)byId(R.id.tv_activity_set_pay_pwd_tip);
        mTitleTipTV = (TextView) byId(R.id.tv_activity_set_pay_pwd_title);
        mRestPayPwdTV=(TextView)byId(R.id.tv_activity_set_pay_pwd_reset);
    }

    @Override
    public void initData() {
        mTipPwdTV.setText(R.string.prompt_set_pay_pwd_save);
        // This screen offers no reset path, so the reset link is hidden.
        mRestPayPwdTV.setVisibility(View.GONE);
        mTitleTV.setText(R.string.set_pay_pwd);
        // Assumes sUserBean is non-null. A null or empty stored pay password selects the
        // update_pay_pwd heading; any other value, such as the "******" mark saved after a
        // success, selects pay_pwd.
        if(TextUtils.isEmpty(AccountManager.sUserBean.getPayPwd()) || AccountManager.sUserBean.getPayPwd().equals("")){
            mTitleTipTV.setText(R.string.update_pay_pwd);
        } else {
            mTitleTipTV.setText(R.string.pay_pwd);
        }
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mPwdGPV.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                // Runs once the grid reports input finished; per-character changes above need no
                // action.
                changePayPwd(psw);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
        }
    }
    /**
     * Maps the user type to the isShop request flag: type "1" yields "0", and any other type
     * yields "1". For example, a null or empty type is first treated as "0", so isShop becomes
     * "1".
     */
    private String checkIsShop(){
        String type=AccountManager.sUserBean.getUserType();
        String isShop="";
        if(TextUtils.isEmpty(type)){
            type="0";
        }
        if(type.equals("1")){
            isShop="0";
        } else {
            isShop="1";
        }
        return isShop;
    }
    private void changePayPwd(final String password) {//修改支付密码
        Map<String,String> params=new HashMap<>();
        // Reads sUserBean without a null check, so a user must be signed in before the grid is
        // filled.
        params.put("userId",AccountManager.sUserBean.getId());
        params.put("payPwd",password);
        params.put("loginToken",AccountManager.sUserBean.getLoginToken());
        params.put("isShop",checkIsShop());
        // Logs only the key names, keeping the password and token values out of the log.
        LogUtil.e(TAG,params.keySet().toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .updUserInfo(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info=jsonObject.getString("info");
                    int code=jsonObject.getInt("code");
                    // Only code 0 changes local state; any other code shows the server's info and
                    // leaves the cached user unchanged so the user can try again.
                    if(0==code){
                        //更新本地用户信息
                        // Only the mark the user info gives is kept, never the password: the server checks it.
                        AccountManager.sUserBean.setPayPwd("******");
                        // Writes the updated user under the "user" key as a Base64 string so the
                        // stored copy matches the in-memory one.
                        SPUtil.put("user", CommonUtil.objectToBase64(AccountManager.sUserBean));
                        ToastUtil.showShort(mActivity,R.string.set_pay_pwd_success);
                        // Closes the screen only after the stored copy has been updated and the
                        // success toast shown.
                        finish();
                    } else {
                        ToastUtil.showShort(mActivity,info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity,getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable t) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());
                // As elsewhere, the message depends on connectivity at the time of failure:
                // offline shows the network message, otherwise the server error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }
    /**
     * Takes no extras because everything the screen needs is read from AccountManager.
     */
    public static void open(Activity context) {
        Intent intent = new Intent(context, ChangePayPwdActivity.class);
        context.startActivity(intent);
    }
}
