/*
 * Lets the user enter a top-up amount, pick Alipay or WeChat and pay through the chosen SDK.
 * initData registers with EventBus, fills the two pay methods and selects the first. The text
 * watcher limits the amount to two decimals and recolours the confirm button. Confirm validates
 * the input, then charge posts the order to the recharge endpoint; on code 0 either alipayPay runs
 * the blocking PayTask on a worker thread and hands its result to mHandler, or wechatPay sends a
 * PayReq whose outcome returns later as a WechatPayEvent. Either success posts wallet and
 * user-info update events and closes the screen.
 */
package com.valsavik.businessfastcircle.ui.mine.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.AlipayPayResultBean;
import com.valsavik.businessfastcircle.bean.PayMethodEnum;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.event.UpdateWalletEvent;
import com.valsavik.businessfastcircle.event.WechatPayEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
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

public class ChargeActivity extends BaseActivity {

    private static final String TAG = "ChargeActivity";

    /**
     * Marks messages from the Alipay worker thread; mHandler ignores any message whose what
     * differs from this value.
     */
    private static final int ALIPAY_SDK_PAY_FLAG = 100; //支付宝支付

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private EditText mChargePriceET;
    private RecyclerView mPayMethodRV;
    private TextView mConfirmTV;

    /**
     * Updated in afterTextChanged only when the field is non-empty; onClick reads the EditText
     * directly rather than this field.
     */
    private String mChargePriceStr; //充值的金额
    private List<PayMethodEnum> mPayMethodList = new ArrayList<>(); //支付方式列表
    private RecyclerCommonAdapter<PayMethodEnum> mPayMethodAdapter; //支付方式
    /**
     * Set to the first list entry in initData and replaced on item taps; convert and the charge
     * response dereference it, so it must be non-null before the adapter binds.
     */
    private PayMethodEnum mSelectPayMethod; //选中的支付方式


    @Override
    protected int getContentViewId() {
        return R.layout.activity_charge;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.charge));

        mChargePriceET = (EditText) byId(R.id.et_activity_charge_price);
        mPayMethodRV = (RecyclerView) byId(R.id.rv_activity_charge_method);
        mConfirmTV = (TextView) byId(R.id.tv_activity_charge_confirm);
    }

    @Override
    public void initData() {
        //注册eventBus
        EventBus.getDefault().register(mActivity);

        //添加支付方式(支付宝和微信)
        mPayMethodList.add(PayMethodEnum.Alipay);
        mPayMethodList.add(PayMethodEnum.Wechat);

        //设置默认选择支付方式(支付宝支付)
        mSelectPayMethod = mPayMethodList.get(0);

        //显示支付方式
        showPayMethodRecycleView();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);

        mChargePriceET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //处理String类型s获取到的字符串，根据对应的判断条件来进行输出限制
                //根据小数点，限定输出两位
                if (s.toString().contains(".")) {
                    // Digits after the point are length minus one minus the point's index; for
                    // "12.345" that is 6-1-2=3, so the text is cut to substring(0, 5) = "12.34"
                    // and the caret moved to the end. setText re-enters this watcher, and the
                    // second pass sees two digits and stops.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        mChargePriceET.setText(s);
                        mChargePriceET.setSelection(s.length());
                    }
                }
                //以"."开始，在前面加"0."
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mChargePriceET.setText(s);
                    mChargePriceET.setSelection(2);
                }
                //以0开始的数字，后面跟"."不删掉零
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mChargePriceET.setText(s.subSequence(0, 1));
                        mChargePriceET.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the colour changes: Blue2 when there is text and a method is selected,
                // Blue8 otherwise; clicks still reach onClick, which does its own validation.
                if (!mChargePriceET.getText().toString().equals("")) {
                    mChargePriceStr = mChargePriceET.getText().toString();
                    if (!TextUtils.isEmpty(mChargePriceStr) && mSelectPayMethod != null) {
                        mConfirmTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {
                        mConfirmTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {
                    mConfirmTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_charge_confirm:
                // Checks run in order: method chosen, amount present, amount above zero. "0." from
                // the watcher parses to 0.0 and is rejected by the third check.
                String priceStr = mChargePriceET.getText().toString().trim();
                if (mSelectPayMethod == null) {
                    ToastUtil.showShort(mActivity, getString(R.string.please_choose_pay_way));
                } else if (TextUtils.isEmpty(priceStr)) {
                    ToastUtil.showShort(mActivity, getString(R.string.please_input_charge_money));
                } else if (Double.parseDouble(priceStr) <= 0) {
                    ToastUtil.showShort(mActivity, getString(R.string.please_recharge_money_can_not_zero));
                } else {
                    // The dialog stays up until a charge callback hides it.
                    CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                    charge(priceStr);
                }
                break;
        }
    }

    /**
     * 显示支付方式
     */
    private void showPayMethodRecycleView() {
        // The adapter is built and attached once; later calls only rebind the rows.
        if (mPayMethodAdapter == null) {
            mPayMethodAdapter = new RecyclerCommonAdapter<PayMethodEnum>(mActivity, R.layout.item_pay_method, mPayMethodList) {
                @Override
                protected void convert(ViewHolder holder, final PayMethodEnum payMethodEnum, int position) {
                    //设置支付方式的图标
                    holder.setImageResource(R.id.tv_item_pay_method_icon, payMethodEnum.getIcon());
                    //设置支付方式的标题
                    holder.setText(R.id.tv_item_pay_method_title, payMethodEnum.getTitle());

                    //判断当前选中
                    if (mSelectPayMethod.getId().equals(payMethodEnum.getId())) {
                        holder.setImageResource(R.id.iv_item_pay_method_select, R.drawable.circle_blue);
                    } else {
                        holder.setImageResource(R.id.iv_item_pay_method_select, R.drawable.circle_gray_42);
                    }

                    //设置item的点击监听
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //选择当前支付方式
                            if (!mSelectPayMethod.getId().equals(payMethodEnum.getId())) {
                                mSelectPayMethod = payMethodEnum;
                                notifyDataSetChanged();
                            }

                        }
                    });
                }
            };

            //设置列表的布局方式为线性布局
            mPayMethodRV.setLayoutManager(new LinearLayoutManager(mActivity));
            //设置适配器
            mPayMethodRV.setAdapter(mPayMethodAdapter);
        } else {
            mPayMethodAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求充值接口
     *
     * @param priceStr 充值金额
     */
    private void charge(String priceStr) {
        Map<String, String> params = new HashMap<>();
        // The amount is sent as the trimmed string the user typed, payType is the method id, and
        // type is fixed to "1"; the map is passed through RequestManager.encryptParams before
        // sending.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("amount", priceStr);
        params.put("payType", mSelectPayMethod.getId());
        params.put("type", "1");

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .recharge(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {

                    @Override
                    public void onSuccess(String jsonStr) {
                        // Hidden here and shown again only if an SDK payment is about to start, so
                        // it covers the SDK step too.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, jsonStr);

                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // info is read before code is checked, so a response without an info
                            // field lands in the JSONException branch even when code is 0.
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");

                            // Code 0 means the order was created; any other code shows the
                            // server's info text and no payment starts.
                            if (code == 0) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                //支付宝支付
                                if (mSelectPayMethod.getId().equals("0")) {
                                    CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));

                                    //签名的支付参数
                                    String signOrderData = dataObject.getString("result");
                                    //无跳转支付宝
                                    alipayPay(signOrderData);

                                } else if (mSelectPayMethod.getId().equals("1")) {  //微信支付
                                    CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                                    //调起微信支付
                                    String appid = dataObject.getString("appid");
                                    String mch_id = dataObject.getString("mch_id");
                                    String prepay_id = dataObject.getString("prepay_id");
                                    String _package = dataObject.getString("package");
                                    String nonce_str = dataObject.getString("nonce_str");
                                    String timeStamp = dataObject.getString("timeStamp");
                                    String sign = dataObject.getString("sign");
                                    wechatPay(appid, mch_id, prepay_id, _package, nonce_str, timeStamp, sign);

                                } else if (mSelectPayMethod.getId().equals("2")) {  //银行卡支付

                                }

                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            // A missing or mistyped field in the response ends here with a generic
                            // data error toast and no payment.
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog is hidden before the message, so a failed request
                        // never leaves it showing.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());

                        // Distinguishes an offline device from a reachable server that failed, to
                        // pick the toast text.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 无跳转支付宝
     */
    private void alipayPay(final String signOrderData) {
        //异步处理----不能在主线程支付
        //必须异步调用
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on this separate
                // thread rather than on the main thread.
                PayTask alipay = new PayTask((Activity) mContext);
                Map<String, String> result = alipay.payV2(signOrderData, true);
                Log.i("msp", result.toString());
                //通知Handler消息
                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                //回传Map集合信息
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        //与Runnable交给线程启动
        Thread payThread = new Thread(payRunnable);
        //开启线程
        payThread.start();
    }


    /**
     * 微信支付
     *
     * @param appId        应用ID
     * @param partnerId    商户号
     * @param prepayId     预支付交易会话ID
     * @param packageValue 扩展字段
     * @param nonceStr     随机字符串
     * @param timeStamp    时间戳
     * @param sign         签名
     */
    public static void wechatPay(String appId,
                                 String partnerId,
                                 String prepayId,
                                 String packageValue,
                                 String nonceStr,
                                 String timeStamp,
                                 String sign) {

        //向微信平台发第三方APP请求
        PayReq request = new PayReq();
        //应用ID
        request.appId = appId;
        //商户号
        request.partnerId = partnerId;
        //预支付交易会话ID
        request.prepayId = prepayId;
        //扩展字段
        request.packageValue = packageValue;
        //随机字符串
        request.nonceStr = nonceStr;
        //时间戳
        request.timeStamp = timeStamp;
        //签名
        request.sign = sign;

        //向微信平台发第三方APP请求
        LocalApplication.mIWXApi.sendReq(request);
    }

    /**
     * Created with no looper argument during activity construction, so it is bound to the main
     * thread's looper and its handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //当what为我们对应的支付宝标识则触发,对其内部逻辑进行处理
            if (msg.what == ALIPAY_SDK_PAY_FLAG) {

                //得到Map集合的数据
                AlipayPayResultBean payResult = new AlipayPayResultBean((Map<String, String>) msg.obj);
                //获取支付结果信息
                String resultInfo = payResult.getResult();
                //获取支付宝支付结果码
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                LogUtil.e(TAG, resultInfo.toString());
                // Only "9000" counts as success; any other status shows a failure toast and keeps
                // the screen open so the user can try again.
                if (TextUtils.equals(resultStatus, "9000")) {
                    CustomDialogUtil.hideProgress();
                    ToastUtil.showShort(mActivity, "支付成功");
                    //发送通知，重新获取钱包信息和用户信息
                    EventBus.getDefault().post(new UpdateWalletEvent());
                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                    finish();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    ToastUtil.showShort(mActivity, "支付失败");
                    CustomDialogUtil.hideProgress();
                }
            }
        }
    };

    /**
     * 微信支付结果
     *
     * @param wechatPayEvent 微信支付结果事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayEvent(WechatPayEvent wechatPayEvent) {
        // Runs on the main thread because of ThreadMode.MAIN, so toasts and finish can be called
        // directly.
        LogUtil.e(TAG, "onWechatPayEvent---wechatPayEvent");
        //支付结果（0：成功 ，-1：错误 ，-2：用户取消）
        int wechatPayResult = wechatPayEvent.getResult();

        // Hidden for every result, including codes other than 0, -1 and -2, which get no toast.
        CustomDialogUtil.hideProgress();

        switch (wechatPayResult) {
            case 0:
                ToastUtil.showShort(mActivity, "支付成功");
                //发送通知，重新获取钱包信息和用户信息
                EventBus.getDefault().post(new UpdateWalletEvent());
                EventBus.getDefault().post(new UpdateUserInfoEvent());
                // Only a successful payment closes the screen; failure and cancel leave it open
                // with the amount still entered.
                finish();
                break;
            case -1:
                ToastUtil.showShort(mActivity, "支付失败");
                break;
            case -2:
                ToastUtil.showShort(mActivity, "取消了支付");
                break;
        }

    }

}
