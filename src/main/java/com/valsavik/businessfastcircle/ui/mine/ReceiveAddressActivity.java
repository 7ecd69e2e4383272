/*
 * Shows the signed-in user's receiving addresses as a paged list with pull-to-refresh and
 * load-more, and lets the user add, edit, delete or mark one as the default. getReceiveAddress
 * fills mAddressList from the server, and showReceiveAddressRecycleView binds that same list to a
 * lazily built adapter. mPage and mDataStatus are shared between the refresh listeners and the
 * request callbacks, which use them to pick which indicator to stop and whether to replace or
 * append rows. In select mode a row tap returns the chosen address to the caller instead of
 * opening the editor. Update events from EventBus either patch a row in place or force a full
 * reload, so registration happens in initData and is undone in onDestroy.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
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
import com.valsavik.businessfastcircle.bean.ReceiveAddressBean;
import com.valsavik.businessfastcircle.event.DeleteReceiveAddressEvent;
import com.valsavik.businessfastcircle.event.UpdateReceiveAddressEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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
 * 收货地址
 */

public class ReceiveAddressActivity extends BaseActivity {
    private static final String TAG = "ReceiveAddressActivity";

    /*数据状态类别*/
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    /**
     * Records whether the latest list request came from a refresh or a load-more. The callbacks of
     * getReceiveAddress read it to choose finishRefresh or finishLoadMore, to decide whether to
     * clear the list first, and to decide whether mPage must be rolled back.
     */
    private int mDataStatus = STATUS_REFRESH;

    /**
     * One-based page number sent with each list request. It is reset to 1 on refresh and
     * incremented before a load-more. A failed load-more decrements it again, so after a failed
     * request for page 3 the next load-more asks for page 3 once more.
     */
    private int mPage = 1;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mOperateIV;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mAddressRV;
    /**
     * Two markers for the set-default label, grey for an ordinary address and blue for the
     * default. Their bounds are set in initView.
     */
    private Drawable mSelectNormalDrawable;
    private Drawable mSelectedDrawable;
    private View mEmptyView;
    private RecyclerCommonAdapter<ReceiveAddressBean> mAddressAdapter;
    /**
     * The list the adapter is built on. Because the adapter keeps this same reference, code
     * elsewhere changes this list directly and then calls showReceiveAddressRecycleView to redraw
     * it.
     */
    private List<ReceiveAddressBean> mAddressList = new ArrayList<>();

    /**
     * The confirmation popup for deletion. It is rebuilt each time it is opened, and the delete
     * callback dismisses it after the server accepts the deletion.
     */
    private PopupWindow mDeletePromptPopupWindow;

    /*操作类型*/
    public static final int OPERATE_NORMAL = 0;  //普通编辑
    public static final int OPERATE_SELECT = 1;  //选择地址

    /**
     * Read from the "operate_type" extra in initData. Only the whole-row click handler checks it.
     */
    private int mOperateType = OPERATE_NORMAL;

    /**
     * Starts this screen for a result. With OPERATE_SELECT, tapping a row sends the bean back
     * under "receive_address" with RESULT_OK. With OPERATE_NORMAL, the row opens the editor and no
     * result is set.
     */
    public static void open(Activity activity, int operateType, int requestCode){
        Intent intent = new Intent(activity,ReceiveAddressActivity.class);
        intent.putExtra("operate_type",operateType);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_receive_address;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.receive_address));
        mOperateIV = (ImageView) byId(R.id.iv_layout_top_bar_operate);
        mOperateIV.setImageResource(R.drawable.add_address);

        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_receive_address);
        StyleUtil.setSmartRefreshStyle(mActivity,mSmartRefreshLayout);
        mAddressRV = (RecyclerView) byId(R.id.rv_activity_receive_address);
        mSelectNormalDrawable = ContextCompat.getDrawable(mActivity,R.drawable.select_gray);
        // setCompoundDrawables draws a drawable within its own bounds, so each marker is given its
        // intrinsic size here. A drawable with empty bounds would not show next to the label.
        mSelectNormalDrawable.setBounds(0, 0, mSelectNormalDrawable.getIntrinsicWidth(), mSelectNormalDrawable.getIntrinsicHeight());
        mSelectedDrawable = ContextCompat.getDrawable(mActivity,R.drawable.select_blue);
        mSelectedDrawable.setBounds(0, 0, mSelectedDrawable.getIntrinsicWidth(), mSelectedDrawable.getIntrinsicHeight());
        mEmptyView = byId(R.id.layout_empty_address);
    }

    @Override
    public void initData() {
        // Falls back to the normal editing mode when the caller did not supply the extra.
        mOperateType = getIntent().getIntExtra("operate_type",OPERATE_NORMAL);
        // Registered before the first fetch so that update events posted by the editor reach
        // updateReceiveAddressEvent. The matching unregister is in onDestroy.
        EventBus.getDefault().register(mActivity);
        // The first load uses the field defaults, page 1 and STATUS_REFRESH, so the callback stops
        // the refresh indicator and fills an empty list.
        getReceiveAddress();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateIV.setOnClickListener(this);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-to-refresh always restarts from page 1. The callback then clears the list
                // before adding the returned rows.
                mPage = 1;
                mDataStatus = STATUS_REFRESH ;
                getReceiveAddress();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request is sent. The callbacks step it back if
                // the load fails.
                mPage++;
                mDataStatus = STATUS_LOAD ;
                getReceiveAddress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.iv_layout_top_bar_operate:
                // Opens the editor in add mode. This screen does not change the list here. Any
                // change arrives later through the EventBus subscriber.
                EditReceiveAddressActivity.open(mActivity,EditReceiveAddressActivity.TYPE_ADD);
                break;
        }
    }

    private void showReceiveAddressRecycleView(){
        // Toggles between the list and the empty-state layout depending on whether any rows are
        // held. This runs on every redraw, so deleting the last row brings back the empty view.
        if (mAddressList.size() > 0){
            mAddressRV.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }else{
            mAddressRV.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // The adapter and its layout manager are set up on the first call only. Later calls just
        // notify the adapter, because it already holds mAddressList.
        if (mAddressAdapter == null){
            mAddressAdapter = new RecyclerCommonAdapter<ReceiveAddressBean>(mActivity,R.layout.item_receive_address,mAddressList) {
                @Override
                protected void convert(ViewHolder holder, final ReceiveAddressBean receiveAddressBean, final int position) {
                    holder.setText(R.id.tv_item_receive_address_receiver,receiveAddressBean.getReceiverName());
                    holder.setText(R.id.tv_item_receive_address_phone,receiveAddressBean.getPhone());
                    // Province, city, area and detail are joined directly, with no separator
                    // between the parts.
                    holder.setText(R.id.tv_item_receive_address_address,receiveAddressBean.getProvinceName() + receiveAddressBean.getCityName() +
                            receiveAddressBean.getAreaName() + receiveAddressBean.getDetailAddress());
                    TextView setDefaultTV = holder.getView(R.id.tv_item_receive_address_set_default);
                    // An ifDefault value of 1 marks the default address. It gets the blue text and
                    // marker, and any other value gets the grey style.
                    if (receiveAddressBean.getIsDefaultAddress() == 1){
                        setDefaultTV.setTextColor(ContextCompat.getColor(mActivity,R.color.colorBlue));
                        setDefaultTV.setCompoundDrawables(mSelectedDrawable,null,null,null);
                    }else{
                        setDefaultTV.setTextColor(ContextCompat.getColor(mActivity,R.color.colorFontDark24));
                        setDefaultTV.setCompoundDrawables(mSelectNormalDrawable,null,null,null);
                    }
                    // The click sends a request only for an address that is not yet the default.
                    // Tapping the label on the current default does nothing.
                    setDefaultTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (receiveAddressBean.getIsDefaultAddress() == 0){
                                setDefaultAddress(receiveAddressBean);
                            }
                        }
                    });
                    holder.setOnClickListener(R.id.tv_item_receive_address_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the adapter position captured when this row was bound.
                            // deleteReceiveAddress later uses it as an index into mAddressList.
                            showDeletePromptPopupWindow(position);
                        }
                    });
                    holder.setOnClickListener(R.id.tv_item_receive_address_edit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditReceiveAddressActivity.open(mActivity,EditReceiveAddressActivity.TYPE_EDIT,receiveAddressBean);
                        }
                    });
                    // The whole row either opens the editor for this address or, in select mode,
                    // returns the address to the calling activity and closes this screen.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (mOperateType){
                                case OPERATE_NORMAL:
                                    EditReceiveAddressActivity.open(mActivity,EditReceiveAddressActivity.TYPE_EDIT,receiveAddressBean);
                                    break;
                                case OPERATE_SELECT:
                                    Intent data = new Intent() ;
                                    data.putExtra("receive_address",receiveAddressBean);
                                    setResult(RESULT_OK,data);
                                    finish();
                                    break;
                            }
                        }
                    });
                }
            };
            mAddressRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mAddressRV.setAdapter(mAddressAdapter);
        }else{
            mAddressAdapter.notifyDataSetChanged();
        }
    }

    private void showDeletePromptPopupWindow(final int position){
        // If the popup is already showing, this call only dismisses it. Otherwise a new popup is
        // inflated and stored in the field, replacing any earlier instance.
        if (mDeletePromptPopupWindow != null && mDeletePromptPopupWindow.isShowing()){
            mDeletePromptPopupWindow.dismiss();
        }else{
            View promptView = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_prompt_operate_two,null);
            TextView titleTV = (TextView) promptView.findViewById(R.id.tv_popwindow_prompt_operate_two_title);
            TextView promptTV = (TextView) promptView.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView operateOneTV = (TextView) promptView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView operateTwoTV = (TextView) promptView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            // The shared two-button layout is reused with its title hidden, a centred bold prompt,
            // and Cancel and Confirm buttons.
            titleTV.setVisibility(View.GONE);
            promptTV.setText(getString(R.string.prompt_confirm_delete_receive_address));
            // The padding is 10dp on the left and right and 15dp on the top and bottom, converted
            // to pixels for setPadding.
            promptTV.setPadding((int)DisplayUtil.dpToPx(mActivity,10),(int)DisplayUtil.dpToPx(mActivity,15),
                    (int)DisplayUtil.dpToPx(mActivity,10),(int)DisplayUtil.dpToPx(mActivity,15));
            promptTV.setGravity(Gravity.CENTER);
            promptTV.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
            operateOneTV.setText(getString(R.string.cancel));
            operateTwoTV.setText(getString(R.string.confirm));
            operateTwoTV.setTextColor(ContextCompat.getColor(mActivity,R.color.colorBlue));
            operateOneTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeletePromptPopupWindow.dismiss();
                }
            });
            operateTwoTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm does not close the popup itself. It stays open until the delete
                    // request succeeds, so after a failed request it is still showing.
                    deleteReceiveAddress(position);
                }
            });
            // The popup fills the screen and is shown centred over the activity's decor view.
            mDeletePromptPopupWindow = new PopupWindow(promptView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            mDeletePromptPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 获取收货地址列表
     */
    private void getReceiveAddress(){
        // Request parameters are the user id from AccountManager, the current page and a fixed
        // page size of 10 rows.
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("page",mPage + "");
        map.put("pageCount","10");
        // Logs the parameters in plain form before RequestManager.encryptParams transforms them
        // for sending.
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getReceiveAddress(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        // Stops the matching indicator before parsing begins, so it also stops
                        // when the response is malformed or carries an error code.
                        switch (mDataStatus){
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        try {
                            JSONObject object = new JSONObject(json);
                            String info = object.getString("info");
                            switch (object.getInt("code")) {
                                case 0:
                                    // Only a refresh clears the list, and a load-more appends to
                                    // it. For example, a refresh returning 10 rows followed by a
                                    // load-more returning 4 leaves 14 rows.
                                    if (mDataStatus == STATUS_REFRESH){
                                        mAddressList.clear();
                                    }
                                    // Expects data.addressList. A missing key or a field of the
                                    // wrong type throws a JSONException, which the catch below
                                    // turns into a data-exception toast.
                                    JSONArray addressArray = object.getJSONObject("data").getJSONArray("addressList");
                                    for (int i = 0; i < addressArray.length(); i++) {
                                        JSONObject addressObject = addressArray.getJSONObject(i);
                                        ReceiveAddressBean receiveAddressBean = new ReceiveAddressBean() ;
                                        receiveAddressBean.setId(addressObject.getString("id"));
                                        receiveAddressBean.setReceiverName(addressObject.getString("name"));
                                        receiveAddressBean.setPhone(addressObject.getString("phone"));
                                        receiveAddressBean.setProvinceName(addressObject.getString("prov"));
                                        receiveAddressBean.setCityName(addressObject.getString("city"));
                                        receiveAddressBean.setAreaName(addressObject.getString("area"));
                                        receiveAddressBean.setDetailAddress(addressObject.getString("address"));
                                        receiveAddressBean.setIsDefaultAddress(addressObject.getInt("ifDefault"));
                                        mAddressList.add(receiveAddressBean);
                                    }
                                    showReceiveAddressRecycleView();
                                    break;
                                default:
                                    // A non-zero code means the page was not served. A load-more
                                    // therefore steps mPage back, and the server's info text is
                                    // shown.
                                    if (mDataStatus == STATUS_LOAD) {
                                        mPage--;
                                    }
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
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // On a transport failure the page counter is rolled back only for
                        // load-more. A refresh always restarts at page 1 anyway.
                        switch (mDataStatus){
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                mPage--;
                                break;
                        }
                        // Chooses the message by checking connectivity: no connection gives the
                        // network toast, otherwise a server error is assumed.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 设置默认地址
     * @param address
     */
    private void setDefaultAddress(final ReceiveAddressBean address){
        Map<String, String> map = new HashMap<>();
        // Only the address id is sent. The server is expected to handle clearing the previous
        // default.
        map.put("addressId", address.getId());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .setDefaultAddress(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        try {
                            JSONObject object = new JSONObject(json);
                            String info = object.getString("info");
                            switch (object.getInt("code")) {
                                case 0:

                                    // The value is discarded, so this read only requires a "data"
                                    // key. Without one, the JSONException path shows a
                                    // data-exception toast instead of success.
                                    object.getString("data");
                                    ToastUtil.showShort(mActivity,getString(R.string.set_success));
                                    // Updates the local copies instead of reloading the list.
                                    // Exactly the row whose id matches is set to 1 and every other
                                    // row is set to 0, matching the single-default rule shown in
                                    // the list.
                                    for (ReceiveAddressBean receiveAddressBean : mAddressList) {
                                        if (receiveAddressBean.getId().equals(address.getId())) {
                                            receiveAddressBean.setIsDefaultAddress(1);
                                        }else{ //非默认地址
                                            receiveAddressBean.setIsDefaultAddress(0);
                                        }
                                    }
                                    showReceiveAddressRecycleView();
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
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 删除收货地址
     * @param position
     */
    private void deleteReceiveAddress(final int position){
        Map<String, String> map = new HashMap<>();
        // The id is read from the list at the moment of the request, using the position captured
        // when the row was bound.
        map.put("addressId", mAddressList.get(position).getId());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .deleteReceiveAddress(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        try {
                            JSONObject object = new JSONObject(json);
                            String info = object.getString("info");
                            switch (object.getInt("code")) {
                                case 0:
                                    // As in setDefaultAddress, this read only checks that a "data"
                                    // key is present before the deletion is treated as successful.
                                    object.getString("data");
                                    // The event carries the bean before it is removed, so
                                    // subscribers elsewhere can react to exactly which address was
                                    // deleted.
                                    DeleteReceiveAddressEvent event = new DeleteReceiveAddressEvent() ;
                                    event.setReceiveAddressBean(mAddressList.get(position));
                                    EventBus.getDefault().post(event);
                                    // On success the popup is closed, the row is removed from the
                                    // backing list and the view is redrawn. If that was the last
                                    // row, the empty layout is shown.
                                    mDeletePromptPopupWindow.dismiss();
                                    mAddressList.remove(position);
                                    showReceiveAddressRecycleView();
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
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 更新收货地址信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateReceiveAddressEvent(UpdateReceiveAddressEvent receiveAddressEvent){
        // A null bean in the event means the caller wants a full reload rather than an in-place
        // patch.
        final ReceiveAddressBean newAddressBean = receiveAddressEvent.getReceiveAddressBean() ;
        if (newAddressBean != null){
            for (ReceiveAddressBean oldAddressBean : mAddressList) {
                // Rows are matched by id. The name, phone and address parts are copied, while the
                // id and default flag are kept. The loop stops at the first match, and if no id
                // matches, nothing changes.
                if (oldAddressBean.getId().equals(newAddressBean.getId())){
                    oldAddressBean.setReceiverName(newAddressBean.getReceiverName());
                    oldAddressBean.setPhone(newAddressBean.getPhone());
                    oldAddressBean.setProvinceName(newAddressBean.getProvinceName());
                    oldAddressBean.setCityName(newAddressBean.getCityName());
                    oldAddressBean.setAreaName(newAddressBean.getAreaName());
                    oldAddressBean.setDetailAddress(newAddressBean.getDetailAddress());
                    showReceiveAddressRecycleView();
                    break;
                }
            }
        }else{
            // autoRefresh triggers the refresh listener set in initEvent, which reloads page 1 and
            // replaces the whole list.
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the EventBus subscription registered in initData, so update events are no longer
        // delivered to this screen once it is destroyed.
        EventBus.getDefault().unregister(mActivity);
    }
}
