/*
 * Screen for filing a new refund on an order, or editing an existing refund application, chosen by
 * the mode passed in the intent. initData reads the id and the mode, then starts two asynchronous
 * requests that fill the refund type and refund reason lists and preselect the first entry of
 * each. Tapping either field opens a full-screen popup list that replaces the matching selection.
 * Submit checks that a type, a reason and a non-blank explanation are set, shows a progress
 * dialog, and calls applyRefund or updateRefund depending on mType. On a success code, either call
 * posts three EventBus refresh events and closes the screen; open() builds the intent with the
 * extras that initData reads.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.TypeBean;
import com.valsavik.businessfastcircle.event.UpdateOrderDetailEvent;
import com.valsavik.businessfastcircle.event.UpdateOrderStatusEvent;
import com.valsavik.businessfastcircle.event.UpdateRefundEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款
 */

public class RefundApplyActivity extends BaseActivity {

    /**
     * Compared with mType when submitting: only this value sends a new application, and every
     * other value, including UPDATE_REFUND and the default 0 when the extra is absent, takes the
     * edit path.
     */
    public static final int APPLY_REFUND = 1;
    /**
     * Not compared anywhere in this class; it works as an edit request only because it differs
     * from APPLY_REFUND.
     */
    public static final int UPDATE_REFUND = 2;
    private static final String TAG = "RefundApplyActivity";
    private LinearLayout mBackLL;

    private TextView mTitleTV;

    private TextView mRefundTypeTV;
    // 退款类型popupWindow
    private PopupWindow mRefundTypePopupWindow;
    /**
     * Filled by getRefundType and also used directly as the popup adapter's data, so the popup
     * shows whatever has loaded so far; entries are appended, never cleared.
     */
    private List<TypeBean> mRefundTypeList = new ArrayList<>();
    private TextView mRefundReasonTV;
    // 退款原因popupWindow
    private PopupWindow mRefundReasonPopupWindow;
    /**
     * Filled by getRefundReason in the same way and used as the backing list of the reason popup.
     */
    private List<TypeBean> mRefundReasonList = new ArrayList<>();
    private EditText mReasonET;
    private TextView mSubmitTV;

    /**
     * Sent as orderNo by applyRefund and as refundNo by updateRefund, so the caller must pass the
     * id that matches the mode.
     */
    private String mOrderId; // 订单号（修改退款申请时为退款单号）
    /**
     * Stays null until the type list loads with at least one entry or the user picks one; submit
     * refuses to proceed while it is null.
     */
    private TypeBean mSelectTypeBean;
    private TypeBean mSelectReasonBean;
    /**
     * Read once in initData with a default of 0, which selects the edit path because only
     * APPLY_REFUND (1) selects applying.
     */
    private int mType; // 1：申请退款，其他：修改退款申请

    @Override
    protected int getContentViewId() {
        return R.layout.activity_refund_apply;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.refund_apply));
        mRefundTypeTV = (TextView) byId(R.id.tv_activity_refund_apply_type);
        mRefundReasonTV = (TextView) byId(R.id.tv_activity_refund_apply_reason);
        mReasonET = (EditText) byId(R.id.et_activity_refund_apply_explain);
        mSubmitTV = (TextView) byId(R.id.tv_activity_refund_apply_submit);
    }

    @Override
    public void initData() {
        // These keys must match the extras written in open(); a missing order_id leaves mOrderId
        // null, and that null is put into the request map.
        mOrderId = getIntent().getStringExtra("order_id");
        mType = getIntent().getIntExtra("refund_type", 0);

        // Both requests are started without waiting for each other, so either may finish first;
        // each callback touches only its own list, selection and label.
        getRefundType();
        getRefundReason();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mRefundTypeTV.setOnClickListener(this);
        mRefundReasonTV.setOnClickListener(this);
        mSubmitTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_refund_apply_type:
                showRefundTypePopupWindow();
                break;
            case R.id.tv_activity_refund_apply_reason:
                showRefundReasonPopupWindow();
                break;
            case R.id.tv_activity_refund_apply_submit:
                // Trimmed so that an explanation made only of spaces counts as empty and is
                // rejected below.
                String refundDetail = mReasonET.getText().toString().trim();
                // Checks run in order (type, reason, explanation); the first one that fails shows
                // its toast and returns, so no request is sent and no progress dialog is shown.
                if (mSelectTypeBean == null) {
                    ToastUtil.showShort(mActivity, R.string.choose_refund_type);
                    return;
                }
                if (mSelectReasonBean == null) {
                    ToastUtil.showShort(mActivity, R.string.choose_refund_reason);
                    return;
                }
                if (TextUtils.isEmpty(refundDetail)) {
                    ToastUtil.showShort(mActivity, R.string.please_input_refund_reason);
                    return;
                } else {
                    // The progress dialog shown here is hidden in the onSuccess or onError
                    // callback of whichever request follows.
                    DialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                    if (mType == APPLY_REFUND) { // 申请退款
                        applyRefund(refundDetail);
                    } else { // 修改退款申请
                        updateRefund(refundDetail);
                    }
                }
                break;
        }
    }

    /**
     * 获取退款类型
     */
    private void getRefundType() {
        RetrofitRequestInterface retrofitRequestInterface = RequestManager
                .mRetrofitManager.createRequest(RetrofitRequestInterface.class);
        HashMap<String, String> params = new HashMap<>();
        LogUtil.e(TAG, params.toString());
        // The parameter map is empty but still goes through encryptParams, so the request has the
        // same encoded form as the other calls.
        retrofitRequestInterface.getRefundType(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String str) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, str);
                try {
                    JSONObject result = new JSONObject(str);
                    String info = result.getString("info");
                    int code = result.getInt("code");
                    // Code 0 means success; any other code shows the server's info text, and the
                    // list stays empty.
                    switch (code) {
                        case 0: // 获取退款类型成功

                            JSONObject dataObject = result.getJSONObject("data");
                            JSONArray jsonArray = dataObject.getJSONArray("refundTypeList");
                            // Each entry's value becomes the bean id and its name becomes the
                            // label, e.g. {"value":"2","name":"Only refund"} gives id "2" and name
                            // "Only refund".
                            for (int i = 0; i < jsonArray.length();i++) {
                                JSONObject typeObject = jsonArray.getJSONObject(i);
                                TypeBean typeBean = new TypeBean();
                                typeBean.setId(typeObject.getString("value"));
                                typeBean.setName(typeObject.getString("name"));
                                mRefundTypeList.add(typeBean);
                            }
                            // The first entry is preselected so the user can submit without
                            // opening the popup; an empty list leaves mSelectTypeBean null, which
                            // blocks submission.
                            if (mRefundTypeList.size()>0) {
                                mSelectTypeBean = mRefundTypeList.get(0);
                                mRefundTypeTV.setText(mSelectTypeBean.getName());
                            }
                            break;
                        default:
                            ToastUtil.showShort(mActivity, info);
                            break;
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
                // The connectivity check splits the error toast into a no-network message and a
                // generic server error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 获取退款原因
     */
    private void getRefundReason() {
        RetrofitRequestInterface retrofitRequestInterface = RequestManager
                .mRetrofitManager.createRequest(RetrofitRequestInterface.class);
        HashMap<String, String> params = new HashMap<>();
        LogUtil.e(TAG, params.toString());
        retrofitRequestInterface.getRefundReason(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String str) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, str);
                try {
                    JSONObject result = new JSONObject(str);
                    String info = result.getString("info");
                    int code = result.getInt("code");
                    switch (code) {
                        case 0: // 获取退款原因成功

                            JSONObject dataObject = result.getJSONObject("data");
                            // Same parsing as the type list, but read from refundReasonList;
                            // reasons are later sent by name, not by id.
                            JSONArray jsonArray = dataObject.getJSONArray("refundReasonList");
                            for (int i = 0; i < jsonArray.length();i++) {
                                JSONObject typeObject = jsonArray.getJSONObject(i);
                                TypeBean typeBean = new TypeBean();
                                typeBean.setId(typeObject.getString("value"));
                                typeBean.setName(typeObject.getString("name"));
                                mRefundReasonList.add(typeBean);
                            }
                            // Preselects the first reason for the same reason as the type; an
                            // empty list keeps submission blocked.
                            if (mRefundReasonList.size()>0) {
                                mSelectReasonBean = mRefundReasonList.get(0);
                                mRefundReasonTV.setText(mSelectReasonBean.getName());
                            }
                            break;
                        default:
                            ToastUtil.showShort(mActivity, info);
                            break;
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
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 申请退款
     * @param refundDetail 退款说明
     */
    private void applyRefund(String refundDetail) {
        RetrofitRequestInterface retrofitRequestInterface = RequestManager
                .mRetrofitManager.createRequest(RetrofitRequestInterface.class);
        Map<String, String> params = new HashMap<>();
        // Reads the logged-in user's id through AccountManager.sUserBean, so this path requires
        // that bean to be set.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("orderNo", mOrderId);
        // The type is sent by its id, while the reason below is sent by its display name.
        params.put("refundType", mSelectTypeBean.getId());
        params.put("refundReason", mSelectReasonBean.getName());
        params.put("refundDetail", refundDetail);
        LogUtil.e(TAG, params.toString());
        retrofitRequestInterface.applyRefund(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String str) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, str);
                try {
                    JSONObject result = new JSONObject(str);
                    String info = result.getString("info");
                    int code = result.getInt("code");
                    switch (code) {
                        case 0: // 申请退款成功

                            // The value is discarded, but a response without a data object throws
                            // here, so the catch shows the data exception toast, no events are
                            // posted and the screen stays open.
                            result.getJSONObject("data");
                            // 刷新订单列表状态
                            EventBus.getDefault().post(new UpdateOrderStatusEvent());
                            // 刷新订单详情
                            EventBus.getDefault().post(new UpdateOrderDetailEvent());
                            // 刷新退款列表
                            EventBus.getDefault().post(new UpdateRefundEvent());
                            // Called after the events are posted, so subscribers are notified
                            // before this screen closes.
                            finish();
                            break;
                        default:
                            // A non-zero code keeps the screen open with the user's input, so the
                            // user can change it and submit again.
                            ToastUtil.showShort(mActivity, info);
                            break;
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
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });

    }

    /**
     * 修改退款
     * @param refundDetail 退款说明
     */
    private void updateRefund(String refundDetail) {
        // Unlike applyRefund, the edit request carries no userId and sends the id under refundNo.
        Map<String, String> params = new HashMap<>();
        params.put("refundNo", mOrderId);
        params.put("refundType", mSelectTypeBean.getId());
        params.put("refundReason", mSelectReasonBean.getName());
        params.put("refundDetail", refundDetail);
        LogUtil.e(TAG, params.toString());
        RetrofitRequestInterface retrofitRequestInterface = RequestManager
                .mRetrofitManager.createRequest(RetrofitRequestInterface.class);
        retrofitRequestInterface.editRefund(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String str) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, str);
                try {
                    JSONObject result = new JSONObject(str);
                    String info = result.getString("info");
                    int code = result.getInt("code");
                    switch (code) {
                        case 0: // 修改退款申请成功

                            // As in applyRefund, a missing data object sends control to the catch,
                            // which skips the refresh events and finish().
                            result.getJSONObject("data");
                            // 刷新订单列表状态
                            EventBus.getDefault().post(new UpdateOrderStatusEvent());
                            // 刷新订单详情
                            EventBus.getDefault().post(new UpdateOrderDetailEvent());
                            // 刷新退款列表
                            EventBus.getDefault().post(new UpdateRefundEvent());
                            // On success the screen closes only after the three refresh events
                            // have been posted.
                            finish();

                            break;
                        default:
                            ToastUtil.showShort(mActivity, info);
                            break;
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
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 退款类型popupWindow
     */
    private void showRefundTypePopupWindow() {
        // Acts as a toggle: a visible popup is dismissed; otherwise a new popup, adapter and view
        // are built each time it opens.
        if (mRefundTypePopupWindow != null && mRefundTypePopupWindow.isShowing()) {
            mRefundTypePopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_option, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_popwindow_option);
            // The adapter reads mRefundTypeList, so it shows the entries loaded so far; tapping a
            // row stores that bean as the selection, updates the label and closes the popup.
            RecyclerCommonAdapter<TypeBean> adapter = new RecyclerCommonAdapter<TypeBean>(mActivity, R.layout.item_option, mRefundTypeList) {

                @Override
                protected void convert(ViewHolder holder, final TypeBean typeBean, int position) {
                    holder.setText(R.id.tv_item_option, typeBean.getName());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSelectTypeBean = typeBean;
                            mRefundTypeTV.setText(mSelectTypeBean.getName());
                            // The popup field is assigned below before the window is shown, so it
                            // is set by the time a row can be tapped.
                            mRefundTypePopupWindow.dismiss();
                        }
                    });
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            recyclerView.setAdapter(adapter);
            // Both dimensions are MATCH_PARENT, so the root view fills the window and receives
            // touches around the list.
            mRefundTypePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Touches that no child consumes, such as on the area around the list, reach this
            // listener and close the popup; returning false leaves the event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRefundTypePopupWindow.dismiss();
                    return false;
                }
            });
            // No gravity at offset (0, 0); with MATCH_PARENT on both sides the window covers the
            // activity.
            mRefundTypePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 退款原因popupWindow
     */
    private void showRefundReasonPopupWindow() {
        // Same toggle as the type popup: dismiss if visible, otherwise rebuild from
        // mRefundReasonList.
        if (mRefundReasonPopupWindow != null && mRefundReasonPopupWindow.isShowing()) {
            mRefundReasonPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_option, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_popwindow_option);
            RecyclerCommonAdapter<TypeBean> adapter = new RecyclerCommonAdapter<TypeBean>(mActivity, R.layout.item_option, mRefundReasonList) {

                @Override
                protected void convert(ViewHolder holder, final TypeBean typeBean, int position) {
                    holder.setText(R.id.tv_item_option, typeBean.getName());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Replaces any preselected reason; the name stored here is the value
                            // sent as refundReason on submit.
                            mSelectReasonBean = typeBean;
                            mRefundReasonTV.setText(mSelectReasonBean.getName());
                            mRefundReasonPopupWindow.dismiss();
                        }
                    });
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            recyclerView.setAdapter(adapter);
            mRefundReasonPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // A touch on the backdrop that no row handles closes the popup without changing the
            // current reason.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRefundReasonPopupWindow.dismiss();
                    return false;
                }
            });
            // Placed at the top-left with no gravity and, being MATCH_PARENT in both dimensions,
            // covers the activity like the type popup.
            mRefundReasonPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }


    /**
     * Entry point for this screen: orderNo is the order number when refundType is APPLY_REFUND and
     * the refund number for any other value.
     */
    public static void open(Activity activity, String orderNo, int refundType) {
        Intent intent = new Intent();
        intent.setClass(activity, RefundApplyActivity.class);
        // Extra keys order_id and refund_type are the ones initData reads back.
        intent.putExtra("order_id", orderNo);
        intent.putExtra("refund_type", refundType);
        activity.startActivity(intent);
    }

}
