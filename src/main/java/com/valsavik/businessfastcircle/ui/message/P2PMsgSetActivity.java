/*
 * Shows and applies the settings of a one-to-one chat: blacklist, pinning, do-not-disturb,
 * clearing history, search, background and complaints. open passes the partner's account in the
 * intent. initData reads it, loads the blacklist, notification and pin states from the NIM SDK
 * into the checkboxes, and asks the app server for the partner's display name. The checkbox
 * listeners then turn each user change into an SDK call or a server request. The blacklist and
 * do-not-disturb boxes are set back when their request fails, with the mReverting flags keeping
 * that rollback from sending a new request. Clearing history goes through a confirmation popup and
 * can happen once per screen instance.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.common.CommonUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PMsgSetActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "P2PMsgSetActivity";
    /**
     * Intent key under which open stores the partner account and initData reads it back.
     */
    public static final String EXTRA_ACCOUNT = "account";
    private LinearLayout mBackLL;   //返回
    private TextView mTitleTV;  //标题
    private CheckBox mBlacklistCB;  //设置黑名单
    private TextView mClearChatContentTV;   //清空聊天内容
    private LinearLayout mFindRecordsLL;    //查找聊天记录
    private CheckBox mStickCB;  //设置置顶聊天
    private CheckBox mDisturbCB;    //消息免打扰
    private LinearLayout mSetBgLL;    //设置聊天背景
    private LinearLayout mComplaintsLL;  //投诉
    /**
     * Kept so showTipPopWindow can close a prompt that is already open, and so the popup's own
     * buttons can dismiss it.
     */
    private PopupWindow mTipPopupWindow;    //清空聊天内容提醒

    @Override
    protected int getContentViewId() {
        return R.layout.activity_p2p_msg_set;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.p2p_chat_info));
        mBlacklistCB = (CheckBox) byId(R.id.cb_activity_p2p_msg_set_add_blacklist);
        mClearChatContentTV = (TextView) byId(R.id.tv_activity_p2p_msg_set_clear_content);
        mFindRecordsLL = (LinearLayout) byId(R.id.ll_activity_p2p_msg_set_find_records);
        mStickCB = (CheckBox) byId(R.id.cb_activity_p2p_msg_set_stick);
        mDisturbCB = (CheckBox) byId(R.id.cb_activity_p2p_msg_disturb);
        mSetBgLL = (LinearLayout) byId(R.id.ll_activity_p2p_msg_set_set_bg);
        mComplaintsLL = (LinearLayout) byId(R.id.ll_activity_p2p_msg_set_complaints);

    }

    @Override
    public void initData() {
        // mAccount comes only from this extra, and every SDK call and request below uses it; a
        // launch without the extra leaves it null.
        mAccount = getIntent().getStringExtra(EXTRA_ACCOUNT);
        //单聊对象是否在黑名单中
        boolean isInBlackList = NIMClient.getService(FriendService.class).isInBlackList(mAccount);
        mBlacklistCB.setChecked(isInBlackList); // 黑名单
        //单聊对象是否接收消息提醒
        boolean isNeedMessageNotify = NIMClient.getService(FriendService.class).isNeedMessageNotify(mAccount);
        // The box shows do-not-disturb, the inverse of the SDK's notify flag: notify true leaves
        // it unchecked.
        mDisturbCB.setChecked(!isNeedMessageNotify);    //是否设置免打扰
        //标记 1 表示置顶
        RecentContact r = NIMClient.getService(MsgService.class).queryRecentContact(mAccount, SessionTypeEnum.P2P);
        // With no recent contact there is nothing tagged yet, so the box starts unchecked.
        boolean isStick = r != null && CommonUtil.isTagSet(r, 1L);
        mStickCB.setChecked(isStick);  //是否设置置顶
        // The request is asynchronous; its callback later fills userName for the clear-history
        // prompt.
        getUserInfo();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mClearChatContentTV.setOnClickListener(this);
        mFindRecordsLL.setOnClickListener(this);
        mSetBgLL.setOnClickListener(this);
        mComplaintsLL.setOnClickListener(this);
        //黑名单监听
        mBlacklistCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box adds the contact to the blacklist and unchecking removes it; a
                // box rolled back after a failed request sends nothing.
                if (mRevertingBlacklist) {
                    return;
                }
                setUserFriend(b);
            }
        });
        //置顶监听
        mStickCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Queried again on each toggle; initData's result is not kept.
                RecentContact r = NIMClient.getService(MsgService.class).queryRecentContact(mAccount, SessionTypeEnum.P2P);
                if (isChecked) {
                    if (r == null) {
                        // With no recent contact yet, pinning creates an empty one that carries
                        // tag 1 and the current time.
                        NIMClient.getService(MsgService.class).createEmptyRecentContact(mAccount, SessionTypeEnum.P2P, 1L, System.currentTimeMillis(), true);
                    } else {
                        CommonUtil.addTag(r, 1L);
                        NIMClient.getService(MsgService.class).updateRecentAndNotify(r);
                    }
                } else {
                    // Unpinning a chat that has no recent contact does nothing, as there is no tag
                    // to remove.
                    if (r != null) {
                        CommonUtil.removeTag(r, 1L);
                        // The changed tag is saved through updateRecentAndNotify, the same call
                        // used when pinning an existing contact.
                        NIMClient.getService(MsgService.class).updateRecentAndNotify(r);
                    }
                }
            }
        });
        //消息免打扰监听
        mDisturbCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                if (mRevertingDisturb) {
                    return;
                }
                LogUtil.e(TAG, "免打扰状态=" + isChecked);
                // Checked means do-not-disturb, so the SDK gets the negation: checking sends
                // setMessageNotify(mAccount, false). The box already shows the new state, and only
                // a failure moves it back.
                NIMClient.getService(FriendService.class).setMessageNotify(mAccount, !isChecked).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if(isChecked){
                            ToastUtil.showShort(mActivity,getString(R.string.open_msg_not_disturb_success));
                        }else{
                            ToastUtil.showShort(mActivity,getString(R.string.close_msg_not_disturb_success));
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 408 gets the network-unavailable message; any other failure code is
                        // shown as a raw number.
                        if (code == 408) {
                            ToastUtil.showShort(mActivity, R.string.network_is_not_available);
                        } else {
                            ToastUtil.showShort(mActivity, "on failed:" + code);
                        }
                        // Reverting the box does not send the opposite setting as a second request.
                        revertDisturb(isChecked);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // Logged here, and the checkbox is reverted to the saved setting.
                        LogUtil.e(TAG,exception.getMessage());
                        revertDisturb(isChecked);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles the five rows registered in initEvent; the checkboxes use their own change
        // listeners instead.
        switch (view.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_p2p_msg_set_clear_content:  //清空聊天内容
                //删除所有消息
                if (isDeleteAll) {
                    ToastUtil.showShort(mActivity,getString(R.string.already_clear_chat_content));
                } else {
                    showTipPopWindow();
                }
                break;
            case R.id.ll_activity_p2p_msg_set_find_records: //查找聊天记录
                SearchMsgActivity.open(mActivity, mAccount, SessionTypeEnum.P2P);
                break;
            case R.id.ll_activity_p2p_msg_set_set_bg:   //设置聊天背景
                SetChatBackgroundActivity.open(mActivity,mAccount,SessionTypeEnum.P2P);
                break;
            case R.id.ll_activity_p2p_msg_set_complaints:   //投诉
                ComplaintReasonActivity.open(mActivity,mAccount,"user");
                break;
            default:
                break;
        }
    }

    /**
     * Partner's display name for the clear-history prompt: the friend remark if it is non-empty,
     * otherwise the name.
     */
    private String userName;
    private int mFollow;

    /**
     * 查询用户好友信息
     */
    private void getUserInfo() {
        // Sends the current user, the partner and the login token, encrypted by
        // RequestManager.encryptParams; success is code 0 with data.userFriend.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("friendId", mAccount);
        params.put("loginToken",AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getUserFriendInfo(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String responseString) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // info is read before the code check so it can be shown when the code is not
                    // 0; a missing info field throws and ends in the data-exception toast.
                    String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsondata = jsonObject.getJSONObject("data");
                        JSONObject usermfriend = jsondata.getJSONObject("userFriend");
                        // Example: remark "" and name "A" give userName "A"; remark "B" gives "B".
                        String remark = usermfriend.getString("remark");
                        userName = usermfriend.getString("name");
                        if (!TextUtils.isEmpty(remark)) {
                            userName = remark;
                        }
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG,e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }

            }

            @Override
            public void onError(Throwable throwable) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG,throwable.getMessage());
                // Network state picks the message: offline shows the unconnected text, otherwise a
                // server error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity,getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity,getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 加入/移出黑名单
     */
    private void setUserFriend(final boolean isBlack) {
        // Called from the blacklist listener after the box has already changed, so the box shows
        // the requested state and the callbacks only undo it.
        Map<String, String> params = new HashMap<>();
        // Adding: userId carries the chat partner and friendId the current user, the reverse of the
        // keys in getUserInfo, with an empty flag. Removing: the keys of getUserInfo with flag "0".
        params.put("friendId", isBlack ? AccountManager.sUserBean.getId() : mAccount);
        params.put("userId", isBlack ? mAccount : AccountManager.sUserBean.getId());
        // remark, remarkPhone and starflag are sent empty in both directions.
        params.put("remark", "");
        params.put("remarkPhone", "");
        params.put("starflag", "");
        params.put("laheiflag", isBlack ? "" : "0");
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .setUserFriend(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String responseString) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String info = jsonObject.getString("info");
                    // Adding reports success with code 1, while removing and getUserFriendInfo use
                    // code 0.
                    if (jsonObject.getInt("code") == (isBlack ? 1 : 0)) {
                        // On success only the data string is read; nothing else on screen changes.
                        jsonObject.getString("data");
                    } else {
                        ToastUtil.showShort(mActivity, info);
                        // Reverting the box does not re-enter setUserFriend.
                        revertBlacklist(isBlack);
                    }
                } catch (JSONException e) {
                    // A parse failure, including a missing info or data field, shows the
                    // data-exception toast and leaves the box as the user set it.
                    e.printStackTrace();
                    LogUtil.e(TAG,e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG,throwable.getMessage());
                // Any request error rolls the box back, with the same effect as a rejected
                // response.
                revertBlacklist(isBlack);
                // The rollback runs before the toast, whichever message is chosen.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity,getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity,getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 提醒清空聊天内容
     */
    private void showTipPopWindow() {
        // Tapping clear while the prompt is showing closes it instead of stacking a second popup.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
            return;
        }
        // Inflated without a parent; the popup supplies the container.
        View view = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);

        TextView mPromptTV = (TextView) view.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
        TextView mOperateOneTV = (TextView) view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
        TextView mOperateTwoTV = (TextView) view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);

        mPromptTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
        mOperateOneTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
        mOperateTwoTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));

        mOperateOneTV.setText(R.string.cancel);
        mOperateTwoTV.setText(R.string.confirm);
        // userName stays null until getUserInfo succeeds. The prompt text has no placeholder, so
        // the name is not shown.
        mPromptTV.setText(getString(R.string.remind_clear_chat_content, userName));
        mOperateOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the prompt and leaves history and isDeleteAll unchanged.
                mTipPopupWindow.dismiss();
            }
        });
        mOperateTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm clears the local P2P history through the SDK, then notifies
                // MessageListPanelHelper for this account.
                NIMClient.getService(MsgService.class).clearChattingHistory(mAccount, SessionTypeEnum.P2P);
                MessageListPanelHelper.getInstance().notifyClearMessages(mAccount);
                ToastUtil.showShort(mActivity,getString(R.string.already_clear_chat_content));
                mTipPopupWindow.dismiss();
                // Set last, so later taps on the clear row only show the toast.
                isDeleteAll = true;
            }
        });

        // Full-screen popup centred on the window; mClearChatContentTV serves only as the anchor
        // view for showAtLocation.
        mTipPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTipPopupWindow.showAtLocation(mClearChatContentTV, Gravity.CENTER, 0, 0);
    }

    /**
     * Partner account from the intent; set in initData and read by every listener, request and
     * launcher on this screen.
     */
    private String mAccount;
    private boolean isDeleteAll;
    /**
     * Each flag is true only while a revert calls setChecked, which runs the box's listener at
     * once; the listener sees the flag and returns without a request.
     */
    private boolean mRevertingDisturb;
    private boolean mRevertingBlacklist;

    /**
     * Example: the user checked the box (isChecked true) and the request failed, so the box goes
     * back to unchecked without calling setMessageNotify again.
     */
    private void revertDisturb(boolean isChecked) {
        mRevertingDisturb = true;
        mDisturbCB.setChecked(!isChecked);
        mRevertingDisturb = false;
    }

    /**
     * Sets the blacklist box opposite to the attempted state: a failed add (isBlack true) unchecks
     * it, a failed removal checks it again.
     */
    private void revertBlacklist(boolean isBlack) {
        mRevertingBlacklist = true;
        mBlacklistCB.setChecked(!isBlack);
        mRevertingBlacklist = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag as the screen is destroyed.
        isDeleteAll = false;
    }

    /**
     * Entry point: stores the partner account under EXTRA_ACCOUNT and starts the screen from the
     * caller's activity.
     */
    public static void open(Activity activity, String account) {
        Intent intent = new Intent(activity, P2PMsgSetActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        activity.startActivity(intent);
    }
}
