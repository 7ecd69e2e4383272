package com.valsavik.businessfastcircle.ui.message;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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

public class ContactsPhoneOldActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        TextView.OnEditorActionListener {

    private static final String TAG = "ContactsPhoneActivity";

    private TextView mTitleTV;
    private LinearLayout mBackLL;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mMemberRV;
    private View mEmptyView;
    private LinearLayout mTopSelectLL,mSelectTeamLL;
    private ScrollView mSelectMemberLL;
    private TextView mSelectSearchTV;

    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    /**
     * This decides which indicator a request's callback finishes, and is set by the pull gesture
     * that started the request.
     */
    private int mDataStatus = STATUS_REFRESH;
    private int mPage = 1;
    private EditText mSearchET;

    private boolean isFirstChange;
    private boolean getSearch;

    private PinyinSortBaseAdapter<PinyinSortBean> mMemberAdapter;
    private List<PinyinSortBean> mMemberList = new ArrayList<>();
    private List<UserBean> mPhoneList = new ArrayList<>();

    /**
     * These hold the last exact search match and are sent only when isSearch is true.
     */
    private String phones = "", name = "";
    /**
     * This holds every phone entry read from the contacts as {phone, name}. It is rebuilt on each
     * loader result.
     */
    private JSONArray phoneArray = new JSONArray();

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
        StyleUtil.setSmartRefreshStyle(mActivity, mRefreshLayout);
        mMemberRV = byId(R.id.rv_activity_select_member);
        mSearchET = byId(R.id.et_activity_select_member_search);
        mSelectTeamLL = byId(R.id.ll_activity_select_member_team);
        mSelectMemberLL = byId(R.id.sv_activity_select_member_top);
        mSelectSearchTV = byId(R.id.et_activity_select_member_top);
        mTopSelectLL = byId(R.id.ll_activity_select_member_list);
        mEmptyView = byId(R.id.view_layout_no_data);
    }


    @Override
    public void initData() {
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(mActivity);

        // From API 23 both READ and WRITE contacts must be granted before the loader starts. If
        // either is missing, both are requested and loading resumes in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                //进入到这里代表没有权限
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, permissionRequestCode);
            } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                //进入到这里代表没有权限
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, permissionRequestCode);
            } else {
                mBeginTime = System.currentTimeMillis();
                // STATUS_LOAD doubles as the loader id. initLoader reuses an existing loader with
                // this id instead of creating a new one.
                getSupportLoaderManager().initLoader(STATUS_LOAD, null, this);
            }
        } else {
            mBeginTime = System.currentTimeMillis();
            getSupportLoaderManager().initLoader(STATUS_LOAD, null, this);

        }

        mSearchET.setOnEditorActionListener(this);
    }


    @Override
    public void initEvent() {

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                mDataStatus = STATUS_REFRESH;
                mPage = 1;
                checkMemberAddType(false);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                mDataStatus = STATUS_LOAD;
                // mPage is advanced here, but the request below sends only userId, loginToken and
                // jsonString.
                mPage++;
                checkMemberAddType(false);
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
                // Any non-empty edit re-sends the full contact list with isSearch false. Clearing
                // the field triggers nothing.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    checkMemberAddType(false);
                }
            }
        });

        mBackLL.setOnClickListener(this);
        mSelectTeamLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;

            case R.id.ll_activity_select_member_team:
                // The team selection screen is opened in "chat" mode.
                SelectChatTeamActivity.open(mActivity,"chat");
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus change is logged, as a timing mark beside the onLoadFinished and
        // checkMemberAddType logs.
        if (!isFirstChange) {
            isFirstChange = true;

            LogUtil.e(TAG, "onWindowFocusChanged" + TimeUtil.getCurrentTime("HH:mm:ss"));
        }
    }

    private void showMemberRecycleView() {
        // The empty view shows whenever the server returns no users.
        if (mMemberList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // The adapter is built once around the mMemberList reference. After that only
        // notifyDataSetChanged runs, so the list must be changed in place with clear and add,
        // never reassigned.
        if (mMemberAdapter == null) {

            mMemberAdapter = new PinyinSortBaseAdapter<PinyinSortBean>(mActivity, R.layout.item_select_member, mMemberList) {
                @Override
                protected void convert(ViewHolder holder, PinyinSortBean pinyinSortBean, int position) {
                    Glide.with((Activity) mActivity).load(((UserBean) pinyinSortBean.getValue()).getAvatar()).into((MsgHeadImageView) holder.getView(R.id.miv_item_select_member_avatar));
                    ImageView selectedIV = holder.getView(R.id.iv_item_select_member_selected);
                    TextView addTV = holder.getView(R.id.tv_item_select_member_add);
                    TextView appNameTV = holder.getView(R.id.tv_item_select_member_app_name);

                    String status = ((UserBean) pinyinSortBean.getValue()).getStatus();

                    appNameTV.setVisibility(View.VISIBLE);

                    holder.setText(R.id.tv_item_select_member_nickname, ((UserBean) pinyinSortBean.getValue()).getNickname());
                    appNameTV.setText(getString(R.string.app_user_name, ((UserBean) pinyinSortBean.getValue()).getRemark()));

                    selectedIV.setVisibility(View.GONE);
                    addTV.setVisibility(View.VISIBLE);

                    // Status "0", "1" and "2" show a white label for sent, added and refused. Any
                    // other value shows the green send button.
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
                        public void onClick(View v) {
                            // Only status "3" opens the apply screen. A tap on any other row,
                            // including one showing the send label, does nothing.
                            if (status.equals("3")) {
                                FriendCheckAddActivity.open(mActivity,"apply",((UserBean) pinyinSortBean.getValue()).getId());
                            }

                        }
                    });

                }
            };
            mMemberRV.setLayoutManager(new LinearLayoutManager(mActivity));
            PinyinSortTitleDecoration.TitleAttributes attributes = new PinyinSortTitleDecoration.TitleAttributes(mActivity);
            attributes.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGray6));
            attributes.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGray));
            attributes.setTextSize(16);
            attributes.setItemHeight(24);
            attributes.setTextPadding(15);
            PinyinSortTitleDecoration titleDecoration = new PinyinSortTitleDecoration(attributes);
            mMemberRV.addItemDecoration(titleDecoration);
            mMemberRV.setAdapter(mMemberAdapter);


        } else {
            mMemberAdapter.notifyDataSetChanged();
        }

    }

    private void checkMemberAddType(boolean isSearch) {

        Map<String, String> params = new HashMap<>();

        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());

        if (isSearch) {
            //精准搜索好友

            JSONArray jsonArray = new JSONArray();
            try {
                JSONObject object = new JSONObject();

                object.put("phone",phones);
                object.put("name",name);

                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // jsonString is a JSON array of {phone, name} objects, the same shape as phoneArray.
            params.put("jsonString", jsonArray.toString());
        } else {
            //获取手机通讯录联系人
            params.put("jsonString", phoneArray.toString());
        }
        LogUtil.e(TAG, params.toString());
        // The parameters go through RequestManager.encryptParams before the getPhoneInfo call.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getPhoneInfo(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);

                        LogUtil.e(TAG, "checkMemberAddType===" + TimeUtil.getCurrentTime("HH:mm:ss"));
                        LogUtil.e(TAG, "checkMemberAddType" + (System.currentTimeMillis() - mBeginTime));

                        // mDataStatus selects which indicator to stop, refresh or load more. The
                        // error branch below does the same, so neither gesture stays spinning.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mRefreshLayout.finishLoadMore();
                                break;
                        }
                        try {
                            JSONObject rootJson = new JSONObject(result);
                            // A reply without "info" or "code" throws here and ends in the data
                            // exception toast, not the server message.
                            String info = rootJson.getString("info");

                            if (rootJson.getInt("code") == 0) {
                                // The list is cleared on every successful reply, so refresh and
                                // load more both replace the whole list rather than appending a
                                // page.
                                mMemberList.clear();

                                // The reply must hold data.userTempList. Every field read below is
                                // required, and one missing key aborts the whole list.
                                JSONArray list = rootJson.getJSONObject("data").getJSONArray("userTempList");
                                for (int i = 0; i < list.length(); i++) {

                                    JSONObject jsonObject = list.getJSONObject(i);
                                    UserBean userBean = new UserBean();
                                    userBean.setId(jsonObject.getString("id"));
                                    userBean.setNickname(jsonObject.getString("name"));
                                    userBean.setAvatar(jsonObject.getString("headPic"));
                                    userBean.setPhone(jsonObject.getString("phone"));
                                    userBean.setStatus(jsonObject.getString("status"));
                                    userBean.setRemark(jsonObject.getString("nickName"));
                                    PinyinSortBean<UserBean> bean = new PinyinSortBean<>();
                                    bean.setValue(userBean);
                                    // Contacts are grouped under the uppercased first letter of
                                    // the nickname's pinyin, for example a pinyin starting with
                                    // "z" goes under "Z". An empty pinyin, or one starting with a
                                    // digit or symbol, goes under "#".
                                    String pingYin = PinyinUtils.getPingYin(userBean.getNickname());
                                    String firstChar = "";
                                    if (!TextUtils.isEmpty(pingYin)) {
                                        firstChar = pingYin.substring(0, 1).toUpperCase();
                                    }
                                    if (firstChar.matches("[A-Z]")) {
                                        bean.setSortLetters(firstChar.toUpperCase());
                                    } else {
                                        bean.setSortLetters("#");
                                    }
                                    mMemberList.add(bean);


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

                    @Override
                    public void onError(Throwable error) {

                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, error.getMessage());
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

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ContactsPhoneOldActivity.class));
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        LogUtil.e(TAG, "onCreateLoader" + TimeUtil.getCurrentTime("HH:mm:ss"));
        //查询联系人contactId
        String[] reslut = new String[]{ContactsContract.Contacts._ID};
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        return new CursorLoader(mActivity, uri, reslut, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // With a null cursor nothing is sent to the server, and the progress dialog is only
        // closed.
        if (cursor != null) {

            ContentResolver resolver = mActivity.getContentResolver();
            mPhoneList.clear();
            // A fresh array replaces the old one, so a reload does not append the contacts a
            // second time to what the server receives.
            phoneArray = new JSONArray();

            while (cursor.moveToNext()) {

                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                //display_name 为姓名, data1 为手机号
                String[] reslut2 = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
                // One Phone query runs per contact id, with the id concatenated into the
                // selection. A contact with several numbers yields one entry per number, and one
                // with no number yields none.
                Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, reslut2, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                while (phones.moveToNext()) {
                    String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String nickname = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    UserBean userBean = new UserBean();
                    userBean.setPhone(phone);
                    userBean.setNickname(nickname);
                    mPhoneList.add(userBean);

                    try {
                        JSONObject object = new JSONObject();

                        object.put("phone",phone);
                        object.put("name",nickname);

                        phoneArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Each per-contact cursor is closed before the next contact is read. The outer
                // cursor belongs to the CursorLoader and is not closed here.
                phones.close();


            }
            // Refresh and load more are enabled once phoneArray holds the contacts, so later pulls
            // send the full list.
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableLoadMore(true);

            LogUtil.e(TAG, "onLoadFinished" + (System.currentTimeMillis() - mBeginTime));
            LogUtil.e(TAG, "onLoadFinished===" + TimeUtil.getCurrentTime("HH:mm:ss"));
            CustomDialogUtil.hideProgress();
            checkMemberAddType(false);

        } else {
            CustomDialogUtil.hideProgress();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * A friend state change reloads the whole list from the full contact array.
     */
    @Subscribe
    public void UpdateFriendStateEvent(UpdateFriendStateEvent friendStateEvent){
        checkMemberAddType(false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                // The progress dialog opened here is hidden on every path of queryMember and in
                // both request callbacks.
                CustomDialogUtil.showProgress(mActivity, "正在加载...");

                queryMember();
                break;
        }
        // Returning true consumes every editor action, not only DONE.
        return true;
    }


    /**
     * The search must equal a stored number exactly after trimming. The number is compared as the
     * contacts provider returns it, so a differently formatted number does not match.
     */
    private void queryMember() {
        getSearch = false;
        String search = mSearchET.getText().toString().trim();
        if (!TextUtils.isEmpty(search)) {
            for (UserBean user : mPhoneList) {
                if (search.equals(user.getPhone())) {
                    // The match is kept in phones and name, which checkMemberAddType(true) sends
                    // as a one-element array.
                    phones = user.getPhone();
                    name = user.getNickname();
                    getSearch = true;
                    break;
                } else {
                    getSearch = false;
                }
            }
            if (getSearch) {
                checkMemberAddType(true);
            } else {
                CustomDialogUtil.hideProgress();
                ToastUtil.showShort(mActivity, R.string.miss_search_contacts_phone);
            }

        }else{
            // An empty search sends nothing and only closes the dialog opened in onEditorAction.
            CustomDialogUtil.hideProgress();
        }

    }

    private static final int permissionRequestCode = 1101;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Results follow the request order, with index 0 for READ and index 1 for WRITE. The
            // loader starts only when both are granted.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //拒绝权限、权限部分或全部获取失败
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_contacts_permission));
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_contacts_permission));
            } else {
                getSupportLoaderManager().initLoader(STATUS_LOAD, null, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops friend state events from reaching this screen after it is destroyed.
        EventBus.getDefault().unregister(mActivity);
    }
}
