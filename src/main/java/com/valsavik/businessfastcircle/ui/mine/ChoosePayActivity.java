/*
 * Shows payment methods for a given price, lets the user pick one, and carries the payment
 * through. Confirm calls charge, which posts the chosen method, type and apply id to the server.
 * Its response data then goes to the Alipay SDK on a worker thread, to the WeChat API, or to a
 * second balance request in payFromBalance. Alipay results return through mHandler, WeChat results
 * through an EventBus WechatPayEvent, and balance results in their request callback. Each success
 * path sets RESULT_OK with an empty "info" extra and finishes, so the caller started through open
 * reads the outcome in onActivityResult.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.AlipayPayResultBean;
import com.valsavik.businessfastcircle.bean.PayMethodEnum;
import com.valsavik.businessfastcircle.event.WechatPayEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description  选择支付方式
 */
public class ChoosePayActivity extends BaseActivity {
    private static final String TAG = "ChoosePayActivity";
    /**
     * Values for mType. charge sends mType as the "type" field as it is, while payFromBalance maps
     * TYPE_APPLY to "1" and any other value to "2".
     */
    public static final int TYPE_APPLY = 2;
    public static final int TYPE_PAY_AGAIN = 3;
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private RecyclerView mPayMethodRV;
    private RecyclerCommonAdapter<PayMethodEnum> mPayMethodAdapter;
    private TextView mConfirmTV;
    /**
     * The what value that marks an Alipay result message; mHandler only acts on this value.
     */
    private static final int ALIPAY_SDK_PAY_FLAG = 100;
    /**
     * Set to the first list entry in initData. The row adapter, the confirm button and every
     * response handler read it, comparing by getId().
     */
    private PayMethodEnum mSelectPayMethod;
    /**
     * Read from the "pay_price" extra, which defaults to 0. It drives the balance check, the
     * button label and the amount sent to the server.
     */
    private Double mPrice;
    /**
     * The adapter is built over this same list, so its order is the row order: Alipay, WeChat,
     * then Balance when it is affordable.
     */
    private List<PayMethodEnum> mPayMethodList = new ArrayList<>();
    private int mType = TYPE_APPLY;
    /**
     * May be null when the caller passed no id; the later + "" then sends the text "null".
     */
    private String mApplyId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_choose_pay;
    }


    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.choose_pay_way));
        mPayMethodRV = byId(R.id.rv_activity_authen_pay_method);
        mConfirmTV = byId(R.id.tv_activity_authen_pay_confirm);
    }

    @Override
    public void initData() {
        // Pairs with the unregister in onDestroy, so onWechatPayEvent only receives results while
        // this screen exists.
        EventBus.getDefault().register(mActivity);
        Intent intent = getIntent();
        mPrice = intent.getDoubleExtra("pay_price", 0);
        mType = intent.getIntExtra("apply_type", TYPE_APPLY);
        mApplyId = intent.getStringExtra("apply_id");

        mPayMethodList.add(PayMethodEnum.Alipay);
        mPayMethodList.add(PayMethodEnum.Wechat);
        // The Balance option appears only when the price fits the current balance. For example, a
        // price of 50.0 with a balance of 30.0 shows two rows, and with a balance of 50.0 it shows
        // three. AccountManager.sUserBean must already be set when this screen opens.
        if (mPrice <= AccountManager.sUserBean.getBalance()) {
            mPayMethodList.add(PayMethodEnum.Balance);
        }
        // Index 0 is always Alipay, so Alipay starts out selected.
        mSelectPayMethod = mPayMethodList.get(0);
        showPayMethodRecycleView();
        // The format_pay string takes the price as its format argument.
        mConfirmTV.setText(getString(R.string.format_pay, mPrice));

    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_authen_pay_confirm:
                if (mSelectPayMethod == null) {
                    ToastUtil.showShort(mActivity, getString(R.string.please_choose_pay_way));
                } else {
                    // Disabling the button blocks a second charge while the request is in flight.
                    // Both callbacks of charge enable it again.
                    mConfirmTV.setEnabled(false);
                    charge(mPrice);
                }
                break;
        }
    }

    /**
     * 展示支付方式
     */
    private void showPayMethodRecycleView() {
        // The adapter and layout manager are set up only on the first call; later calls just
        // redraw the rows.
        if (mPayMethodAdapter == null) {
            mPayMethodAdapter = new RecyclerCommonAdapter<PayMethodEnum>(mActivity,
                    R.layout.item_pay_method, mPayMethodList) {
                @Override
                protected void convert(ViewHolder holder, final PayMethodEnum payMethodEnum, int position) {
                    holder.setImageResource(R.id.tv_item_pay_method_icon, payMethodEnum.getIcon());
                    holder.setText(R.id.tv_item_pay_method_title, payMethodEnum.getTitle());
                    // The row whose id matches the selection gets the blue circle, and every other
                    // row gets the gray one.
                    if (mSelectPayMethod.getId().equals(payMethodEnum.getId())) {
                        holder.setImageResource(R.id.iv_item_pay_method_select, R.drawable.circle_blue);
                    } else {
                        holder.setImageResource(R.id.iv_item_pay_method_select, R.drawable.circle_gray_39);
                    }
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the row that is already selected does nothing. Tapping
                            // another row moves the selection and redraws every row, so only one
                            // row shows as selected.
                            if (!mSelectPayMethod.getId().equals(payMethodEnum.getId())) {
                                mSelectPayMethod = payMethodEnum;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            };
            mPayMethodRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mPayMethodRV.setAdapter(mPayMethodAdapter);
        } else {
            mPayMethodAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 发起支付
     *
     * @param price 支付金额
     */
    private void charge(final Double price) {
        // Each value is sent as text; a price of 50.0 becomes "50.0". RequestManager.encryptParams
        // transforms the whole map before it is sent.
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("amount", price + "");
        map.put("payType", mSelectPayMethod.getId());
        map.put("type", mType + "");
        map.put("identificateId", mApplyId + "");
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .recharge(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // The button is enabled again before parsing, so it stays usable even if
                        // the response turns out to be malformed.
                        DialogUtil.hideProgress();
                        mConfirmTV.setEnabled(true);
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // "info" is read before "code", so a response without "info" goes to
                            // the JSONException branch, even when it reports success.
                            String info = jsonObject.getString("info");
                            if (jsonObject.getInt("code") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The shape of "data" depends on the chosen method, so the
                                // selected id decides which fields are read.
                                if (mSelectPayMethod.getId().equals("0")) {//支付宝支付
                                    DialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                                    //返回SIGN串和订单号
                                    String signOrderData = data.getString("result");
                                    alipayPay(signOrderData);
                                } else if (mSelectPayMethod.getId().equals("1")) {//微信
                                    DialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                                    // Each field is required; if any one is missing, getString
                                    // throws and the data exception toast is shown instead of
                                    // starting WeChat.
                                    String appId = data.getString("appid");
                                    String partnerId = data.getString("mch_id");
                                    String prepayId = data.getString("prepay_id");
                                    String packageValue = data.getString("package");
                                    String nonceStr = data.getString("nonce_str");
                                    String timeStamp = data.getString("timeStamp");
                                    String sign = data.getString("sign");
                                    wechatPay(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
                                } else if (mSelectPayMethod.getId().equals("3")) {//余额支付
                                    // For balance, this first request only prepares the order. The
                                    // button is disabled again, and payFromBalance sends a second
                                    // request, payByAccount, that finishes the payment.
                                    mConfirmTV.setEnabled(false);
                                    payFromBalance(price);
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
                    public void onError(Throwable ex) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, ex.getMessage());
                        // A failure is reported as a network problem when the device is offline,
                        // and as a server error otherwise.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                        mConfirmTV.setEnabled(true);
                    }
                });

    }


    private void payFromBalance(Double price) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("amount", price + "");
        // charge sends mType as it is, but this request uses its own codes: TYPE_APPLY becomes
        // "1", and TYPE_PAY_AGAIN or any other type becomes "2".
        if (mType == TYPE_APPLY) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }
        map.put("identificateId", mApplyId + "");
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .payByAccount(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        mConfirmTV.setEnabled(true);
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            if (jsonObject.getInt("code") == 0) {
                                // The value is discarded; the call only makes a response without
                                // "data" throw, so that case shows the data exception toast rather
                                // than success.
                                jsonObject.getJSONObject("data");
                                ToastUtil.showShort(mActivity, "支付成功");
                                //支付成功
                                Intent intent = new Intent();
                                // This is the same empty result that the Alipay and WeChat success
                                // paths return.
                                intent.putExtra("info", "");
                                setResult(RESULT_OK, intent);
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

                    @Override
                    public void onError(Throwable ex) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, ex.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                        mConfirmTV.setEnabled(true);
                    }
                });

    }

    //支付宝支付
    private void alipayPay(final String signOrderData) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // mContext is cast to Activity because PayTask needs one. payV2 blocks until the
                // Alipay flow ends, which is why it runs on the worker thread started below.
                PayTask alipay = new PayTask((Activity) mContext);
                Map<String, String> result = alipay.payV2(signOrderData, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = result;
                // The result map goes back through mHandler, because the toast, setResult and
                // finish must run on the main thread.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_SDK_PAY_FLAG: {
                    // The raw map is wrapped so that its status and result strings can be read.
                    // Only resultStatus decides the outcome.
                    AlipayPayResultBean payResult = new AlipayPayResultBean((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.e(TAG, resultInfo.toString());
                    // "9000" is the only status treated as success. Any other status, including a
                    // cancel, shows the failure toast and leaves the screen open for another try.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        DialogUtil.hideProgress();
                        ToastUtil.showShort(mActivity, "支付成功");
                        //支付成功
                        Intent intent = new Intent();
                        intent.putExtra("info", "");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showShort(mActivity, "支付失败");
                        DialogUtil.hideProgress();
                    }
                    break;
                }
            }
        }

    };

    //微信支付
    public static void wechatPay(String appId, String partnerId, String prepayId, String packageValue,
                                 String nonceStr, String timeStamp, String sign) {
        // The server supplies every field. sendReq only hands the request to WeChat; the outcome
        // arrives later as a WechatPayEvent, not as a return value. LocalApplication.mIWXApi must
        // already be set up.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        LocalApplication.mIWXApi.sendReq(req);
    }


    /**
     * 微信接口返回结果 EventBus
     *
     * @param wechatPayEvent 微信支付结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayEvent(WechatPayEvent wechatPayEvent) {
        // ThreadMode.MAIN delivers this on the main thread, so it can touch the UI. The progress
        // dialog is hidden for every result code. Codes other than 0, -2 and -1 show nothing and
        // leave the screen open.
        LogUtil.e(TAG, "onWechatPayEvent---wechatPayEvent");
        int result = wechatPayEvent.getResult();
        DialogUtil.hideProgress();
        switch (result) {
            case 0://成功
                ToastUtil.showShort(mActivity, "支付成功");
                //支付成功
                Intent intent = new Intent();
                intent.putExtra("info", "");
                setResult(RESULT_OK, intent);
                // finish also leads to onDestroy, which unregisters this screen from EventBus.
                finish();
                break;
            case -2://用户取消
                ToastUtil.showShort(mActivity, getString(R.string.cancel_pay));
                break;
            case -1://失败
                ToastUtil.showShort(mActivity, getString(R.string.pay_fail));
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, WeChat results posted later are no longer delivered to this screen.
        EventBus.getDefault().unregister(mActivity);
    }

    /**
     * The extra keys here must match the ones initData reads. requestCode is returned to the
     * caller along with RESULT_OK on success, and id may be null.
     */
    public static void open(Activity mActivity, double price, int type, int requestCode, String id) {
        Intent intent = new Intent();
        intent.setClass(mActivity, ChoosePayActivity.class);
        intent.putExtra("pay_price", price);
        intent.putExtra("apply_type", type);
        intent.putExtra("apply_id", id);
        mActivity.startActivityForResult(intent, requestCode);
    }

}
