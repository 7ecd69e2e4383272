/*
 * Shows the signed-in user's blacklist. On start it asks the server for the list, turns each entry
 * into a UserBean, and shows them in a RecyclerView or an empty-state view. initView looks up the
 * views and initData calls getData. getData's callback refills mBlackList and calls
 * showRecycleView, which builds the adapter on the first successful load and after that only
 * notifies it. Tapping a row opens that user's business homepage, and the top-bar back button
 * closes the screen.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends BaseActivity {
    private static final String TAG="BlackListActivity";
    private static final int STATUS_REFRESH=1;//刷新
    private static final int STATUS_LOAD=2;//加载
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private RecyclerView mOtherRV;
    private RecyclerCommonAdapter<UserBean> mOtherAdapter;
    private View mNoResultLayout;
    private int mDataStatus=STATUS_REFRESH;
    private int mPage=1;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Backing list handed to the adapter when it is first built; getData refills this same object
     * in place (clear, then add) rather than assigning a new list.
     */
    private List<UserBean> mBlackList=new ArrayList<>();
    @Override
    protected int getContentViewId() {
        return R.layout.activity_black_list;
    }

    @Override
    public void initView() {
        mBackLL=(LinearLayout)byId(R.id.ll_layout_top_bar_back);
        mTitleTV=(TextView)byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.black_name_list));
        mOtherRV=(RecyclerView)byId(R.id.rv_activity_black_list);
        mNoResultLayout=byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // In the shown code this is the only call to getData, so the list is fetched once per
        // initData call.
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_layout_top_bar_back://点击返回
                finish();
                break;
            default:
                break;
        }
    }

    private void getData(){
        Map<String,String> params=new HashMap<>();
        // With no signed-in user the request still goes out, just without userId or loginToken,
        // rather than failing locally.
        if(AccountManager.sUserBean!=null){
            params.put("userId",AccountManager.sUserBean.getId());
            params.put("loginToken",AccountManager.sUserBean.getLoginToken());
        }
        // Only the key names are logged, e.g. [userId, loginToken], so the token value stays out
        // of the log.
        LogUtil.e(TAG,params.keySet().toString());
        // The parameter map is encrypted by RequestManager before the call, and the callback below
        // runs when the enqueued request completes.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getMyBlacklist(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                // Dismisses any progress dialog first, on the success path as on the error path.
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info=jsonObject.getString("info");
                    int code=jsonObject.getInt("code");
                    // A code of 0 means success; any other code shows the server's info text and
                    // leaves the current list and views as they were.
                    if(0==code){
                        // Clearing first makes each successful load replace the previous result
                        // instead of appending to it.
                        mBlackList.clear();
                        JSONObject data=jsonObject.getJSONObject("data");
                        // Each entry must carry id, headPic and name; a missing key throws
                        // JSONException, which jumps to the catch before the empty view or the
                        // adapter is updated.
                        JSONArray blackList=data.getJSONArray("userFriendList");
                        for (int i = 0; i <blackList.length() ; i++) {
                            JSONObject tempJson=blackList.getJSONObject(i);
                            UserBean userBean=new UserBean();
                            userBean.setId(tempJson.getString("id"));
                            userBean.setAvatar(tempJson.getString("headPic"));
                            userBean.setNickname(tempJson.getString("name"));
                            mBlackList.add(userBean);
                        }
                        // For example, an empty userFriendList leaves size 0, so the empty-state
                        // layout becomes visible.
                        if(mBlackList.size()>0){
                            mNoResultLayout.setVisibility(View.GONE);
                        } else {
                            //没有获得更多的数据
                            mNoResultLayout.setVisibility(View.VISIBLE);
                        }
                        // Called in both branches so that an emptied list is also reflected in the
                        // RecyclerView.
                        showRecycleView();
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
                // Failures are split by current connectivity: offline shows the network message,
                // otherwise a generic server error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }
    private void showRecycleView() {
        // The adapter is created lazily on the first successful load; later loads only call
        // notifyDataSetChanged after mBlackList has been refilled in place.
        if(null==mOtherAdapter){
            mOtherAdapter=new RecyclerCommonAdapter<UserBean>(mActivity,R.layout.item_black_list,mBlackList) {
                @Override
                protected void convert(ViewHolder holder, final UserBean data, final int position) {
                    // Glide loads the avatar URL asynchronously into the row's rounded image view.
                    Glide.with((Activity) mActivity).load(data.getAvatar()).into(
                            (RoundedImageView) holder.getView(R.id.riv_activity_black_name_list_avatar));
                    holder.setText(R.id.tv_activity_black_name_list_name,data.getNickname());
                    // The listener captures this row's UserBean, so a tap opens the homepage of
                    // the user that convert bound to this row.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BusinessHomepageActivity.open(mActivity,data.getId());
                        }
                    });
                }
            };
            // Layout manager and adapter are attached together, only once, giving a single
            // vertical list.
            mOtherRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mOtherRV.setAdapter(mOtherAdapter);
        } else {
            mOtherAdapter.notifyDataSetChanged();
        }
    }

}
