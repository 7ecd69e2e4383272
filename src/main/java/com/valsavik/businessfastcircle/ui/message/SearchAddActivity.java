/*
 * Lets the signed-in user search other users by a typed keyword and also shows a list of nearby
 * users, where each row offers an add-friend button or shows the current friend status. The nearby
 * list is requested once when data is set up. Typing only toggles the clean icon and echoes the
 * keyword. A server search runs only when the search button is tapped, or when a friend-state
 * event arrives while the box holds text. Both requests send the account id and login token
 * through RequestManager.encryptParams, parse the same JSON shape into UserBean lists held in
 * fields, and skip the signed-in user. Each list's adapter is built on first display and refreshed
 * with notifyDataSetChanged after that.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateFriendStateEvent;
import com.valsavik.businessfastcircle.global.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;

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
 * 当前类描述：添加好友页面
 */

public class SearchAddActivity extends BaseActivity {

    private static final String TAG = "SearchAddActivity";
    private LinearLayout mBackLL;
    private EditText mSearchET;
    private TextView mSearchConfirmTV;
    private ImageView mSearchCleanIV;
    private LinearLayout mSearchAccountLL;
    private TextView mSearchKeyTV;
    private RecyclerView mSearchUserRV;
    private TextView mRemindTV;
    private View mEmptyLine;
    private RecyclerView mRecommendRV;
    /**
     * Built lazily by showAddUserRecyclerView on its first call, so it stays null until the first
     * search result or the first time the box is emptied.
     */
    private RecyclerCommonAdapter<UserBean> commonAdapter;
    /**
     * Search results. This list is cleared and refilled in place rather than reassigned, so it
     * stays the same object that was handed to commonAdapter when the adapter was created.
     */
    private List<UserBean> userBeanList = new ArrayList<>();
    /**
     * Nearby users. Entries are only ever appended here, and the list is handed to
     * mRecommendCommonAdapter on first display.
     */
    private List<UserBean> mRecommendBeanList = new ArrayList<>();
    private RecyclerCommonAdapter<UserBean> mRecommendCommonAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_add;
    }


    /**
     * Handles the three clickable views registered in initEvent. Any other id falls through the
     * switch and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_activity_search_add_back:
                finish();
                break;
            case R.id.tv_activity_search_add_search:
                // Trimming means whitespace-only input counts as empty, so it shows the prompt
                // toast instead of sending a request.
                String searchKey = mSearchET.getText().toString().trim();
                if (TextUtils.isEmpty(searchKey)) {
                    ToastUtil.showShort(mActivity, R.string.please_input_search_content);
                } else {
                    searchUser(searchKey);
                }
                break;
            case R.id.iv_activity_search_add_clean:
                // Clearing the text fires the TextWatcher's afterTextChanged with an empty string,
                // which hides the account row and empties the result list.
                mSearchET.setText("");
                break;
        }
    }

    @Override
    public void initView() {
        // Every view field is assigned here. initEvent and the adapters dereference these fields,
        // so this method must run before either of them.
        mBackLL = byId(R.id.ll_activity_search_add_back);
        mSearchET = byId(R.id.et_activity_search_add_content);
        mSearchConfirmTV = byId(R.id.tv_activity_search_add_search);
        mSearchCleanIV = byId(R.id.iv_activity_search_add_clean);
        mSearchAccountLL = byId(R.id.ll_activity_search_add_account);
        mSearchKeyTV = byId(R.id.tv_activity_search_add_id);
        mSearchUserRV = byId(R.id.rv_activity_search_add_list);
        mRemindTV = byId(R.id.tv_activity_search_add_remind);
        mEmptyLine = byId(R.id.view_activity_search_add_empty);
        mRecommendRV = byId(R.id.rv_activity_search_add_recommend);
    }

    @Override
    public void initData() {
        // Registration is paired with the unregister call in onDestroy on the same mActivity
        // object, so UpdateUserInfoEvent can run while the screen exists.
        EventBus.getDefault().register(mActivity);
        getRecommendData();
    }

    @Override
    public void initEvent() {
        // The activity itself receives these clicks, so its onClick switch must cover each id
        // registered here.
        mBackLL.setOnClickListener(this);
        mSearchConfirmTV.setOnClickListener(this);
        mSearchCleanIV.setOnClickListener(this);
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty input only updates the echo row. It does not start a search, and the
                // results list is left unchanged until the search button is tapped.
                String input = editable.toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    mRemindTV.setVisibility(View.GONE);
                    mSearchCleanIV.setVisibility(View.VISIBLE);
                    mSearchAccountLL.setVisibility(View.VISIBLE);
                    mSearchKeyTV.setText(input);
                } else {
                    // Empty input clears the results and redraws the list, which makes
                    // showAddUserRecyclerView show the empty-result prompt and divider.
                    mSearchCleanIV.setVisibility(View.INVISIBLE);
                    mSearchAccountLL.setVisibility(View.GONE);
                    userBeanList.clear(); //输入为空
                    showAddUserRecyclerView();
                }
            }
        });
    }

    /**
     * Describe: 根据关键字搜索用户
     */
    private void searchUser(String input) {
        // The progress dialog shown here is hidden at the start of both onSuccess and onError, so
        // it is closed on every outcome of the request.
        DialogUtil.showProgress(mActivity);
        Map<String, String> params = new HashMap<>();
        // These calls dereference AccountManager.sUserBean, so an account must already be set
        // before a search is started.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("content", input);
        //日志中不输出登录令牌
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .searchAllUser(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The info and code keys are read before the code is checked. If
                            // either key is missing, org.json throws a JSONException, which is
                            // handled in the catch block below.
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // Old results are discarded only when code is 0. On any other code
                                // the toast shows the server's info text and the previous list
                                // stays on screen.
                                userBeanList.clear();
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray userList = data.getJSONArray("userList");
                                for (int i = 0; i < userList.length(); i++) {
                                    JSONObject user = userList.getJSONObject(i);
                                    UserBean userBean = new UserBean();

                                    // Entries whose id equals the signed-in user's id are skipped.
                                    // The loop index i still counts them.
                                    if (!AccountManager.sUserBean.getId().equals(user.getString("id"))) { //过滤自己
                                        userBean.setId(user.getString("id"));
                                        userBean.setCreateTime(user.getString("createTime"));
                                        userBean.setAvatar(user.getString("headPic"));
                                        // The remark is preferred over name. For example, remark
                                        // "" with name "Li" gives nickname "Li", and remark "Boss"
                                        // gives "Boss".
                                        String nickname = user.getString("remark");
                                        if (TextUtils.isEmpty(nickname) || nickname.equals("")) {
                                            userBean.setNickname(user.getString("name"));
                                        }else {
                                            userBean.setNickname(nickname);
                                        }
                                        // typeLevel is read with getInt, so a non-numeric value
                                        // throws and aborts the whole parse.
                                        userBean.setLevel(user.getInt("typeLevel"));
                                        userBean.setAreaName(user.getString("address"));
                                        userBean.setStatus(user.getString("status"));
                                        userBean.setUserType(user.getString("type"));
                                        userBeanList.add(userBean);
                                    }
                                }
                                showAddUserRecyclerView();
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
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // The connectivity check decides which message to show. A device that is
                        // offline gets network_unconnected, and any other failure gets
                        // server_error.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Describe:显示查找搜索到的用户列表
     */
    private void showAddUserRecyclerView() {
        // The prompt and divider are shown only when the list is empty. Each branch sets its own
        // prompt text.
        if (userBeanList.size() > 0) {
            mRemindTV.setVisibility(View.GONE);
            mEmptyLine.setVisibility(View.GONE);
            mRemindTV.setText(R.string.search_add_remind);
        } else {
            mRemindTV.setVisibility(View.VISIBLE);
            mEmptyLine.setVisibility(View.VISIBLE);
            mRemindTV.setText(R.string.search_business_id_empty);
        }
        // On the first call the adapter and layout manager are attached. Later calls only notify
        // the existing adapter, because the list object it was given is refilled in place.
        if (commonAdapter == null) {
            commonAdapter = new RecyclerCommonAdapter<UserBean>(mActivity, R.layout.item_search_add_user, userBeanList) {
                @Override
                protected void convert(ViewHolder holder, UserBean userBean, int position) {
                    // The nickname fills both the name line and the business_name format string.
                    holder.setText(R.id.tv_item_search_add_user_name, userBean.getNickname());
                    holder.setText(R.id.tv_item_search_add_user_business, getString(R.string.business_name, userBean.getNickname()));
                    MsgHeadImageView headerImageView = holder.getView(R.id.mhiv_item_search_add_user_avatar);
                    TextView userIdTV = holder.getView(R.id.tv_item_search_add_user_id);
                    TextView addTV = holder.getView(R.id.tv_item_search_add_user_add);
                    View levelLayout = holder.getView(R.id.view_layout_level);
                    TextView levelTV = holder.getView(R.id.tv_layout_level_level);
                    TextView areaText = holder.getView(R.id.tv_item_search_add_user_area);
                    headerImageView.loadAvatar(userBean.getAvatar());

                    // An empty address hides the area line instead of showing a blank formatted
                    // label.
                    if (TextUtils.isEmpty(userBean.getAreaName()) || userBean.getAreaName().equals("")) {
                        areaText.setVisibility(View.GONE);
                    } else {
                        areaText.setVisibility(View.VISIBLE);
                        areaText.setText(getString(R.string.address_area, userBean.getAreaName()));
                    }

                    // The level badge appears only when the user type is the string "2". The
                    // explicit else hides it on recycled rows that had shown it.
                    if (userBean.getUserType().equals("2")) {
                        levelTV.setText("" + userBean.getLevel());
                        levelLayout.setVisibility(View.VISIBLE);
                    } else {
                        levelLayout.setVisibility(View.GONE);
                    }

                    // The key is read from the live EditText when the row is bound. Rows redrawn
                    // after the user edits the box therefore use the new text, not the term that
                    // was searched.
                    String key = mSearchET.getText().toString().trim();
                    // The shown id is createTime followed by id. For example, createTime "123" and
                    // id "45" give "12345".
                    String userId = userBean.getCreateTime() + userBean.getId();
                    LogUtil.e(TAG, "id颜色="+key+","+userId);
                    userIdTV.setText(CommonUtil.StrEqualSpanColor(mActivity, userId, key, R.color.colorBlue));

                    // The status codes map to the button text: "3" shows the green add button, "0"
                    // shows request sent, "1" shows already added, and any other value shows
                    // rejected.
                    if (userBean.getStatus().equals("3")) {//邀请好友
                        addTV.setText(R.string.add);
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                        addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_green_corner_5));
                    } else {
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                        addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                        if (userBean.getStatus().equals("0")) { //0好友申请已发送
                            addTV.setText(R.string.already_send);
                        } else if (userBean.getStatus().equals("1")) {//已添加好友
                            addTV.setText(R.string.already_add);
                        } else {//已拒绝
                            addTV.setText(R.string.already_reject);
                        }
                    }
                    // The listener is replaced on every bind so a recycled row acts on its current
                    // user. Tapping the button does something only for status "3", where it opens
                    // FriendCheckAddActivity with "apply" and the user id.
                    addTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userBean.getStatus().equals("3")) {
                                FriendCheckAddActivity.open(mActivity, "apply", userBean.getId()); //添加好友
                            }
                        }
                    });
                    // Tapping anywhere else on the row opens that user's business homepage,
                    // whatever the friend status is.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BusinessHomepageActivity.open(mActivity, userBean.getId());
                        }
                    });
                }
            };
            // The layout manager and adapter are attached only once, inside the null branch.
            mSearchUserRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mSearchUserRV.setAdapter(commonAdapter);
        } else {
            commonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Describe：获取周边用户数据
     */
    private void getRecommendData() {
        // Unlike searchUser, this request sends the local area, city and province from Constant
        // instead of a keyword, and it shows no progress dialog before sending.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("area", Constant.LOCAL_AREA);
        params.put("city", Constant.LOCAL_CITY);
        params.put("province", Constant.LOCAL_PROVINCE);
        //日志中不输出登录令牌
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .searchNearByUser(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // On success the entries are appended without clearing
                            // mRecommendBeanList first.
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray userList = data.getJSONArray("userList");
                                for (int i = 0; i < userList.length(); i++) {
                                    JSONObject user = userList.getJSONObject(i);
                                    UserBean userBean = new UserBean();
                                    if (!AccountManager.sUserBean.getId().equals(user.getString("id"))) { //过滤自己
                                        userBean.setId(user.getString("id"));
                                        userBean.setCreateTime(user.getString("createTime"));
                                        userBean.setAvatar(user.getString("headPic"));
                                        String nickname = user.getString("remark");
                                        if (TextUtils.isEmpty(nickname) || nickname.equals("")) {
                                            userBean.setNickname(user.getString("name"));
                                        }else {
                                            userBean.setNickname(nickname);
                                        }
                                        userBean.setLevel(user.getInt("typeLevel"));
                                        userBean.setAreaName(user.getString("address"));
                                        userBean.setStatus(user.getString("status"));
                                        userBean.setUserType(user.getString("type"));
                                        // Only the entry at index 0 is flagged for the recommend
                                        // label. If that first entry is the signed-in user, it is
                                        // skipped and no row gets the flag.
                                        if (i == 0) {
                                            userBean.setAdd(true);
                                        }
                                        mRecommendBeanList.add(userBean);
                                    }
                                }
                                showRecommendRecyclerView();
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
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
     * Describe: 显示周边用户列表
     */
    private void showRecommendRecyclerView() {
        // This follows the same lazy pattern as showAddUserRecyclerView, but works on
        // mRecommendBeanList and mRecommendRV.
        if (mRecommendCommonAdapter == null) {
            mRecommendCommonAdapter = new RecyclerCommonAdapter<UserBean>(mActivity, R.layout.item_search_add_user, mRecommendBeanList) {
                @Override
                protected void convert(ViewHolder holder, UserBean userBean, int position) {
                    holder.setText(R.id.tv_item_search_add_user_name, userBean.getNickname());
                    holder.setText(R.id.tv_item_search_add_user_business, getString(R.string.business_name, userBean.getNickname()));
                    MsgHeadImageView headerImageView = holder.getView(R.id.mhiv_item_search_add_user_avatar);
                    TextView userIdTV = holder.getView(R.id.tv_item_search_add_user_id);
                    TextView addTV = holder.getView(R.id.tv_item_search_add_user_add);
                    View levelLayout = holder.getView(R.id.view_layout_level);
                    TextView levelTV = holder.getView(R.id.tv_layout_level_level);
                    TextView areaText = holder.getView(R.id.tv_item_search_add_user_area);
                    TextView labelText = holder.getView(R.id.tv_item_search_add_user_label);
                    headerImageView.loadAvatar(userBean.getAvatar());

                    // The label is shown only for the entry flagged in getRecommendData. The else
                    // branch hides it on recycled rows.
                    if (userBean.isAdd()) {
                        labelText.setVisibility(View.VISIBLE);
                        labelText.setText(R.string.recommend_business_friend);
                    } else {
                        labelText.setVisibility(View.GONE);
                    }

                    if (TextUtils.isEmpty(userBean.getAreaName()) || userBean.getAreaName().equals("")) {
                        areaText.setVisibility(View.GONE);
                    } else {
                        areaText.setVisibility(View.VISIBLE);
                        areaText.setText(getString(R.string.address_area, userBean.getAreaName()));
                    }

                    if (userBean.getUserType().equals("2")) {
                        levelTV.setText("" + userBean.getLevel());
                        levelLayout.setVisibility(View.VISIBLE);
                    } else {
                        levelLayout.setVisibility(View.GONE);
                    }

                    // The id is shown as plain text here, without the keyword handling used in the
                    // search list, because this list does not depend on the search box.
                    String userId = userBean.getCreateTime() + userBean.getId();
                    userIdTV.setText(userId);

                    if (userBean.getStatus().equals("3")) {//邀请好友
                        addTV.setText(R.string.add);
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                        addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_green_corner_5));
                    } else {
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                        addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                        if (userBean.getStatus().equals("0")) { //0好友申请已发送
                            addTV.setText(R.string.already_send);
                        } else if (userBean.getStatus().equals("1")) {//已添加好友
                            addTV.setText(R.string.already_add);
                        } else {//已拒绝
                            addTV.setText(R.string.already_reject);
                        }
                    }
                    // This mirrors the search list: only status "3" opens the friend-apply screen,
                    // and tapping the row itself opens the homepage.
                    addTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userBean.getStatus().equals("3")) {
                                FriendCheckAddActivity.open(mActivity, "apply", userBean.getId()); //添加好友
                            }
                        }
                    });
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BusinessHomepageActivity.open(mActivity, userBean.getId());
                        }
                    });
                }
            };
            mRecommendRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecommendRV.setAdapter(mRecommendCommonAdapter);
        } else {
            mRecommendCommonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so views can be touched here. The
     * search runs again only while the box holds non-whitespace text, which refreshes the statuses
     * shown in the results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateUserInfoEvent(UpdateFriendStateEvent event) {
        String searchKey = mSearchET.getText().toString().trim();
        if (!TextUtils.isEmpty(searchKey)) {
            searchUser(searchKey);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops event delivery to this activity once it is destroyed.
        EventBus.getDefault().unregister(mActivity);
    }


    /**
     * Starts this screen with no extras, since its only inputs are the current account and the
     * local area constants.
     */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, SearchAddActivity.class));
    }

}
