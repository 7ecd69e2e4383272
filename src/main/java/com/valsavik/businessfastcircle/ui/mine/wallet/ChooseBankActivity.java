/*
 * Lists the bank cards saved for the user held in AccountManager and returns the tapped card to
 * the calling screen as an activity result. open starts the screen for a result with the current
 * card under "bankcard". initData registers with EventBus, reads that card and calls getData,
 * which fetches the list, refills mNewsList and lets showRecycleView bind or refresh the adapter.
 * The delete button on each row calls delete, which reruns getData when the server reports
 * success, and an UpdateBankEvent also reruns getData.
 */
package com.valsavik.businessfastcircle.ui.mine.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BankCardBean;
import com.valsavik.businessfastcircle.event.UpdateBankEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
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

//选择银行卡
public class ChooseBankActivity extends BaseActivity {

    //日志tag
    private static final String TAG = "ChooseBankActivity";
    //返回
    private LinearLayout mBackLL;
    //标题
    private TextView mTitleTV;
    private RecyclerView mRecordRV;
    /**
     * Backing list shared with the adapter; getData clears and refills this same instance rather
     * than replacing it, so notifyDataSetChanged in showRecycleView sees the new rows.
     */
    private List<BankCardBean> mNewsList = new ArrayList<>();
    private RecyclerCommonAdapter<BankCardBean> mRecordAdapter;
    //添加银行卡
    private ImageView mAddIV;
    //暂无结果
    private View mNoResultLayout;
    /**
     * Card passed in through the "bankcard" extra, read once in initData.
     */
    private BankCardBean mSelectBankCard;

    /**
     * The caller receives the chosen card in onActivityResult under the "card" extra with
     * RESULT_OK for this requestCode; leaving through Back calls finish without setResult, which
     * yields the default cancelled result.
     */
    public static void open(Activity activity, BankCardBean bankCardBean, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ChooseBankActivity.class);
        // The key must match the one read with getParcelableExtra in initData.
        intent.putExtra("bankcard", bankCardBean);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_choose_bank;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.choose_bank_card_title));
        mAddIV = (ImageView) byId(R.id.iv_layout_top_bar_operate);
        mAddIV.setVisibility(View.VISIBLE);
        mAddIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_add_card));
        mRecordRV = (RecyclerView) byId(R.id.rv_activity_choose_bank);
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        //EventBus注册
        EventBus.getDefault().register(this);
        mSelectBankCard = (BankCardBean) getIntent().getParcelableExtra("bankcard");
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mAddIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // AddBankActivity is started without a result request, so this list only refreshes
            // through a later getData call, such as the one in updateBankEvent.
            case R.id.iv_layout_top_bar_operate:
                startActivity(new Intent(mActivity, AddBankActivity.class));
                break;
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
        }
    }


    /**
     * Fetches the card list from the server; when sUserBean is null no userId is added and the
     * request goes out with an empty map.
     */
    private void getData() {
        //加密数据
        Map<String, String> secretMap = new HashMap<>();
        if (AccountManager.sUserBean != null) {
            secretMap.put("userId", AccountManager.sUserBean.getId());
        }
        LogUtil.e(TAG, secretMap.toString());
        // Parameters pass through RequestManager.encryptParams before the call is enqueued, so the
        // request runs asynchronously and initData returns at once.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getCashBankInfo(RequestManager.encryptParams(secretMap)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject object = new JSONObject(result);
                    String info = object.getString("info");
                    int code = object.getInt("code");
                    // A code of 0 means success; any other code shows the server's info text as a
                    // toast and leaves the current list and the empty view as they were.
                    if (code == 0) {
                        // Rows are parsed into a temporary list first, so a JSONException partway
                        // through, for example a third item with no "bankNo", leaves mNewsList
                        // untouched.
                        List<BankCardBean> newList = new ArrayList<>();
                        JSONArray array = object.getJSONObject("data").getJSONArray("cashBankInfoList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);

                            BankCardBean bankCardBean = new BankCardBean();
                            bankCardBean.setId(item.getString("id"));
                            bankCardBean.setBankName(item.getString("bank"));
                            bankCardBean.setAccountNum(item.getString("bankNo"));
                            bankCardBean.setIdentifyId(item.getString("idCard"));
                            bankCardBean.setPhone(item.getString("phone"));
                            bankCardBean.setName(item.getString("realName"));

                            newList.add(bankCardBean);
                        }
                        // Clear and addAll replace the whole contents, so a second load never
                        // duplicates cards.
                        mNewsList.clear();
                        mNewsList.addAll(newList);
                        showRecycleView();
                        // The empty layout is shown only when the server returned zero cards.
                        if (mNewsList.size() > 0) {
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
            public void onError(Throwable ex) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, ex.getMessage());
                // The toast text depends on connectivity at the moment of failure: offline gives
                // the network message, otherwise the server error message.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Removes one card on the server by its id; nothing is removed locally, and on success the
     * whole list is reloaded, so the positions and colours of the remaining rows are recomputed.
     */
    private void delete(final String id) {
        //加密数据
        Map<String, String> secretMap = new HashMap<>();

        secretMap.put("id", id);
        LogUtil.e(TAG, secretMap.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).removeCashBankInfo(RequestManager.encryptParams(secretMap)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject object = new JSONObject(result);
                    String info = object.getString("info");
                    int code = object.getInt("code");
                    if (code == 0) {
                        getData();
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
            }
        });
    }

    /**
     * Builds the adapter and attaches it with a layout manager on the first call only; later calls
     * just notify the existing adapter that mNewsList changed.
     */
    private void showRecycleView() {
        if (mRecordAdapter == null) {
            mRecordAdapter = new RecyclerCommonAdapter<BankCardBean>(mActivity, R.layout.item_choose_bank_card, mNewsList) {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                protected void convert(ViewHolder holder, final BankCardBean bankCardBean, int position) {

                    SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.sl_choose_bank);
                    LinearLayout cardLayout = (LinearLayout) holder.getView(R.id.ll_item_choose_bank_item);
                    holder.setText(R.id.tv_item_choose_bank_name, bankCardBean.getBankName());
                    // Shows the account number through CommonUtil.hideCardNo rather than the raw
                    // value.
                    holder.setText(R.id.tv_item_choose_bank_card_account, CommonUtil.hideCardNo(bankCardBean.getAccountNum()));
                    // Listeners are set again on each bind because holders are reused; the final
                    // bankCardBean ties each button to the card bound to that row at that moment.
                    holder.getView(R.id.ll_item_choose_bank_list_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete(bankCardBean.getId());
                        }
                    });
                    // Backgrounds cycle every four rows: positions 0, 4 and 8 are red, 1 and 5
                    // blue, 2 green and 3 yellow; for example position 6 gives 6 % 4 = 2, so
                    // green.
                    if(position % 4 == 0){
                        cardLayout.setBackground(ContextCompat.getDrawable(mActivity,R.drawable.bg_card_red));
                    }else if(position % 4 == 1){
                        cardLayout.setBackground(ContextCompat.getDrawable(mActivity,R.drawable.bg_card_blue));
                    }else if(position % 4 == 2){
                        cardLayout.setBackground(ContextCompat.getDrawable(mActivity,R.drawable.bg_card_green));
                    }else if(position % 4 == 3){
                        cardLayout.setBackground(ContextCompat.getDrawable(mActivity,R.drawable.bg_card_yellow));
                    }

                    // Tapping the card body, as opposed to the delete button inside the swipe
                    // layout, selects the card.
                    holder.getView(R.id.ll_item_choose_bank_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("card", bankCardBean);
                            // setResult has to come before finish so the caller receives the card
                            // along with RESULT_OK.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            };
            mRecordRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecordRV.setAdapter(mRecordAdapter);
        } else {
            mRecordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call EventBus would keep a reference to the destroyed activity and keep
        // calling updateBankEvent on it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so getData and the view updates that
     * follow it start from the main thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBankEvent(UpdateBankEvent event) {
        getData();
    }
}
