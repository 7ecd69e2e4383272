/*
 * Reads the phone numbers from the device contacts, sends them to the server in batches of up to
 * 30, and shows the returned app users and their friend status in a list grouped by pinyin letter.
 * Once contact permission is granted, getSystemContact fills mPhoneList and calls
 * checkMemberAddType(false). That method takes the next batch from getPhoneList, which moves the
 * minPage cursor forward, and mDataStatus then decides whether the response replaces or extends
 * mMemberList before showMemberRecycleView draws it. Pull-to-refresh, clearing the search box and
 * friend-state events all start again from the first contact. Load-more fetches the next batch,
 * and an exact-number search sends only the matching contact.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.PinyinSortBaseAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.PinyinSortBean;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateFriendStateEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.PinyinUtils;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.TimeUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.valsavik.businessfastcircle.widget.PinyinSortTitleDecoration;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnEditorActionListener so that the keyboard action on the search box goes to
 * onEditorAction, which starts the exact-number search.
 */
public class ContactsPhoneActivity1 extends BaseActivity implements TextView.OnEditorActionListener {
    private static final String TAG = "ContactsPhoneActivity";
    private static final int permissionRequestCode = 1101;
    /**
     * Number of contacts sent per request. With 75 contacts the batches cover indexes 0–29, 30–59
     * and 60–74.
     */
    private static int PHONE_COUNT = 30;
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mMemberRV;
    private EditText mSearchET;
    private PinyinSortBaseAdapter<PinyinSortBean> mMemberAdapter;
    /**
     * STATUS_REFRESH and STATUS_LOAD are stored in mDataStatus. The response callbacks use it to
     * pick which indicator of the refresh layout to finish, and whether mMemberList is cleared
     * before the new rows are added.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    private int mDataStatus = STATUS_REFRESH;
    private int mPage = 0;
    /**
     * Index in mPhoneList of the next contact to send, not a page number. getPhoneList moves it
     * forward, and every path that restarts from the top resets it to 0.
     */
    private int minPage = 0;
    /**
     * Backing list of the adapter. The adapter is constructed with this same list, so it is
     * cleared and filled in place and then redrawn with notifyDataSetChanged.
     */
    private List<PinyinSortBean> mMemberList = new ArrayList<>();
    private LinearLayout mSelectTeamLL;
    private ScrollView mSelectMemberLL;
    private TextView mSelectSearchTV;
    private LinearLayout mTopSelectLL;
    private View mEmptyView;
    /**
     * Device contacts that passed the phone-number check in getSystemContact. Both the batch
     * upload and the local search read from this list.
     */
    private List<UserBean> mPhoneList = new ArrayList<>();
    /**
     * phones and name hold the contact matched by queryMember. checkMemberAddType(true) sends them
     * as a one-element array.
     */
    private String phones = "";
    private String name = "";
    private boolean getSearch;
    /**
     * Start time used only by the elapsed-time log lines.
     */
    private long mBeginTime;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select_member;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.contact_business_friend));
        mRefreshLayout = byId(R.id.srl_activity_select_member);
        mMemberRV = byId(R.id.rv_activity_select_member);
        mSearchET = byId(R.id.et_activity_select_member_search);
        mSelectTeamLL = byId(R.id.ll_activity_select_member_team);
        mSelectMemberLL = byId(R.id.sv_activity_select_member_top);
        mSelectSearchTV = byId(R.id.et_activity_select_member_top);
        mTopSelectLL = byId(R.id.ll_activity_select_member_list);
        mEmptyView = byId(R.id.view_layout_no_data);
        StyleUtil.setSmartRefreshStyle(mActivity, mRefreshLayout);
    }

    @Override
    public void initData() {
        // Registration lets the UpdateFriendStateEvent subscriber below receive events. onDestroy
        // unregisters the same object.
        EventBus.getDefault().register(mActivity);
        // Below Android M, permissions are granted at install time, so the contacts are read at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //请求权限 read_contacts
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together even when only one is missing. Loading
                // then continues in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS},
                        permissionRequestCode);//自定义的code
            } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS},
                        permissionRequestCode);//自定义的code
            } else {
                mBeginTime = System.currentTimeMillis();
                getSystemContact();
            }
        } else {
            mBeginTime = System.currentTimeMillis();
            getSystemContact();
        }
        mSearchET.setOnEditorActionListener(this);
    }

    @Override
    public void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting minPage makes getPhoneList start again from the first contact, and
                // STATUS_REFRESH makes the response replace the list instead of appending to it.
                mDataStatus = STATUS_REFRESH;
                mPage = 0;
                minPage = 0;
                checkMemberAddType(false);//检测用户是否可以添加好友
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // minPage is left where the last batch ended, so this request sends the next batch
                // of contacts and its rows are appended.
                mDataStatus = STATUS_LOAD;
                mPage++;
                checkMemberAddType(false);//检测用户是否可以添加好友
            }
        });
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied box triggers a reload, which brings back the full batched list
                // after a search. Typed text does nothing until the keyboard action is pressed.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mDataStatus = STATUS_REFRESH;
                    minPage = 0;
                    checkMemberAddType(false);//检测用户是否可以添加好友
                }
            }
        });
        mBackLL.setOnClickListener(this);
        mSelectTeamLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();//返回上一页
                break;
            case R.id.ll_activity_select_member_team:
                // Opens the team-selection screen with the "chat" argument.
                SelectChatTeamActivity.open(mActivity, "chat");
                break;
        }
    }

    /**
     * 显示用户列表
     */
    private void showMemberRecycleView() {
        // The no-data view is shown whenever the current result list is empty, including after a
        // refresh that returned no users.
        if (mMemberList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // The adapter, layout manager and letter decoration are set up once, on the first
        // successful response. Later calls only redraw.
        if (mMemberAdapter == null) {
            //支持得到拼音排序适配器
            mMemberAdapter = new PinyinSortBaseAdapter<PinyinSortBean>(mActivity, R.layout.item_select_member, mMemberList) {
                @Override
                protected void convert(ViewHolder viewHolder, final PinyinSortBean pinyinSortBean, int position) {
                    // The cast is valid because checkMemberAddType only ever stores UserBean
                    // values in the list.
                    Glide.with(mActivity).load(((UserBean) pinyinSortBean.getValue()).getAvatar()).into((MsgHeadImageView) viewHolder.getView(R.id.miv_item_select_member_avatar));
                    ImageView selectIV = viewHolder.getView(R.id.iv_item_select_member_selected);
                    TextView addTV = viewHolder.getView(R.id.tv_item_select_member_add);
                    TextView statusTV = viewHolder.getView(R.id.tv_item_select_member_app_name);
                    final String status = ((UserBean) pinyinSortBean.getValue()).getStatus();
                    statusTV.setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.tv_item_select_member_nickname, ((UserBean) pinyinSortBean.getValue()).getNickname());
                    // The second text line shows the server's nickName field, stored as remark,
                    // inside the app_user_name string.
                    statusTV.setText(getString(R.string.app_user_name, ((UserBean) pinyinSortBean.getValue()).getRemark()));
                    selectIV.setVisibility(View.GONE);
                    addTV.setVisibility(View.VISIBLE);
                    // Server status codes map to labels: "0" shows already_send, "1" shows
                    // had_add_friend and "2" shows had_add_refuse, all with the same blue-on-white
                    // style. Any other value shows the green send button.
                    if (status.equals("0")) {
                        addTV.setText(R.string.already_send);
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                        addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                    } else if (status.equals("1")) {
                        addTV.setText(R.string.had_add_friend);
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                        addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                    } else if (status.equals("2")) {
                        addTV.setText(R.string.had_add_refuse);
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                        addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                    } else {
                        addTV.setText(R.string.send);
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                        addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_green_corner_5));
                    }
                    addTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only status "3" opens the friend-application screen for this user's
                            // id. Tapping a row with any other status does nothing.
                            if (status.equals("3")) {
                                FriendCheckAddActivity.open(mActivity, "apply", ((UserBean) pinyinSortBean.getValue()).getId());
                            }
                        }
                    });
                }
            };
            mMemberRV.setLayoutManager(new LinearLayoutManager(mActivity));
            //设置RecyclerView 分组效果
            PinyinSortTitleDecoration.TitleAttributes attributes = new PinyinSortTitleDecoration.TitleAttributes(mActivity);
            attributes.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGray6));
            attributes.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGray));
            attributes.setTextSize(16);
            attributes.setItemHeight(24);
            attributes.setTextPadding(15);
            PinyinSortTitleDecoration decoration = new PinyinSortTitleDecoration(attributes);
            mMemberRV.addItemDecoration(decoration);
            mMemberRV.setAdapter(mMemberAdapter);
        } else {
            mMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 检测用户的添加状态
     *
     * @param type false:加载数据，true:展示搜索到的用户
     */
    private void checkMemberAddType(final boolean type) {
        Map<String, String> params = new HashMap<>();
        // Every request carries the logged-in user's id and login token from AccountManager.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        // true sends only the contact found by queryMember. false sends the next batch, and
        // getPhoneList advances minPage as a side effect.
        if (type) {
            //搜搜指定数据
            JSONArray phoneArray = new JSONArray();
            try {
                JSONObject phoneObject = new JSONObject();
                phoneObject.put("phone", phones);
                phoneObject.put("name", name);
                phoneArray.put(phoneObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("jsonString", phoneArray.toString());
        } else {
            params.put("jsonString", getPhoneList());
        }
        LogUtil.e(TAG, params.get("jsonString"));
        // The parameter map is passed through RequestManager.encryptParams before the getPhoneInfo
        // call is queued.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getPhoneInfo(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        // Closes the progress dialog opened by getSystemContact or onEditorAction.
                        // Paths that never showed it are unaffected by this call.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        LogUtil.e(TAG, "checkMemberAddType===" + TimeUtil.getCurrentTime("HH:mm:ss"));
                        LogUtil.e(TAG, "checkMemberAddType" + (System.currentTimeMillis() - mBeginTime));
                        // Stops whichever loading indicator matches the current mode, so the
                        // layout does not keep spinning once the response arrives.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mRefreshLayout.finishLoadMore();
                                break;
                        }
                        try {
                            JSONObject baseObject = new JSONObject(json);
                            String info = baseObject.getString("info");
                            // A code of 0 means success. Any other code only shows the server's
                            // info text and leaves the list as it was.
                            if (baseObject.getInt("code") == 0) {
                                // Only a refresh replaces the list; a load-more appends to it. A
                                // search (type true) sets STATUS_REFRESH first, so its result
                                // replaces the list.
                                if (mDataStatus == STATUS_REFRESH) {
                                    mMemberList.clear();
                                }
                                JSONObject responseObject = baseObject.getJSONObject("data");
                                // Each entry of userTempList becomes one row. getString throws if
                                // any field is missing, which sends control to the data-exception
                                // toast below.
                                JSONArray phoneArray = responseObject.getJSONArray("userTempList");
                                for (int i = 0; i < phoneArray.length(); i++) {
                                    JSONObject phoneObject = phoneArray.getJSONObject(i);
                                    UserBean userBean = new UserBean();
                                    userBean.setId(phoneObject.getString("id"));
                                    // The server's name field becomes the nickname, and the sort
                                    // letter is derived from that nickname.
                                    userBean.setNickname(phoneObject.getString("name"));//需要根据nickname转拼音
                                    userBean.setAvatar(phoneObject.getString("headPic"));
                                    userBean.setPhone(phoneObject.getString("phone"));
                                    userBean.setStatus(phoneObject.getString("status"));
                                    userBean.setRemark(phoneObject.getString("nickName"));
                                    PinyinSortBean pinyinSortBean = new PinyinSortBean<UserBean>();
                                    pinyinSortBean.setValue(userBean);
                                    String pinYin = PinyinUtils.getPingYin(userBean.getNickname());
                                    // The first pinyin character is upper-cased. An empty pinyin
                                    // gives "", and "" or a result such as "9" fails the [A-Z]
                                    // test and is grouped under "#".
                                    String sortString = TextUtils.isEmpty(pinYin) ? "" : pinYin.substring(0, 1).toUpperCase();
                                    if (sortString.matches("[A-Z]")) {
                                        pinyinSortBean.setSortLetters(sortString.toUpperCase());
                                    } else {
                                        pinyinSortBean.setSortLetters("#");
                                    }
                                    mMemberList.add(pinyinSortBean);
                                }
                                showMemberRecycleView();
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    // Failures finish the same indicator as a success would. The message depends
                    // on whether the device has a network connection.
                    @Override
                    public void onError(Throwable e) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mRefreshLayout.finishLoadMore();
                                break;
                        }
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 生成手机号数据
     *
     * @return 下一批手机号的JSON数组字符串
     */
    private String getPhoneList() {
        // sum is the number of contacts not yet sent. With 75 contacts and minPage at 60, sum is
        // 15, which is below 30, so max becomes 75.
        int sum = mPhoneList.size() - minPage;
        UserBean userBean;
        JSONArray phoneArray = new JSONArray();
        if (sum > 0) {
            int max;
            // The batch is capped at PHONE_COUNT entries past minPage.
            if (sum > PHONE_COUNT) {
                max = minPage + PHONE_COUNT;
            } else {
                max = minPage + sum;
            }
            LogUtil.e(TAG, "当前的手机号位置min=" + minPage);
            LogUtil.e(TAG, "当前的手机号位置max=" + max);
            for (int i = minPage; i < max; i++) {
                try {
                    userBean = mPhoneList.get(i);
                    JSONObject phoneObject = new JSONObject();
                    phoneObject.put("phone", userBean.getPhone());
                    phoneObject.put("name", userBean.getNickname());
                    phoneArray.put(phoneObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The cursor is moved past the batch. After the last batch sum is 0, and later calls
            // return "[]" until a refresh resets minPage.
            minPage = max;
        }
        return phoneArray.toString();
    }

    /**
     * Starts this screen with no extras, since all its data comes from the device contacts and the
     * server.
     */
    public static void open(Activity activity) {
        Intent starter = new Intent(activity, ContactsPhoneActivity1.class);
        activity.startActivity(starter);
    }

    private void getSystemContact() {
        CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
        LogUtil.e(TAG, "联系人获取时间=" + (System.currentTimeMillis() - mBeginTime));
        UserBean userBean;
        // The list is rebuilt from scratch each time, so a second call after a permission grant
        // does not duplicate entries.
        mPhoneList.clear();
        ContentResolver resolver = mActivity.getContentResolver();
        // A null projection returns all columns. Each row is one phone number, so a contact with
        // two numbers adds two entries.
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                userBean = new UserBean();
                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));//得到手机号码
                String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));//得到联系人名称
                // Rows with an empty number, or one that CommonUtil.isPhone rejects, are skipped
                // and never sent.
                if (!TextUtils.isEmpty(phoneNumber) && CommonUtil.isPhone(phoneNumber)) {
                    userBean.setNickname(contactName);
                    userBean.setPhone(phoneNumber);
                    mPhoneList.add(userBean);
                }
            }
            phoneCursor.close();
        }
        // Pull-to-refresh is turned on only after the contact list exists.
        mRefreshLayout.setEnableRefresh(true);
        // Sends the first batch. On a fresh screen minPage is 0 and mDataStatus is STATUS_REFRESH.
        checkMemberAddType(false);
        LogUtil.e(TAG, mPhoneList.size() + "联系人获取时间结束=" + (System.currentTimeMillis() - mBeginTime));
    }

    /**
     * 更新用户状态
     */
    @Subscribe
    public void UpdateFriendStateEvent(UpdateFriendStateEvent updateFriendStateEvent) {
        // A friend-state change elsewhere reloads from the first contact, so the status labels in
        // the list match the server again.
        mDataStatus = STATUS_REFRESH;
        minPage = 0;
        checkMemberAddType(false);//检测用户是否可以添加好友
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action starts a search. The method returns true in both branches, so every
        // editor action is consumed here.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
            queryMember();
            return true;
        }
        return true;
    }

    private void queryMember() {
        getSearch = false;
        // The text is compared to the stored numbers exactly after trimming, with no reformatting.
        // The first equal number wins.
        String phone = mSearchET.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CustomDialogUtil.hideProgress();
            return;
        }
        for (UserBean userBean : mPhoneList) {
            if (phone.equals(userBean.getPhone())) {
                phones = userBean.getPhone();
                name = userBean.getNickname();
                getSearch = true;
                break;
            } else {
                getSearch = false;
            }
        }
        if (getSearch) {
            // STATUS_REFRESH makes the single search result replace the current list instead of
            // being appended.
            mDataStatus = STATUS_REFRESH;
            checkMemberAddType(true);//检测用户是否可以添加好友
        } else {
            //展示搜索不到用户的提示
            CustomDialogUtil.hideProgress();
            ToastUtil.showShort(mActivity, R.string.miss_search_contacts_phone);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // The results follow the order of the request array: index 0 is READ_CONTACTS and
            // index 1 is WRITE_CONTACTS. Both must be granted, and a denial only shows a toast, so
            // the contacts are never loaded.
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_contacts_permission));
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_contacts_permission));
            } else {
                // The timer is restarted so the logged load time covers only the read after the
                // grant.
                mBeginTime = System.currentTimeMillis();
                getSystemContact();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData, so the EventBus subscriber stops receiving events
        // once the activity is gone.
        EventBus.getDefault().unregister(mActivity);
    }
}
