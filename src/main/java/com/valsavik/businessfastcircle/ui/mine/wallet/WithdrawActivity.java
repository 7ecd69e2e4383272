/*
 * Shows the user's withdrawal summary and hands the available amount to ToBankActivity. getData
 * sends the user id through RequestManager. On code 0 it fills in the available, in-progress and
 * completed amounts and the last in-progress and completed times, and keeps the available amount
 * in mCanWithdrawMoney. The two target buttons pass that amount to ToBankActivity.open with their
 * own type constant, and the top-bar action opens the withdrawal records. An UpdateWithdrawEvent
 * reruns getData, so the figures refresh while the screen exists.
 */
package com.valsavik.businessfastcircle.ui.mine.wallet;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.UpdateWithdrawEvent;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:    提现
 */
public class WithdrawActivity extends BaseActivity {

    private static final String TAG = "WithdrawActivity";
    private LinearLayout mBackLL;
    private TextView mTitleTV, mOperateTV, mMoneyTV, mWithdrawTimeTV, mAllWithdrawTV, mAlreadyWithdrawTimeTV, mAlreadtWithdrawTV, mToCardTV, mToAlipayTV;
    /**
     * Holds the available amount from the last successful load. It stays null until then, so a
     * target button tapped before the first answer passes null to ToBankActivity.open.
     */
    private Double mCanWithdrawMoney;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_withdraw;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        // Sets up the shared top bar: the title text, plus an operate action made visible to open
        // the withdrawal records.
        mTitleTV.setText(getString(R.string.withdraw));
        mOperateTV = (TextView) byId(R.id.tv_layout_top_bar_operate);
        mOperateTV.setText(getString(R.string.withdraw_detail));
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark7));
        mOperateTV.setVisibility(View.VISIBLE);
        mMoneyTV = (TextView) byId(R.id.tv_activity_withdraw_money);
        mWithdrawTimeTV = (TextView) byId(R.id.tv_activity_withdraw_time);
        mAllWithdrawTV = (TextView) byId(R.id.tv_activity_withdrawing_money);
        mAlreadyWithdrawTimeTV = (TextView) byId(R.id.tv_activity_already_withdraw_time);
        mAlreadtWithdrawTV = (TextView) byId(R.id.tv_activity_already_withdraw_money);
        mToCardTV = (TextView) byId(R.id.tv_activity_withdraw_to_bank);
        mToAlipayTV = (TextView) byId(R.id.tv_activity_withdraw_to_alipay);
    }

    @Override
    public void initData() {
        // Registered before the first load and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mToCardTV.setOnClickListener(this);
        mToAlipayTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_top_bar_operate://提现记录
                startActivity(new Intent(mActivity, WithdrawRecordActivity.class));
                break;
            case R.id.tv_activity_withdraw_to_bank://提现到银行卡
                // Both targets open ToBankActivity with the same mCanWithdrawMoney; only the type
                // constant differs.
                ToBankActivity.open(mActivity, ToBankActivity.TYPE_BANK_CARD, mCanWithdrawMoney);
                break;
            case R.id.tv_activity_withdraw_to_alipay://提现到支付宝
                ToBankActivity.open(mActivity, ToBankActivity.TYPE_ALIPAY, mCanWithdrawMoney);
                break;
            default:
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        //提交参数
        Map<String, String> params = new HashMap<>();
        // AccountManager.sUserBean is dereferenced directly, so a signed-in user must already be
        // set when this runs.
        String userId = AccountManager.sUserBean.getId();
        params.put("userId", userId);

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cashData(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // Only code 0 updates the screen; any other code shows the server's info text
                    // as a toast.
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        // cashAmount is both stored for the withdraw buttons and displayed. All
                        // three amounts are formatted with the format_keep2 resource.
                        mCanWithdrawMoney = dataObject.getDouble("cashAmount");
                        mMoneyTV.setText(getString(R.string.format_keep2, dataObject.getDouble("cashAmount")));
                        mAllWithdrawTV.setText(getString(R.string.format_keep2, dataObject.getDouble("cashingAmount")));
                        mAlreadtWithdrawTV.setText(getString(R.string.format_keep2, dataObject.getDouble("cashedAmount")));
                        // Each time string is shown as received, and an empty string hides its
                        // view. For example, an empty cashingAmountLastTime hides the in-progress
                        // time but leaves its amount shown.
                        mWithdrawTimeTV.setText(dataObject.getString("cashingAmountLastTime"));
                        mAlreadyWithdrawTimeTV.setText(dataObject.getString("cashedAmountLastTime"));
                        if (!dataObject.getString("cashingAmountLastTime").equals("")) {
                            mWithdrawTimeTV.setVisibility(View.VISIBLE);
                        } else {
                            mWithdrawTimeTV.setVisibility(View.GONE);
                        }
                        if (!dataObject.getString("cashedAmountLastTime").equals("")) {
                            mAlreadyWithdrawTimeTV.setVisibility(View.VISIBLE);
                        } else {
                            mAlreadyWithdrawTimeTV.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable t) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, t.getMessage());
                // The toast text separates a lost connection from any other failure.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    //注册事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWithdrawEvent(UpdateWithdrawEvent event) {
        // ThreadMode.MAIN delivers the event on the main thread; it simply reruns the full load.
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);//解除注册
    }
}
