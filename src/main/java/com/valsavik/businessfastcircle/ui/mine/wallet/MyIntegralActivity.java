/*
 * Shows the signed-in user's points balance and a list of point records of one type, income (id
 * "0") or expense (id "1"), and lets the user switch between them from a popup. initData builds
 * the two types, marks income as selected and requests income records. Picking a type in the popup
 * calls getInCome or getOutCome. Each of these stamps mRequestTypeId, posts an encrypted request
 * with the user id, and on a reply with code 0 fills the balance, replaces mRecordList and calls
 * showRecycleView. mSelectTypeBean is read both by the popup rows, for the check mark, and by the
 * record rows, for the "+" or "-" sign, so it is set before the record list is redrawn.
 */
package com.valsavik.businessfastcircle.ui.mine.wallet;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyIntegralActivity extends BaseActivity {

    private static final String TAG = "MyIntegralActivity";
    private LinearLayout mBackLL;
    private View mNoResultLayout;
    private RecyclerView mRecordRV;
    /**
     * Built once by showRecycleView on the first successful reply, then only told to refresh.
     */
    private RecyclerCommonAdapter<EarningBean> mRecordAdapter;
    /**
     * Filled only with clear and addAll, never reassigned, so the field keeps the same list object
     * that was passed to the record adapter's constructor.
     */
    private List<EarningBean> mRecordList = new ArrayList<>();

    //显示类型链线
    private LinearLayout mTypeLL;

    //显示类型箭头
    private ImageView mTypeIV;

    //显示类型窗口
    private PopupWindow mShowTypePopwindow;
    /**
     * The list view, adapter and popup are all rebuilt each time the popup opens, so these fields
     * point at the latest popup only.
     */
    private RecyclerView mShowTypeRV;
    private RecyclerCommonAdapter<TypeBean> mShowTypeAdapter;
    /**
     * Holds exactly two entries made in initData; index 0 is income and index 1 is expense, and
     * the callbacks pick mSelectTypeBean by these indexes.
     */
    private ArrayList<TypeBean> mShowTypeList = new ArrayList<>();
    /**
     * The type of the records shown; it decides the check mark and the sign shown on each record.
     */
    private TypeBean mSelectTypeBean;
    /**
     * The type id of the latest request; an answer of the other type comes late and is dropped.
     */
    private String mRequestTypeId;

    //屏幕高度
    private int mScreenHeight;

    //积分
    private TextView mLimitIntegralTV;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_integral;
    }

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        SuperStatusUtil.setStatusBar(mActivity,false,true);
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mRecordRV = byId(R.id.rv_activity_my_wallet_integral_record);
        mTypeLL = byId(R.id.ll_activity_my_wallet_balance_type);
        mTypeIV = byId(R.id.iv_activity_my_wallet_balance_type);
        mLimitIntegralTV = byId(R.id.tv_activity_my_wallet_integral);
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // Read once here; showTypeChoose uses it to size the popup so it reaches from under the
        // type bar to the bottom of the screen.
        mScreenHeight = DisplayUtil.getScreenHeight(mActivity);

        //先写成假数据
        for (int i = 0; i < 2; i++) {
            // The loop makes ids "0" and "1", which are the same strings getInCome and getOutCome
            // write into mRequestTypeId and that the click handler and record rows compare
            // against.
            TypeBean typeBean = new TypeBean();
            typeBean.setId("" + i);
            if (i == 0) {
                typeBean.setName("收入");
                mSelectTypeBean = typeBean;
            } else {
                typeBean.setName("支出");
            }

            mShowTypeList.add(typeBean);
        }

        // Income is shown first, matching mSelectTypeBean set to the id "0" entry just above.
        getInCome();

    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mTypeLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.ll_activity_my_wallet_balance_type:
                showTypeChoose();
                break;
        }
    }

    /**
     * 获取我的收入积分
     */
    private void getInCome() {
        // Sends only the user id; the income or expense choice is made by which endpoint is
        // called, not by a parameter.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        // Set before the request goes out, so any reply already in flight for the expense type
        // sees a different id and drops its result.
        mRequestTypeId = "0";
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .myPointIncome(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String jsonString) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, jsonString);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // Drops a reply that no longer matches the latest request. Example:
                            // income is pending, the user picks expense, mRequestTypeId becomes
                            // "1", and the late income reply returns here without touching the
                            // list or the balance.
                            if (!"0".equals(mRequestTypeId)) {
                                return;
                            }
                            if (code == 0) {
                                List<EarningBean> newList = new ArrayList<>();

                                // A missing "data", "point" or "integralRecordList" key, or a
                                // record without "id", "typeName", "createTime" or a numeric
                                // "amount", throws JSONException and ends in the data_exception
                                // toast; the balance may already be updated by then while the old
                                // records stay.
                                JSONObject dataJO = jsonObject.getJSONObject("data");
                                mLimitIntegralTV.setText(dataJO.getInt("point")+"");
                                JSONArray integralRecordList = dataJO.getJSONArray("integralRecordList");
                                for (int i = 0; i < integralRecordList.length(); i++) {
                                    JSONObject object = integralRecordList.getJSONObject(i);
                                    EarningBean bean = new EarningBean();
                                    bean.setId(object.getString("id"));
                                    bean.setName(object.getString("typeName"));
                                    bean.setTime(object.getString("createTime"));
                                    bean.setAllEarning(object.getDouble("amount"));
                                    newList.add(bean);
                                }
                                // The whole reply is parsed into newList before mRecordList is
                                // touched, so a parse failure part way through leaves the shown
                                // records as they were.
                                mRecordList.clear();
                                mRecordList.addAll(newList);
                                // Must be set before showRecycleView because the record rows take
                                // their sign from this bean.
                                mSelectTypeBean = mShowTypeList.get(0);
                                showRecycleView();

                                // An empty record array shows the empty-result layout instead of a
                                // blank list.
                                if (mRecordList.size()>0){
                                    mNoResultLayout.setVisibility(View.GONE);
                                }else {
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
                    public void onError(Throwable throwable) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());
                        // Picks the toast text from the device's connection state: no connection
                        // gives the network message, otherwise the server error message.
                        if (!NetworkUtil.isConnected()){
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }


    /**
     * 获取我的支出积分
     */
    private void getOutCome() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        // Same stale-reply guard as getInCome, stamped with the expense id.
        mRequestTypeId = "1";
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .myPointDebt(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String jsonString) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, jsonString);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // A pending income reply arriving after this request was made has
                            // mRequestTypeId "1" and is dropped here.
                            if (!"1".equals(mRequestTypeId)) {
                                return;
                            }
                            if (code == 0) {
                                List<EarningBean> newList = new ArrayList<>();

                                JSONObject dataJO = jsonObject.getJSONObject("data");
                                mLimitIntegralTV.setText(dataJO.getInt("point")+"");
                                JSONArray integralRecordList = dataJO.getJSONArray("integralRecordList");
                                for (int i = 0; i < integralRecordList.length(); i++) {
                                    JSONObject object = integralRecordList.getJSONObject(i);
                                    EarningBean bean = new EarningBean();
                                    bean.setId(object.getString("id"));
                                    bean.setName(object.getString("typeName"));
                                    bean.setTime(object.getString("createTime"));
                                    bean.setAllEarning(object.getDouble("amount"));
                                    newList.add(bean);
                                }
                                mRecordList.clear();
                                mRecordList.addAll(newList);
                                // Index 1 is the expense entry, so every row redrawn below gets a
                                // "-" sign.
                                mSelectTypeBean = mShowTypeList.get(1);
                                showRecycleView();
                                if (mRecordList.size()>0){
                                    mNoResultLayout.setVisibility(View.GONE);
                                }else {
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
                    public void onError(Throwable throwable) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());
                        if (!NetworkUtil.isConnected()){
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }


    /**
     * 显示类型选择
     */
    private void showTypeChoose() {
        // The same type bar toggles the popup: a tap while it is showing closes it and turns the
        // arrow back down.
        if (mShowTypePopwindow != null && mShowTypePopwindow.isShowing()) {
            mShowTypePopwindow.dismiss();
            mTypeIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.arrow_down_gray));
        } else {
            // Inflated with a null parent, so the popup's size comes from the PopupWindow below,
            // not from this layout's root.
            View content = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_recycler_trans, null, false);
            mTypeIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.arrow_up_gray));
            mShowTypeRV = content.findViewById(R.id.rv_popwindow_recycler_top);
            mShowTypeAdapter = new RecyclerCommonAdapter<TypeBean>(mActivity, R.layout.item_choose_data, mShowTypeList) {

                @Override
                protected void convert(ViewHolder holder, final TypeBean typeBean, int position) {
                    TextView nameTv = holder.getView(R.id.tv_item_choose_data);
                    final ImageView checkIV = holder.getView(R.id.iv_item_choose_data);

                    nameTv.setText(typeBean.getName());

                    // Only the row whose id matches mSelectTypeBean shows the check mark; every
                    // other row also has its selected flag cleared, so tapping it later starts a
                    // request.
                    if (mSelectTypeBean == null || !mSelectTypeBean.getId().equals(typeBean.getId())) {
                        typeBean.setSelected(false);
                        checkIV.setVisibility(View.GONE);
                    } else {
                        checkIV.setVisibility(View.VISIBLE);
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row whose flag is false starts the request for its id; a second
                            // tap on a row whose flag is already true sends nothing and only
                            // clears the flag.
                            if (!typeBean.isSelected()) {
                                if (typeBean!=null){
                                    //选择完之后请求数据
                                    if (typeBean.getId().equals("0")){
                                        //选择收入
                                        getInCome();
                                    }else {
                                        getOutCome();
                                    }
                                }
                            }
                            // Flips the flag after the request is started, so the next tap on the
                            // same row follows the other branch.
                            typeBean.setSelected(!typeBean.isSelected());

                            // Redraws the popup rows, but the check mark moves only when the reply
                            // sets mSelectTypeBean, which happens after this.
                            mShowTypeAdapter.notifyDataSetChanged();

                            // Closes the popup on every row tap, whether or not a request was
                            // sent.
                            mShowTypePopwindow.dismiss();
                            mTypeIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.arrow_down_gray));
                        }
                    });
                }
            };
            mShowTypeRV.setAdapter(mShowTypeAdapter);
            mShowTypeRV.setLayoutManager(new LinearLayoutManager(mActivity));

            // The last argument makes the popup focusable, so it takes touches and the back key
            // while open.
            mShowTypePopwindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Covers every way the popup can close, including outside taps and back, so the arrow
            // never stays pointing up.
            mShowTypePopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mTypeIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.arrow_down_gray));
                }
            });

            // On API 24 and above the popup is placed by window coordinates just under the type
            // bar; older versions drop it down from the bar itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] pList = new int[2];
                mTypeLL.getLocationInWindow(pList);
                // Example: the bar's top is at y 200 in the window and it is 100 tall, so bottomY
                // is 300 and the popup's top edge sits at 300.
                int bottomY = pList[1] + mTypeLL.getHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // Only from API 25 the height is cut to the space left below the bar; with a
                    // 1920 screen and bottomY 300 the popup is 1620 tall.
                    mShowTypePopwindow.setHeight(mScreenHeight - bottomY);
                }
                // The content view is passed only to supply a window token; placement comes from
                // the 0 and bottomY offsets with no gravity.
                mShowTypePopwindow.showAtLocation(content, Gravity.NO_GRAVITY, 0, bottomY);
            } else {
                // Anchored to the type bar, so the popup opens directly below it.
                mShowTypePopwindow.showAsDropDown(mTypeLL);
            }
        }
    }

    /**
     * 显示积分记录
     */
    private void showRecycleView() {
        // The adapter and layout manager are set up on the first call only; later calls just
        // refresh the rows from the refilled mRecordList.
        if (mRecordAdapter == null) {
            mRecordAdapter = new RecyclerCommonAdapter<EarningBean>(mActivity, R.layout.item_wallet_earning, mRecordList) {

                @Override
                protected void convert(ViewHolder holder, EarningBean earningBean, int position) {
                    holder.setText(R.id.tv_item_wallet_earning_type, earningBean.getName());
                    holder.setText(R.id.tv_item_wallet_earning_time, earningBean.getTime());
                    TextView priceTV = holder.getView(R.id.tv_item_wallet_earning_price);

                    // The sign depends on the selected type, not on the record, so all rows of one
                    // reply share the same sign; an expense amount of 20 shows with a leading "-".
                    if (mSelectTypeBean.getId().equals("0")){
                        //选择收入
                        priceTV.setText("+"+earningBean.getAllEarning());
                    }else {
                        priceTV.setText("-"+earningBean.getAllEarning());
                    }
                }
            };
            mRecordRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecordRV.setAdapter(mRecordAdapter);
        } else {
            // Rebinds every row, so the new sign applies to all records after a type switch.
            mRecordAdapter.notifyDataSetChanged();
        }
    }
}
