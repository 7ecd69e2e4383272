/*
 * Lets the user enter an amount and an optional note for a transfer to a one-to-one chat partner,
 * then confirm it with the pay password. open() passes the partner id, initData loads the avatar
 * and name, and a text watcher keeps the amount in a money form. The confirm click shows either
 * the password popup or a prompt to set a pay password first. Finishing the password entry calls
 * transfer(), which posts the encrypted form to the server. On success it posts events that
 * refresh the user info and send a chat message, then replaces this screen with
 * TransferMoneyCompleteActivity.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.SendMessageEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.message.extension.TransferAttachment;
import com.valsavik.businessfastcircle.ui.mine.ChangePayPwdActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.MD5Util;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账 输入金额界面
 */

public class TransferInputMoneyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TransferInputMoneyActiv";
    /**
     * Intent key for the partner's account id. The same id serves as the avatar and name lookup
     * key, the toUserId of the request and the session of the chat message.
     */
    public static final String EXTRA_SESSION_ID = "session_id";
    private String mSessionId;

    private ImageView mBackIV;
    private MsgHeadImageView mAvatarMIV;
    private TextView mNickNameTV;
    private EditText mMoneyET;
    private TextView mAddExplainTV;
    private TextView mConfirmTV;

    /**
     * Holds the password popup or the set-password prompt, whichever was built last, so every
     * dismiss and isShowing check through this field acts on that one.
     */
    private PopupWindow mPwdPopupWindow;
    /**
     * Stays null until the note popup is confirmed. From then on it is the trimmed note, which
     * feeds the label, the request remark and the message attachment.
     */
    private String mTransferExplain;
    private PopupWindow mExplainPopupWindow;


    /**
     * Starts this screen with the partner id that initData reads back; without the extra,
     * mSessionId is null.
     */
    public static void open(Activity activity, String sessionID) {
        Intent intent = new Intent(activity, TransferInputMoneyActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionID);
        activity.startActivity(intent);
    }

    @Override
    protected void setSystemUi() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_transfer_input_money;
    }

    @Override
    public void initView() {
        mBackIV = byId(R.id.iv_activity_transfer_input_money_back);
        mAvatarMIV = byId(R.id.miv_activity_transfer_input_money_avatar);
        mNickNameTV = byId(R.id.tv_activity_transfer_input_money_nickname);
        mMoneyET = byId(R.id.et_activity_transfer_input_money_money);
        mAddExplainTV = byId(R.id.tv_activity_transfer_input_money_add_explain);
        mConfirmTV = byId(R.id.tv_activity_transfer_input_money_confirm);
    }

    @Override
    public void initData() {
        // Must be set before the popups or transfer() run, since they all read mSessionId.
        mSessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        mAvatarMIV.loadBuddyAvatar(mSessionId);
        mNickNameTV.setText(UserInfoHelper.getUserTitleName(mSessionId, SessionTypeEnum.P2P));

        // The confirm listener is set here and the other listeners in initEvent; all of them reach
        // the same onClick.
        mConfirmTV.setOnClickListener(this);
    }


    @Override
    public void initEvent() {
        mBackIV.setOnClickListener(this);
        mAddExplainTV.setOnClickListener(this);
        mMoneyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //限制只能输入两位小数
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        // setText fires this watcher again with the shorter text; setSelection
                        // moves the cursor back to the end.
                        mMoneyET.setText(s);
                        mMoneyET.setSelection(s.length());
                    }
                }
                //判断第一个输入的是否为小数点
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mMoneyET.setText(s);
                    mMoneyET.setSelection(2);
                }
                //判断如果以0开头，第二位不是小数点的话就只保留第一个0
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mMoneyET.setText(s.subSequence(0, 1));
                        mMoneyET.setSelection(1);
                        // Returning here skips the button colour step; the nested call that
                        // setText("0") triggers sets the colour instead.
                        return;
                    }
                }
                //根据输入的金额改变确定按钮的背景色
                if (TextUtils.isEmpty(s)) {
                    mConfirmTV.setBackgroundResource(R.drawable.bg_green_btn);
                } else {
                    mConfirmTV.setBackgroundResource(R.drawable.bg_deep_green_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_transfer_input_money_back:
                finish();
                break;
            case R.id.tv_activity_transfer_input_money_add_explain:
                showExplainPopupWindow();
                break;
            case R.id.tv_activity_transfer_input_money_confirm:
                String money = mMoneyET.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_transfer_money));
                } else {
                    // Completes a trailing dot, so "12." becomes "12.0"; "12.5" is left as it is.
                    if (money.toString().contains(".") && money.toString().indexOf(".") == money.length() - 1) {
                        money += "0";
                    }
                    // Both checks treat a null or empty pay password as not set, which sends the
                    // user to the set-password prompt.
                    if (!TextUtils.isEmpty(AccountManager.sUserBean.getPayPwd()) && !AccountManager.sUserBean.getPayPwd().equals("")) {
                        showPwdPopupWindow(money);
                    } else {
                        showTipPwdPopupWindow();//设置支付密码
                    }
                }
                break;
        }
    }

    /**
     * Works as a toggle: if the popup is showing it is dismissed, otherwise a new view is inflated
     * and filled with the last confirmed note.
     */
    private void showExplainPopupWindow() {
        if (mExplainPopupWindow != null && mExplainPopupWindow.isShowing()) {
            mExplainPopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_transfer_explain, null);
            final EditText explainET = contentView.findViewById(R.id.et_popwindow_transfer_explain);
            final ImageView deleteIV = contentView.findViewById(R.id.iv_popwindow_transfer_delete);
            TextView cancelTV = contentView.findViewById(R.id.tv_popwindow_transfer_explain_cancel);
            TextView confirmTV = contentView.findViewById(R.id.tv_popwindow_transfer_explain_confirm);
            if (!TextUtils.isEmpty(mTransferExplain)) {
                explainET.setText(mTransferExplain);
            }
            explainET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon is shown only while the note field has text.
                    if (TextUtils.isEmpty(s)) {
                        deleteIV.setVisibility(View.GONE);
                    } else {
                        deleteIV.setVisibility(View.VISIBLE);
                    }
                }
            });
            deleteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    explainET.setText("");
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExplainPopupWindow.dismiss();
                }
            });
            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTransferExplain = "";
                    // The note is trimmed, so a note of only spaces is stored as "".
                    mTransferExplain = explainET.getText().toString().trim();
                    String changeStr = getString(R.string.change);//修改
                    // The label becomes the note followed by the change word. With an empty note
                    // it shows only that word.
                    SpannableString spannableString = new SpannableString(mTransferExplain + changeStr);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#4574DC"));
                        }

                        @Override
                        public void onClick(View widget) {

                        }
                    };
                    // Styles the last two characters of the combined string. The span's onClick
                    // does nothing, so it only recolours them.
                    spannableString.setSpan(clickableSpan, spannableString.length() - 2, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // LinkMovementMethod is needed for the span to react to touches; the highlight
                    // colour replaces the default pressed-span highlight.
                    mAddExplainTV.setMovementMethod(LinkMovementMethod.getInstance());
                    mAddExplainTV.setHighlightColor(Color.parseColor("#ffffff"));
                    mAddExplainTV.setText(spannableString);
                    mExplainPopupWindow.dismiss();
                }
            });
            // Any touch that reaches the root view closes the popup; returning false leaves the
            // event unconsumed.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    mExplainPopupWindow.dismiss();
                    return false;
                }
            });
            // Full screen and focusable, so the note field gets the keyboard, and ADJUST_RESIZE
            // shrinks the popup above it.
            mExplainPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mExplainPopupWindow.setFocusable(true);
            mExplainPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mExplainPopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /*输入支付密码界面*/
    private void showPwdPopupWindow(final String money) {
        // Same toggle as the note popup, using the field it shares with the set-password prompt.
        if (mPwdPopupWindow != null && mPwdPopupWindow.isShowing()) {
            mPwdPopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_transfer_pwd, null);
            ImageView closeIV = (ImageView) contentView.findViewById(R.id.iv_popwindow_transfer_pwd_close);
            TextView nicknameTV = contentView.findViewById(R.id.tv_popwindow_transfer_pwd_nickname);
            TextView moneyTV = contentView.findViewById(R.id.tv_popwindow_transfer_pwd_money);
            GridPasswordView passwordGPV = (GridPasswordView) contentView.findViewById(R.id.gpv_popwindow_transfer_pwd);
            closeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPwdPopupWindow.dismiss();
                }
            });

            passwordGPV.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
                @Override
                public void onTextChanged(String psw) {
                    LogUtil.e(TAG, "onTextChanged");
                }

                @Override
                public void onInputFinish(String psw) {
                    LogUtil.e(TAG, "onInputFinish");
                    transfer(money, psw);
                }
            });
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorRed));
            String nickname = UserInfoHelper.getUserTitleName(mSessionId, SessionTypeEnum.P2P);
            String nicknameStr = getString(R.string.transfer_to_user, nickname);
            SpannableString spannableString = new SpannableString(nicknameStr);
            // Colours nickname.length() characters starting at index 1. This lines up with the
            // nickname when the transfer_to_user format puts one character before it.
            spannableString.setSpan(foregroundColorSpan, 1, nickname.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nicknameTV.setText(spannableString);
            // Shows the amount after the onClick adjustment, for example "12.0".
            moneyTV.setText(money);
            mPwdPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPwdPopupWindow.setFocusable(true);
            mPwdPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPwdPopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    //请求转账
    private void transfer(final String money, String payPwd) {
        Map<String, String> map = new HashMap<>();
        // The same account id is sent as both userId and fromUserId. The whole map, password
        // included, goes through RequestManager.encryptParams before it is sent.
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("fromUserId", AccountManager.sUserBean.getId());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        map.put("phone", AccountManager.sUserBean.getPhone());
        map.put("toUserId", mSessionId);
        map.put("style", "1");//1:转账
        map.put("value", money);
        map.put("payPwd", payPwd);
        // The note is read once here, so a change made while the request is pending does not
        // reach the message.
        final String explain = mTransferExplain;
        // The server remark falls back to a default string when the note is null or empty. The
        // attachment still receives explain as captured, which may be null.
        if (TextUtils.isEmpty(mTransferExplain))
            map.put("remark", getString(R.string.prompt_red_packets_explain));
        else
            map.put("remark", mTransferExplain);

        // Logs only the key names, not the values.
        LogUtil.e(TAG, map.keySet().toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).sendRed(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // Code 0 means success; any other code shows the server's info text
                            // and keeps the screen open so the user can try again.
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The server's uuid becomes the attachment id that links the chat
                                // message to this transfer.
                                String uuid = data.getString("uuid");
                                //更新个人信息
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                //发送记录信息
                                TransferAttachment transferAttachment = new TransferAttachment();
                                transferAttachment.setId(uuid);
                                transferAttachment.setMoney(money);
                                // The received flag starts at 0 when the message is created.
                                transferAttachment.setReceived(0);
                                transferAttachment.setExplain(explain);
                                transferAttachment.setSendUserId(AccountManager.sUserBean.getId());
                                //发送消息通知对方
                                IMMessage message = MessageBuilder.createCustomMessage(mSessionId, SessionTypeEnum.P2P, "转账消息", transferAttachment, new CustomMessageConfig());
                                SendMessageEvent event = new SendMessageEvent();
                                event.setIMMessage(message);
                                EventBus.getDefault().post(event);
                                // Closes the popup before finish() so it does not outlive the
                                // activity window.
                                if (mPwdPopupWindow != null && mPwdPopupWindow.isShowing()) {
                                    mPwdPopupWindow.dismiss();
                                }
                                finish();
                                // The completion screen gets the same id and amount string that
                                // were sent to the server.
                                TransferMoneyCompleteActivity.open(mActivity, mSessionId, money);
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
                        // Tells a missing connection apart from a server failure.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    //提示设置支付密码
    private void showTipPwdPopupWindow() {
        // Unlike the other toggles, this one returns after dismissing.
        if (mPwdPopupWindow != null && mPwdPopupWindow.isShowing()) {
            mPwdPopupWindow.dismiss();
            return;
        } else {
            // Builds a two-button prompt from a shared layout, so its texts and colours are set in
            // code.
            View contentView = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
            TextView promptTV = (TextView) contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView cancelTV = (TextView) contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView confirmTV = (TextView) contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            promptTV.setText(R.string.prompt_set_pay_pwd);
            cancelTV.setText(R.string.cancel);
            confirmTV.setText(R.string.confirm);
            cancelTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGray));
            confirmTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPwdPopupWindow.dismiss();
                }
            });
            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the pay-password screen. A later confirm click reads the password from
                    // AccountManager.sUserBean again.
                    ChangePayPwdActivity.open(mActivity);
                    mPwdPopupWindow.dismiss();
                }
            });
            // Not set focusable, unlike the other two popups, since this prompt has no text input.
            mPwdPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPwdPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPwdPopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }


    private String addMd5(String src) {
        return MD5Util.getMD5Str(src + "YOUR_MD5_SALT");
    }


}
