/*
 * Shows one screen for two friend flows: sending a friend request (apply) and answering a received
 * one (agree or refuse). The type extra set by open picks the mode. initData reads it, shows the
 * matching views and loads the user's groups into a single-choice tag layout, whose last, unnamed
 * tag opens the add-group screen. The chosen group (categoryBean) and the text fields feed either
 * sendUserToFriend or addRefuseFriend. Both post encrypted parameters and toast the outcome, and
 * on success post UpdateFriendStateEvent and finish. Between initData and onDestroy the screen
 * listens on EventBus, and an UpdateGroupStateEvent reloads the group list.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.CategoryBean;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateFriendStateEvent;
import com.valsavik.businessfastcircle.event.UpdateGroupStateEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.message.group.GroupAddActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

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

/*
* 好友验证和添加界面
* */
public class FriendCheckAddActivity extends BaseActivity {

    private static final String TAG = "FriendCheckAddActivity";
    /**
     * Intent extra keys: type selects the mode, user_id carries the target id for an apply, and
     * user carries the received application as a parcelled UserBean.
     */
    private static final String EXTRA_FRIEND_TYPE = "type";
    private static final String EXTRA_FRIEND_USER = "user";
    private static final String EXTRA_FRIEND_ID = "user_id";
    /**
     * Sent as the style parameter of addRefuseFriend, so the server receives "0" for refuse and
     * "1" for agree.
     */
    private static final int REFUSE = 0;
    private static final int AGREE = 1;
    /**
     * Set only from the type extra in initData; any value other than FRIEND_APPLY leads to the
     * received layout.
     */
    private String mType;
    /**
     * Filled only in the received mode; addRefuseFriend, the input tap and the greeting all read
     * it, so those paths belong to that mode.
     */
    private UserBean mUserBean;
    /**
     * Filled only in the apply mode and sent as toUserId.
     */
    private String mUserId;
    /**
     * Written just before addRefuseFriend so the response callback can tell agree from refuse when
     * it picks the toast and decides on the greeting.
     */
    private int mSelectType;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private TextView mTypeTitleTV;
    private LinearLayout mSendContentLL;
    private EditText mTopInfoET;
    private EditText mRemarkET;
    private TagFlowLayout mGroupTFL;
    private LinearLayout mBottomLL;
    private TextView mRefuseTV;
    private TextView mAgreeTV;
    private LinearLayout mReceiveContentLL;
    private LinearLayout mReceiveRemarkLL;
    private TextView mReceiveRemarkTV;
    private TextView mReceiveInputTV;

    /**
     * Group tags in server order, followed by one unnamed bean that serves as the add-group entry;
     * the adapter and the click listener both index it by the same position.
     */
    private List<CategoryBean> mGroupList = new ArrayList<>();
    /**
     * This is the group chosen in the tag layout. It is null while no named tag is chosen, and
     * both send and agree refuse to proceed while it is null.
     */
    private CategoryBean categoryBean;
    /**
     * Rebuilt by showGroupListData on every successful group load.
     */
    private TagAdapter<CategoryBean> mGroupAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_friend_check_add;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mOperateTV = (TextView) byId(R.id.tv_layout_msg_top_bar_operate);
        // The top bar's operate button is turned into the send button; initData hides it again in
        // the received mode.
        mOperateTV.setText(R.string.send);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue9));
        mOperateTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite));

        mTypeTitleTV = (TextView) byId(R.id.tv_activity_friend_check_add_type);
        mSendContentLL = (LinearLayout) byId(R.id.ll_activity_friend_check_add_send);
        mTopInfoET = (EditText) byId(R.id.et_activity_friend_check_add_name);
        mRemarkET = (EditText) byId(R.id.et_activity_friend_check_add_remark);
        mGroupTFL = (TagFlowLayout) byId(R.id.tfl_activity_friend_check_add_tag);
        mBottomLL = (LinearLayout) byId(R.id.ll_activity_friend_check_add_bottom);
        mRefuseTV = (TextView) byId(R.id.tv_activity_friend_check_add_refuse);
        mAgreeTV = (TextView) byId(R.id.tv_activity_friend_check_add_agree);
        mReceiveContentLL = (LinearLayout) byId(R.id.ll_activity_friend_check_add_receive);
        mReceiveRemarkLL = (LinearLayout) byId(R.id.ll_activity_friend_check_add_remark);
        mReceiveRemarkTV = (TextView) byId(R.id.tv_activity_friend_check_add_remark);
        mReceiveInputTV = (TextView) byId(R.id.tv_activity_friend_check_add_input);
    }

    @Override
    public void initData() {
        // Registered before the first load, so a group added later arrives as
        // UpdateGroupStateEvent and triggers a reload; onDestroy undoes this.
        EventBus.getDefault().register(mActivity);

        // The type extra must be present, since equals is called on it directly.
        mType = getIntent().getStringExtra(EXTRA_FRIEND_TYPE);
        if (mType.equals(FRIEND_APPLY)) {
            // The apply mode keeps the default send layout, takes only the target id from the
            // intent and shows the send button.
            mUserId = getIntent().getStringExtra(EXTRA_FRIEND_ID);
            mTitleTV.setText(R.string.friend_check_apply);
            mOperateTV.setVisibility(View.VISIBLE);
        } else {
            // The received mode swaps the send section for the received one and the bottom
            // refuse/agree bar. It pre-fills the top field with the applicant's nickname and the
            // remark field with the declared text.
            mUserBean = getIntent().getParcelableExtra(EXTRA_FRIEND_USER);
            mTitleTV.setText(R.string.friend_agree);
            mOperateTV.setVisibility(View.GONE);
            mBottomLL.setVisibility(View.VISIBLE);
            mSendContentLL.setVisibility(View.GONE);
            mReceiveContentLL.setVisibility(View.VISIBLE);
            mTopInfoET.setText(mUserBean.getNickname());
            mReceiveRemarkTV.setText(getString(R.string.friend_check_receive, mUserBean.getDeclared()));
            mRemarkET.setText(mUserBean.getDeclared());
            mTypeTitleTV.setText(R.string.receive_business_friend_remark);
        }

        // Groups load in both modes, since sending and agreeing both require a chosen group.
        getGroupList();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mRefuseTV.setOnClickListener(this);
        mAgreeTV.setOnClickListener(this);
        mReceiveInputTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                //返回
                finish();
                break;
            // Sending needs a chosen group; without one only a hint is shown and no request is
            // made.
            case R.id.tv_layout_msg_top_bar_operate:
                //申请添加
                if (categoryBean != null)
                    sendUserToFriend();
                else
                    ToastUtil.showShort(mActivity, R.string.please_select_group_class);
                break;

            // Refusing checks neither the text nor the group, so groupId goes out only if a group
            // happens to be chosen.
            case R.id.tv_activity_friend_check_add_refuse:
                //拒绝
                mSelectType = REFUSE;
                addRefuseFriend();
                break;
            // Hides the received remark row and replaces the nickname in the top field with the
            // applicant's declared text. That text then becomes the remark sent on agree or
            // refuse.
            case R.id.tv_activity_friend_check_add_input:
                //添加备注
                mReceiveRemarkLL.setVisibility(View.GONE);
                mTopInfoET.setText(mUserBean.getDeclared());
                break;
            // Agree first needs a non-blank top field after trimming, then a chosen group; each
            // missing piece shows its own hint.
            case R.id.tv_activity_friend_check_add_agree:
                //同意添加
                mSelectType = AGREE;
                if (!TextUtils.isEmpty(mTopInfoET.getText().toString().trim())) {
                    if (categoryBean != null)
                        addRefuseFriend();
                    else
                        ToastUtil.showShort(mActivity, R.string.please_select_group_class);
                } else
                    ToastUtil.showShort(mActivity, R.string.please_input_friend_remark);
                break;
            default:
                break;
        }
    }

    /*
    * 获取分组列表
    * */
    private void getGroupList() {
        // The group load and both actions send the signed-in user's id and login token from
        // AccountManager.sUserBean, passed through RequestManager.encryptParams.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getMyUserGroup(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        // Hides any progress dialog before parsing; the error path does the same.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, msg);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // A non-zero code shows the server's info text and leaves the list and
                            // tags unchanged.
                            if (code == 0) {
                                // Cleared only after a zero code, so a reload replaces the groups
                                // rather than appending to them.
                                mGroupList.clear();
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray userGroupList = data.getJSONArray("userGroupList");
                                for (int i = 0; i < userGroupList.length(); i++) {
                                    JSONObject object = userGroupList.getJSONObject(i);
                                    CategoryBean categoryBean = new CategoryBean();
                                    // Only id and name are set on each bean, taken from the item's
                                    // id and content fields.
                                    categoryBean.setId(object.getString("id"));
                                    categoryBean.setName(object.getString("content"));
                                    mGroupList.add(categoryBean);
                                }
                                //无名称的标签用作新增分组入口
                                @SuppressWarnings("all")
                                CategoryBean tag = new CategoryBean();
                                mGroupList.add(tag);

                                // Tags are rebound after the add-entry bean is appended, so the
                                // entry is the last tag.
                                showGroupListData();
                            } else
                                ToastUtil.showShort(mActivity, info);
                        } catch (JSONException e) {
                            // A missing key anywhere, including info or code, lands here and shows
                            // the data exception toast.
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // Errors are told apart only by connectivity: offline gives the network
                        // hint, anything else the server error.
                        if (!NetworkUtil.isConnected())
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        else
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                    }
                });
    }

    /*
    * 显示分组列表
    * */
    private void showGroupListData() {
        // A new adapter is built on every load, so the layout's visible selection starts empty
        // after a refresh. A refresh follows a group added from the add entry, whose tap has
        // cleared categoryBean.
        mGroupAdapter = new TagAdapter<CategoryBean>(mGroupList) {
            @Override
            public View getView(FlowLayout parent, int position, CategoryBean categoryBean) {
                // Each tag is inflated fresh with no parent; the selector background and text
                // colors follow the tag's checked state in the layout.
                View view = mInflater.inflate(R.layout.item_group, null);
                FrameLayout flItem = (FrameLayout) view.findViewById(R.id.fl_item_group);
                TextView tvItem = (TextView) view.findViewById(R.id.tv_item_group);
                ImageView ivItem = (ImageView) view.findViewById(R.id.iv_item_group);
                flItem.setBackgroundResource(R.drawable.selector_gray_blue_tag);
                tvItem.setTextColor(ContextCompat.getColorStateList(mActivity, R.color.selector_text_blue_black));
                //不包含空字符串
                if (!TextUtils.isEmpty(categoryBean.getName()))
                    tvItem.setText(categoryBean.getName());
                else {
                    // A bean with a null or empty name, which is the appended add entry, shows the
                    // icon instead of text.
                    tvItem.setVisibility(View.GONE);
                    ivItem.setVisibility(View.VISIBLE);
                }
                return view;
            }
        };
        // At most one group can be chosen. categoryBean holds the chosen named tag, so a send or
        // agree carries exactly one groupId.
        mGroupTFL.setMaxSelectCount(1);
        mGroupTFL.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // position indexes mGroupList directly, in the order the adapter was built from.
                // For a named tag the selected list is read after the tap, so a second tap that
                // unselects the tag also clears categoryBean.
                CategoryBean categoryBean = mGroupList.get(position);
                if (TextUtils.isEmpty(categoryBean.getName())) {
                    //打开增加分组界面
                    GroupAddActivity.open(mActivity);
                    // Opening the add screen never counts as choosing a group, and the tap has
                    // left no group tag chosen in the layout.
                    FriendCheckAddActivity.this.categoryBean = null;
                } else
                    FriendCheckAddActivity.this.categoryBean = mGroupTFL.getSelectedList().contains(position)
                            ? categoryBean : null;
                return false;
            }
        });
        mGroupTFL.setAdapter(mGroupAdapter);
    }

    /*
    * 申请添加好友
    * */
    private void sendUserToFriend() {
        // In the apply mode the top field holds the greeting sent as declare, and the remark field
        // holds the optional remark.
        String info = mTopInfoET.getText().toString().trim();
        String remark = mRemarkET.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("toUserId", mUserId);
        // An empty greeting falls back to the please_add_friend string, so declare is always sent;
        // remark is sent only when non-blank.
        if (!TextUtils.isEmpty(info))
            params.put("declare", info);
        else
            params.put("declare", getString(R.string.please_add_friend));
        if (!TextUtils.isEmpty(remark))
            params.put("remark", remark);
        // categoryBean is non-null whenever onClick calls this method, so groupId and groupType go
        // out with every send.
        if (categoryBean != null) {
            params.put("groupId", categoryBean.getId());
            params.put("groupType", categoryBean.getType() + "");
        }
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .saveFriendApplyRecord(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, msg);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            // This info shadows the outer greeting text and holds the server's
                            // message.
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                ToastUtil.showShort(mActivity, R.string.friend_add_success);
                                // Listeners for UpdateFriendStateEvent are told before this screen
                                // closes.
                                EventBus.getDefault().post(new UpdateFriendStateEvent());
                                finish();
                            } else
                                ToastUtil.showShort(mActivity, info);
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
                        if (!NetworkUtil.isConnected())
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        else
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                    }
                });
    }

    /*
    * 拒绝、同意 添加好友
    * */
    private void addRefuseFriend() {
        // Here the remark is the top field: the applicant's nickname, the declared text after the
        // input tap, or the user's own edit.
        String remark = mTopInfoET.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        // style is "0" or "1" from mSelectType, and id is the received UserBean's id, not its
        // fromUserId.
        params.put("style", mSelectType + "");
        params.put("id", mUserBean.getId());
        if (!TextUtils.isEmpty(remark))
            params.put("remark", remark);
        // For agree, onClick guarantees a chosen group; for refuse it may be null, and the group
        // is then left out.
        if (categoryBean != null) {
            params.put("groupId", categoryBean.getId());
            params.put("groupType", categoryBean.getType() + "");
        }
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .agreeFriendApply(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, msg);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // mSelectType is read when the response arrives, not when the
                                // request was sent.
                                if (mSelectType == AGREE) {
                                    ToastUtil.showLong(mActivity,getString(R.string.add_success));
                                    //打招呼
                                    String hello = getString(R.string.hello_my_friend);
                                    // The greeting goes to the applicant's fromUserId as a
                                    // one-to-one text message through the NIM message service,
                                    // only after the server has accepted the agree.
                                    IMMessage textMessage = MessageBuilder.createTextMessage(
                                            mUserBean.getFromUserId(),
                                            SessionTypeEnum.P2P, hello);
                                    NIMClient.getService(MsgService.class).sendMessage(textMessage, true);
                                    LogUtil.e(TAG, "打招呼!");
                                } else
                                    ToastUtil.showLong(mActivity,getString(R.string.refuse_success));
                                // Both outcomes post UpdateFriendStateEvent and close the screen.
                                EventBus.getDefault().post(new UpdateFriendStateEvent());
                                finish();
                            } else
                                ToastUtil.showShort(mActivity, info);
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
                        if (!NetworkUtil.isConnected())
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        else
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                    }
                });
    }

    /**
     * Delivered on the main thread. Each group change reloads the whole list and rebuilds the
     * tags, which starts the layout with no tag chosen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateGroupStateEvent(UpdateGroupStateEvent event) {
        getGroupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, matching the register call in initData.
        EventBus.getDefault().unregister(mActivity);
    }

    /**
     * 跳转
     */
    public static void open(Activity activity, String type, String user_id) {
        // Apply mode entry: only the target user id travels in the intent.
        Intent intent = new Intent(activity, FriendCheckAddActivity.class);
        intent.putExtra(EXTRA_FRIEND_TYPE, type);
        intent.putExtra(EXTRA_FRIEND_ID, user_id);
        activity.startActivity(intent);
    }

    /**
     * Received mode entry: the whole application travels as a parcel, so the cast needs UserBean
     * to implement Parcelable.
     */
    public static void open(Activity activity, String type, UserBean userBean) {
        Intent intent = new Intent(activity, FriendCheckAddActivity.class);
        intent.putExtra(EXTRA_FRIEND_TYPE, type);
        intent.putExtra(EXTRA_FRIEND_USER, (Parcelable) userBean);
        activity.startActivity(intent);
    }

    /**
     * Values for the type extra; initData compares only against FRIEND_APPLY.
     */
    public static final String FRIEND_APPLY = "apply";
    public static final String FRIEND_RECEIVED = "received";
}
