/*
 * Shows the signed-in user's wallet: the balance, the points, and a list of balance records that
 * can switch between income and expenditure. initData builds the two type entries and loads income
 * first. The type header opens a full-width popup whose rows call getInCome or getOutCome. Each
 * accepted answer overwrites the header totals, refills mRecordList in place and sets
 * mSelectTypeBean, which the record adapter reads to pick each row's sign. mRequestTypeId is set
 * when a request starts and checked when it returns, so only the answer for the latest type is
 * shown. An UpdateWalletEvent reloads the current type.
 */
package com.valsavik.businessfastcircle.ui.mine.wallet;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.EarningBean;
import com.valsavik.businessfastcircle.bean.TypeBean;
import com.valsavik.businessfastcircle.event.UpdateWalletEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.SuperStatusUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    private static final String TAG = "MyWalletActivity";
    private LinearLayout mBackLL, mTypeLL, mChargeLL, mWithdrawLL, mIntegralLL;
    private RecyclerView mRecordRV, mShowTypeRV;
    private ImageView mTypeIV;
    private TextView mTypeTV, mBalanceTV, mLimitIntegralTV, mAllRecordTV;
    /**
     * Empty-state view: it is shown when the last accepted answer held no records and hidden
     * otherwise.
     */
    private View mNoResultLayout;

    /**
     * The type of the records shown; it decides the check mark and the sign shown on each record.
     */
    private TypeBean mSelectTypeBean;
    /**
     * The type id of the latest request; an answer of the other type comes late and is dropped.
     */
    private String mRequestTypeId;
    /**
     * Backing list for mRecordAdapter. It is only cleared and refilled, never reassigned, so it
     * stays the same object that was handed to the adapter when the adapter was built.
     */
    private List<EarningBean> mRecordList = new ArrayList<>();
    /**
     * The two type entries built in initData: index 0 has id "0" (income) and index 1 has id "1"
     * (expenditure). The response handlers pick mSelectTypeBean from this list by index.
     */
    private ArrayList<TypeBean> mShowTypeList = new ArrayList<>();
    /**
     * Rebuilt each time showTypeChoose opens it; it is non-null and showing only while the type
     * list is open.
     */
    private PopupWindow mShowTypePopwindow;
    /**
     * Read once in initData. It sizes the popup from the bottom of the type header down to the
     * bottom of the screen.
     */
    private int mScreenHeight;
    private RecyclerCommonAdapter<TypeBean> mShowTypeAdapter;
    /**
     * Created by the first showRecycleView call, so it stays null until an answer with records is
     * accepted.
     */
    private RecyclerCommonAdapter<EarningBean> mRecordAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        SuperStatusUtil.setStatusBar(mActivity, false, true);
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mRecordRV = (RecyclerView) byId(R.id.rv_activity_my_wallet_record);
        mTypeLL = (LinearLayout) byId(R.id.ll_activity_my_wallet_balance_type);
        mTypeTV = (TextView) byId(R.id.tv_activity_my_wallet_balance_type);
        mTypeIV = (ImageView) byId(R.id.iv_activity_my_wallet_balance_type);
        mChargeLL = (LinearLayout) byId(R.id.ll_activity_my_wallet_charge);
        mWithdrawLL = (LinearLayout) byId(R.id.ll_activity_my_wallet_withdraw);
        mBalanceTV = (TextView) byId(R.id.tv_activity_my_wallet_balance);
        mLimitIntegralTV = (TextView) byId(R.id.tv_activity_my_wallet_limit_integral);
        mAllRecordTV = (TextView) byId(R.id.tv_activity_my_wallet_all_record);
        mNoResultLayout = byId(R.id.layout_content_empty);
        mIntegralLL = (LinearLayout) byId(R.id.ll_activity_my_wallet_limit_integral);
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so updateWalletEvent fires only while
        // this screen exists.
        EventBus.getDefault().register(this);//注册成为订阅者
        mScreenHeight = DisplayUtil.getScreenHeight(mActivity);
        // The loop runs twice. i = 0 gives id "0", named as income, and it becomes the initial
        // mSelectTypeBean. i = 1 gives id "1" for expenditure. These ids must match the "0"/"1"
        // checks in the request handlers, the popup and the record adapter.
        for (int i = 0; i < 2; i++) {
            TypeBean bean = new TypeBean();
            bean.setId(i + "");
            if (i == 0) {
                bean.setName("收入");
                mSelectTypeBean = bean;
            } else {
                bean.setName("支出");
            }
            mShowTypeList.add(bean);
        }

        // Income is the first list requested, which matches the initial mSelectTypeBean.
        getInCome();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mTypeLL.setOnClickListener(this);
        mChargeLL.setOnClickListener(this);
        mWithdrawLL.setOnClickListener(this);
        mIntegralLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view registered in initEvent has a case here; any other id reaches default and is
        // ignored.
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.ll_activity_my_wallet_limit_integral://我的积分
                startActivity(new Intent(mActivity, MyIntegralActivity.class));
                break;
            case R.id.ll_activity_my_wallet_charge://充值
                startActivity(new Intent(mActivity, ChargeActivity.class));
                break;
            case R.id.ll_activity_my_wallet_withdraw://提现
                startActivity(new Intent(mActivity, WithdrawActivity.class));
                break;
            case R.id.ll_activity_my_wallet_balance_type://切换类别
                showTypeChoose();
                break;
            default:
                break;
        }
    }

    /**
     * 获取收入数据
     */
    private void getInCome() {
        //提交参数
        Map<String, String> params = new HashMap<>();
        // AccountManager.sUserBean is dereferenced directly, so a signed-in user must already be
        // set when this runs.
        String userId = AccountManager.sUserBean.getId();
        params.put("userId", userId);
        // Set before the request is sent. If getOutCome runs before this answer returns,
        // mRequestTypeId becomes "1" and onSuccess drops this answer.
        mRequestTypeId = "0";

        LogUtil.e(TAG, params.toString());

        // enqueue returns at once, and the callbacks run later; by then another request may
        // already have changed mRequestTypeId.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .myWalletIncome(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                // The progress dialog is hidden before the staleness check, so even a dropped
                // answer hides it.
                DialogUtil.hideProgress();

                LogUtil.e(TAG, result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // Drops the answer when a later request has switched the type. Example: tap
                    // expenditure, then income, quickly. The expenditure answer arrives while
                    // mRequestTypeId is "0" and returns here, so its figures never replace the
                    // income ones.
                    if (!"0".equals(mRequestTypeId)) {
                        return;
                    }
                    // Code 0 means success. Any other code shows the server's info text as a toast
                    // and leaves the screen unchanged.
                    if (code == 0) {
                        List<EarningBean> newList = new ArrayList<>();
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        JSONObject jsonUser = dataObject.getJSONObject("user");
                        double aDouble = jsonUser.getDouble("balance");
                        // The header values are written before the record array is parsed. A
                        // malformed record therefore leaves the new header in place but keeps the
                        // old list.
                        mBalanceTV.setText(getString(R.string.format_keep2,aDouble));
                        int point = jsonUser.getInt("point");
                        mLimitIntegralTV.setText(point + "");

                        double totalIncome = jsonUser.getDouble("totalIncome");
                        // In income mode the type header shows the total income; getOutCome writes
                        // the total expenditure into the same view.
                        mTypeTV.setText(getString(R.string.format_all_income, totalIncome));

                        int totalNum = jsonUser.getInt("totalNum");
                        mAllRecordTV.setText(getString(R.string.format_all_record, totalNum));

                        // Records are parsed into newList first and moved into mRecordList only
                        // after the whole array parses. A JSONException partway through therefore
                        // keeps the previous list intact.
                        JSONArray jsonArray = dataObject.getJSONArray("balanceRecordList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            EarningBean bean = new EarningBean();
                            String id = jsonObject1.getString("id");
                            bean.setId(id);
                            String typeName = jsonObject1.getString("typeName");
                            bean.setName(typeName);
                            String createtime = jsonObject1.getString("createtime");
                            bean.setTime(createtime);
                            double value = jsonObject1.getDouble("value");
                            bean.setAllEarning(value);
                            newList.add(bean);
                        }
                        mRecordList.clear();
                        mRecordList.addAll(newList);
                        // mSelectTypeBean must be set before showRecycleView, because the adapter
                        // reads it to draw each value with a + sign for this type.
                        mSelectTypeBean = mShowTypeList.get(0);
                        showRecycleView();
                        if (mRecordList.size() > 0) {
                            mNoResultLayout.setVisibility(View.GONE);
                        } else {
                            mNoResultLayout.setVisibility(View.VISIBLE);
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

    /**
     * 获取支出数据
     */
    private void getOutCome() {
        //提交参数
        Map<String, String> params = new HashMap<>();
        String userId = AccountManager.sUserBean.getId();
        params.put("userId", userId);
        // Same staleness guard as getInCome, with "1" marking the expenditure request.
        mRequestTypeId = "1";

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .myWalletDebt(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // Mirrors the income check: an answer that arrives after a switch back to
                    // income is dropped.
                    if (!"1".equals(mRequestTypeId)) {
                        return;
                    }
                    if (code == 0) {
                        List<EarningBean> newList = new ArrayList<>();
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        JSONObject jsonUser = dataObject.getJSONObject("user");
                        double aDouble = jsonUser.getDouble("balance");
                        mBalanceTV.setText(getString(R.string.format_keep2,aDouble));
                        int point = jsonUser.getInt("point");
                        mLimitIntegralTV.setText(point + "");

                        // Reads totalDebt from the user object. The balance, point, totalNum and
                        // record keys are the same as in the income answer.
                        double totalIncome = jsonUser.getDouble("totalDebt");
                        mTypeTV.setText(getString(R.string.format_all_outcome, totalIncome));

                        int totalNum = jsonUser.getInt("totalNum");
                        mAllRecordTV.setText(getString(R.string.format_all_record, totalNum));

                        JSONArray jsonArray = dataObject.getJSONArray("balanceRecordList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            EarningBean bean = new EarningBean();
                            String id = jsonObject1.getString("id");
                            bean.setId(id);
                            String typeName = jsonObject1.getString("typeName");
                            bean.setName(typeName);
                            String createtime = jsonObject1.getString("createtime");
                            bean.setTime(createtime);
                            double value = jsonObject1.getDouble("value");
                            bean.setAllEarning(value);
                            newList.add(bean);
                        }
                        mRecordList.clear();
                        mRecordList.addAll(newList);
                        // Index 1 is the expenditure entry, so the rows are drawn with a - sign.
                        mSelectTypeBean = mShowTypeList.get(1);
                        showRecycleView();
                        if (mRecordList.size() > 0) {
                            mNoResultLayout.setVisibility(View.GONE);
                        } else {
                            mNoResultLayout.setVisibility(View.VISIBLE);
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
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    //显示类别选择窗
    private void showTypeChoose() {

        // Works as a toggle: tapping the header while the popup is showing closes it and turns the
        // arrow back down.
        if (mShowTypePopwindow != null && mShowTypePopwindow.isShowing()) {
            mShowTypePopwindow.dismiss();
            mTypeIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.arrow_down_gray));
        } else {
            // The content view, list and adapter are built fresh each time the popup opens, so the
            // check mark reflects mSelectTypeBean at that moment.
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_recycler_trans, null, false);
            mTypeIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.arrow_up_gray));

            mShowTypeRV = (RecyclerView) contentView.findViewById(R.id.rv_popwindow_recycler_top);
            mShowTypeAdapter = new RecyclerCommonAdapter<TypeBean>(mActivity, R.layout.item_choose_data, mShowTypeList) {
                @Override
                protected void convert(ViewHolder holder, final TypeBean typeBean, int pos) {
                    TextView nameTV = (TextView) holder.getView(R.id.tv_item_choose_data);
                    final ImageView selectIV = (ImageView) holder.getView(R.id.iv_item_choose_data);
                    nameTV.setText(typeBean.getName());
                    // Only the entry whose id equals mSelectTypeBean's id shows the check mark.
                    // Every other entry also has its selected flag cleared on each bind.
                    if (mSelectTypeBean != null && mSelectTypeBean.getId().equals(typeBean.getId())) {
                        //设置选中
                        selectIV.setVisibility(View.VISIBLE);
                    } else {
                        typeBean.setSelected(false);
                        selectIV.setVisibility(View.GONE);
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A request is sent only when this entry's selected flag is false: id
                            // "0" loads income and any other id loads expenditure. mSelectTypeBean
                            // changes only when the answer is accepted, not here.
                            if (!typeBean.isSelected()) {
                                if (typeBean != null) {
                                    if (typeBean.getId().equals("0")) {
                                        getInCome();
                                    } else {
                                        getOutCome();
                                    }
                                }

                            }
                            // The flag is flipped after the request is made. Then the list redraws
                            // and the popup closes with the arrow pointing down again.
                            typeBean.setSelected(!typeBean.isSelected());
                            mShowTypeAdapter.notifyDataSetChanged();
                            mShowTypePopwindow.dismiss();
                            mTypeIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.arrow_down_gray));
                        }
                    });

                }
            };
            mShowTypeRV.setAdapter(mShowTypeAdapter);
            mShowTypeRV.setLayoutManager(new LinearLayoutManager(mActivity));

            // Width and height are MATCH_PARENT, and true makes the popup focusable.
            mShowTypePopwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Before Android N the popup is dropped below the header; from N on it is placed at an
            // offset measured in the window instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mShowTypePopwindow.showAsDropDown(mTypeLL);
            } else {
                int[] location = new int[2];
                mTypeLL.getLocationInWindow(location);
                int topHeight = location[1];
                // height is the bottom edge of the header in window coordinates. Example: a header
                // whose top is at 300 px and which is 120 px tall gives 420.
                int height = topHeight + mTypeLL.getHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // From N_MR1 on, the MATCH_PARENT height is replaced by the space below the
                    // header. With a 1920 px screen and the 420 above, the popup is 1500 px tall.
                    // On N itself the height stays MATCH_PARENT.
                    mShowTypePopwindow.setHeight(mScreenHeight - height);
                }
                // With Gravity.NO_GRAVITY, x 0 and y height are measured from the
                // top-left of the window.
                mShowTypePopwindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, height);
            }
        }
    }

    private void showRecycleView() {
        // On the first accepted answer the adapter is built on mRecordList with a vertical
        // LinearLayoutManager. Later answers only notify it, since mRecordList is refilled in
        // place.
        if (mRecordAdapter == null) {
            mRecordAdapter = new RecyclerCommonAdapter<EarningBean>(mActivity, R.layout.item_wallet_earning, mRecordList) {
                @Override
                protected void convert(ViewHolder holder, EarningBean bean, int i) {
                    holder.setText(R.id.tv_item_wallet_earning_type, bean.getName());
                    holder.setText(R.id.tv_item_wallet_earning_time, bean.getTime());
                    TextView allEarningTV = (TextView) holder.getView(R.id.tv_item_wallet_earning_price);
                    // The sign comes from the type of the records shown, not from the row data.
                    if (mSelectTypeBean.getId().equals("0")) {
                        // The value is shown as the sign followed by Java's default text for the
                        // double; for example, 12.5 becomes "+12.5".
                        allEarningTV.setText("+" + bean.getAllEarning());
                    } else {
                        allEarningTV.setText("-" + bean.getAllEarning());
                    }
                }
            };
            mRecordRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecordRV.setAdapter(mRecordAdapter);
        } else {
            mRecordAdapter.notifyDataSetChanged();
        }
    }

    //注册事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWalletEvent(UpdateWalletEvent event) {
        // Reloads whichever list is shown now. This relies on mSelectTypeBean having been set
        // in initData.
        if (mSelectTypeBean.getId().equals("0")) {
            getInCome();
        } else {
            getOutCome();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);//解除注册
    }

}
