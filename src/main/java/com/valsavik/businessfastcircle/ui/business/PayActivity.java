/*
 * Lets the buyer pay one order by Alipay, WeChat or account balance, then hands off to
 * PaySuccessActivity. The order number, amounts and order type arrive as intent extras that open
 * writes and initData reads. The chosen method is held in mSelectPayMethod, which the list adapter
 * both draws and changes. Pressing confirm sends orderNo and type to a server endpoint: Alipay and
 * WeChat get back signed data that is passed to the matching SDK, while balance payment completes
 * on the server. Alipay results come back through mHandler and WeChat results through an EventBus
 * WechatPayEvent, and each success path posts order-update events or closes ConfirmOrderActivity
 * before finishing.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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
import com.valsavik.businessfastcircle.event.UpdateOrderDetailEvent;
import com.valsavik.businessfastcircle.event.UpdateOrderStatusEvent;
import com.valsavik.businessfastcircle.event.UpdateWalletEvent;
import com.valsavik.businessfastcircle.event.WechatPayEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;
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

public class PayActivity extends BaseActivity {

    private static final String TAG = "PayActivity";

    /**
     * Tags the Message that carries the Alipay result from the worker thread to mHandler;
     * handleMessage ignores any other what value.
     */
    private static final int ALIPAY_SDK_PAY_FLAG = 100;

    /**
     * Sent to the server as the type param. Only TYPE_ORDER_CHILD is ever tested, so 1, the 0
     * default from a missing extra, or any other value takes the branch that closes
     * ConfirmOrderActivity.
     */
    public static final int TYPE_ORDER_ALL = 1;                        //店铺综合订单
    public static final int TYPE_ORDER_CHILD = 2;                    //店铺拆单

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOrderNoTV;
    private TextView mOrderTotalMoneyTV;
    private TextView mNeedPayMoneyTV;
    private RecyclerView mPayMethodRV;
    private TextView mConfirmTV;
    private RecyclerCommonAdapter<PayMethodEnum> mPayMethodAdapter;

    private String mOrderNo;
    /**
     * The amounts are only displayed; the requests send orderNo and type (plus userId for balance)
     * and never these values.
     */
    private double mOrderTotalMoney;
    private double mNeedPayMoney;
    private int mOrderType;                            //订单种类，1整体订单，2拆单
    private List<PayMethodEnum> mPayMethodList = new ArrayList<>();
    /**
     * Starts as Alipay, the first list entry, and is always compared by getId() rather than by
     * reference.
     */
    private PayMethodEnum mSelectPayMethod;
    /**
     * Set only when Alipay reports status 9000; onResume reads it.
     */
    private boolean mPaySuccess = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in alipayPay;
                    // AlipayPayResultBean reads the result and status entries from it.
                    AlipayPayResultBean resultBean = new AlipayPayResultBean((Map<String,String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String result = resultBean.getResult();            //同步返回需要验证的信息
                    String resultStatus = resultBean.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The success page for Alipay is opened from this handler once the result
                        // arrives; the flag is also checked in onResume.
                        mPaySuccess = true;
                        DialogUtil.hideProgress();
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知
                        ToastUtil.showShort(mActivity, getString(R.string.pay_success));
                        LogUtil.e(TAG, result.toString());
                        // For a child order, listeners of order status and order detail are told
                        // to reload; for any other type ConfirmOrderActivity is closed instead.
                        if (mOrderType == TYPE_ORDER_CHILD) {
                            EventBus.getDefault().post(new UpdateOrderStatusEvent());
                            EventBus.getDefault().post(new UpdateOrderDetailEvent());
                        } else {
                            mActivityUtil.finishActivity(ConfirmOrderActivity.class);
                        }
                        startActivity(new Intent(mActivity, PaySuccessActivity.class));
                        finish();
                    } else {
                        //支付失败
                        ToastUtil.showShort(mActivity, getString(R.string.pay_fail));
                        // Any status other than "9000" lands here and keeps this page open, so the
                        // user can confirm again or pick another method.
                        DialogUtil.hideProgress();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.please_select_pay_method));
        mOrderNoTV = (TextView) byId(R.id.tv_activity_pay_order_no);
        mOrderTotalMoneyTV = (TextView) byId(R.id.tv_activity_pay_order_money);
        mNeedPayMoneyTV = (TextView) byId(R.id.tv_activity_pay_need_pay_money);
        mPayMethodRV = (RecyclerView) byId(R.id.rv_activity_pay_method);
        mConfirmTV = (TextView) byId(R.id.tv_activity_pay_confirm);
    }

    @Override
    public void initData() {
        // Registers for EventBus so onWechatPayEvent can receive WeChat results; onDestroy
        // unregisters. The method also fills the views found in initView, so initView must already
        // have run.
        EventBus.getDefault().register(mActivity);
        mOrderNo = getIntent().getStringExtra("order_no");
        // Missing extras fall back to 0 for both amounts and the type; the keys must match the
        // ones written by open.
        mOrderTotalMoney = getIntent().getDoubleExtra("order_total_money", 0);
        mNeedPayMoney = getIntent().getDoubleExtra("need_pay_money", 0);
        mOrderType = getIntent().getIntExtra("order_type", 0);
        mOrderNoTV.setText(mOrderNo);
        mOrderTotalMoneyTV.setText(getString(R.string.format_rmb, mOrderTotalMoney));
        mNeedPayMoneyTV.setText(getString(R.string.format_rmb, mNeedPayMoney));
        SpannableString pay = new SpannableString(getString(R.string.format_pay_money, mNeedPayMoney));
        // Gives the first four characters of the formatted confirm label an absolute 14sp size,
        // converted to pixels; the label needs at least four characters or setSpan throws.
        pay.setSpan(new AbsoluteSizeSpan((int) DisplayUtil.spToPx(mActivity, 14)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mConfirmTV.setText(pay);
        // The order of these adds sets the row order, and index 0 (Alipay) becomes the default
        // selection.
        mPayMethodList.add(PayMethodEnum.Alipay);
        mPayMethodList.add(PayMethodEnum.Wechat);
        mPayMethodList.add(PayMethodEnum.Balance);
        mSelectPayMethod = mPayMethodList.get(0);
        showPayMethodRecycleView();
    }

    @Override
    public void initEvent() {
        // Both listeners lead to onClick, which switches on the view id.
        mBackLL.setOnClickListener(PayActivity.this);
        mConfirmTV.setOnClickListener(PayActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_top_bar_back: {
                finish();
                break;
            }
            case R.id.tv_activity_pay_confirm: {
                // Dispatches on the selected method's id; a method that matches none of the three
                // does nothing.
                if (mSelectPayMethod.getId().equals(PayMethodEnum.Alipay.getId())) {
                    getAlipaySignData();
                } else if (mSelectPayMethod.getId().equals(PayMethodEnum.Wechat.getId())) {
                    // Installation is checked before any server request, so no signed WeChat order
                    // is requested when the app is missing.
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                    } else {
                        getWechatPaySignData();
                    }
                } else if (mSelectPayMethod.getId().equals(PayMethodEnum.Balance.getId())) {
                    accountBalancePay();
                }
                break;
            }
        }
    }

    /**
     * 显示支付方式列表
     */
    private void showPayMethodRecycleView() {
        // Builds the adapter and attaches it to the list once; any later call only rebinds the
        // rows.
        if (mPayMethodAdapter == null) {
            mPayMethodAdapter = new RecyclerCommonAdapter<PayMethodEnum>(mActivity, R.layout.item_pay_method, mPayMethodList) {
                @Override
                protected void convert(ViewHolder holder, final PayMethodEnum payMethodEnum, int position) {
                    holder.setImageResource(R.id.tv_item_pay_method_icon, payMethodEnum.getIcon());
                    holder.setText(R.id.tv_item_pay_method_title, payMethodEnum.getTitle());
                    // Each row compares itself against mSelectPayMethod, so after a selection
                    // change the full rebind moves the orange marker to the new row and turns the
                    // rest gray.
                    if (mSelectPayMethod.getId().equals(payMethodEnum.getId())) {
                        holder.setImageResource(R.id.iv_item_pay_method_select, R.drawable.circle_orange_42);
                    } else {
                        holder.setImageResource(R.id.iv_item_pay_method_select, R.drawable.circle_gray_42);
                    }
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the row that is already selected does nothing; otherwise the
                            // selection changes and every row is redrawn.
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
     * 阿里支付提交接口获取签名的订单信息
     */
    private void getAlipaySignData() {
        // The type param is the order type as text (2 becomes "2"), and the whole map is passed
        // through RequestManager.encryptParams before sending.
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", mOrderNo);
        params.put("type", mOrderType + "");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getOrderPayAlipaySignData(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                // The progress dialog is hidden first, so it disappears on every reply whether
                // parsing succeeds or not.
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject object = new JSONObject(result);
                    // info is read before code, so a reply without info throws even when code is
                    // 0; every JSONException ends in the data_exception toast.
                    String info = object.getString("info");
                    int code = object.getInt("code");
                    // Only code 0 counts as success: data.result is the signed order string,
                    // handed unchanged to alipayPay. Other codes show the server's info text.
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        String aliPay = data.getString("result");
                        alipayPay(aliPay);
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
            public void onError(Throwable throwable) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, throwable.getMessage());
                // The error toast separates a missing network connection from a server-side
                // failure.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 微信支付提交接口获取签名的订单信息
     */
    private void getWechatPaySignData() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", mOrderNo);
        params.put("type", mOrderType + "");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getOrderPayWechatSignData(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject object = new JSONObject(result);
                    String info = object.getString("info");
                    int code = object.getInt("code");
                    // On code 0 the seven signed fields in data go to wechatPay in this order,
                    // with mch_id becoming the request's partnerId.
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        String appId = data.getString("appid");                //微信分配的公众账号ID
                        String mchId = data.getString("mch_id");            //微信支付分配的商户号
                        String prepayId = data.getString("prepay_id");        //预支付交易会话ID
                        String packageValue = data.getString("package");  //扩展字段
                        String nonceStr = data.getString("nonce_str");      //随机字符串
                        String timeStamp = data.getString("timeStamp");  //时间戳
                        String sign = data.getString("sign");          //签名
                        wechatPay(appId, mchId, prepayId, packageValue, nonceStr, timeStamp, sign);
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
            public void onError(Throwable throwable) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, throwable.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 账户余额支付
     */
    private void accountBalancePay() {
        Map<String, String> params = new HashMap<>();
        // Balance payment also sends the current user's id, so AccountManager.sUserBean must be
        // set before confirm is pressed.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("orderNo", mOrderNo);
        params.put("type", mOrderType + "");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .orderAccountBalancePay(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject object = new JSONObject(result);
                    String info = object.getString("info");
                    int code = object.getInt("code");
                    if (code == 0) {
                        // The value is not used, but getString throws JSONException when data is
                        // absent, so success also requires that key. The steps that follow match
                        // the other success paths.
                        object.getString("data");
                        startActivity(new Intent(mActivity, PaySuccessActivity.class));
                        if (mOrderType == TYPE_ORDER_CHILD) {
                            EventBus.getDefault().post(new UpdateOrderStatusEvent());
                            EventBus.getDefault().post(new UpdateOrderDetailEvent());
                        } else {
                            mActivityUtil.finishActivity(ConfirmOrderActivity.class);
                        }
                        PayActivity.this.finish();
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
            public void onError(Throwable throwable) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, throwable.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 调用支付宝支付，结果通过mHandler返回
     */
    private void alipayPay(final String signOrderData) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result Map
        // is posted to mHandler to be handled on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) mContext);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(signOrderData, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread PayThread = new Thread(payRunnable);
        PayThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Alipay path also reaches PaySuccessActivity here when the flag is already set.
        if (mPaySuccess) {
            startActivity(new Intent(mActivity, PaySuccessActivity.class));
            finish();
        }
    }

    /**
     * 微信支付
     */
    public static void wechatPay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        // Static and holds no state: it fills a WeChat PayReq from the server fields and sends it
        // through the shared LocalApplication.mIWXApi. The outcome arrives later as a
        // WechatPayEvent, not as a return value.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        LocalApplication.mIWXApi.sendReq(request);
    }

    /**
     * 微信支付回调结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayEvent(WechatPayEvent wechatPayEvent) {
        LogUtil.e(TAG, "onWechatPayEvent---wechatPayEvent");
        int result = wechatPayEvent.getResult();
        DialogUtil.hideProgress();
        // Delivered on the main thread by ThreadMode.MAIN. Only 0 leads on to the success screen;
        // -1 and -2 only show a toast and keep the page open, and any other code is ignored.
        switch (result) {
            case 0:
                //支付成功
                ToastUtil.showShort(mActivity, getString(R.string.pay_success));
                // WeChat success also posts UpdateWalletEvent, which the Alipay and balance
                // success paths do not.
                EventBus.getDefault().post(new UpdateWalletEvent());
                startActivity(new Intent(mActivity, PaySuccessActivity.class));
                if (mOrderType == TYPE_ORDER_CHILD) {
                    EventBus.getDefault().post(new UpdateOrderStatusEvent());
                    EventBus.getDefault().post(new UpdateOrderDetailEvent());
                } else {
                    mActivityUtil.finishActivity(ConfirmOrderActivity.class);
                }
                finish();
                break;
            case -1:
                //支付失败
                ToastUtil.showShort(mActivity, getString(R.string.pay_fail));
                break;
            case -2:
                //支付取消
                ToastUtil.showShort(mActivity, getString(R.string.cancel_pay));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so this activity no longer receives
        // WechatPayEvent once it is destroyed.
        EventBus.getDefault().unregister(mActivity);
    }

    /**
     * 打开支付界面
     */
    public static void open(Activity activity, String orderNo, double orderTotalMoney, double needPayMoney, int orderType) {
        // Each key must match the one read in initData. For example, open(activity, no, 100.0,
        // 80.0, TYPE_ORDER_CHILD) shows 100.0 as the total and 80.0 as the amount due, and a
        // successful payment then takes the child-order branch.
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("order_total_money", orderTotalMoney);
        intent.putExtra("need_pay_money", needPayMoney);
        intent.putExtra("order_type", orderType);
        activity.startActivity(intent);
    }
}
