/*
 * Screen for sending a red packet into a team chat. The user picks the lucky or normal type,
 * enters an amount and a packet count, sees the total update live, and confirms with a payment
 * password. Text watchers on the amount and count fields, and the two clickable prompts, all read
 * mPacketType and write the shared total label. For the lucky type the entered amount is the
 * total; for the normal type it is a per-packet amount multiplied by the count. Confirm validates
 * the inputs and then opens either a password popup or a set-password prompt, both held in one
 * PopupWindow field. A completed password starts sendRedPacket, which on success posts events and
 * closes the screen.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valsavik.businessfastcircle.ui.message.extension.RedPacketsAttachment;
import com.valsavik.businessfastcircle.ui.mine.ChangePayPwdActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.MD5Util;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群发红包界面
 */
public class TeamRedPacketsSendActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TeamRedPacketsSendActiv";

    /**
     * Intent key for the team id. open() writes it and initData() reads it back as mSessionId.
     */
    public final static String EXTRA_SESSION_ID = "session_id";

    //初始化界面
    private LinearLayout mBackLL;                //返回按钮
    private TextView mTitleTV;                   //标题
    private ImageView mLuckIV;                   //拼手气红包图标
    private TextView mMoneyTitleTV;              //红包金额标题
    private EditText mMoneyET;                   //红包金额
    private TextView mNormalPacketTV;            //普通红包提示
    private TextView mLuckPacketTV;              //拼手气红包提示
    /**
     * Visibility is toggled by the type switch and the count watcher; no code in this class makes
     * it visible.
     */
    private TextView mPacketNumTipTV;            //红包个数错误提示
    private EditText mRedPacketsNumET;           //红包个数
    private EditText mExplainET;                 //红包说明
    private TextView mTotalMoneyTV;              //总金额
    private TextView mConfirmTV;                 //确认发送
    private TextView mTeamMemberTV;              //群成员数

    //布局浮窗
    private PopupWindow mPwdPopupWindow;

    //数据
    private String mSessionId;                   //群Id
    /**
     * These values are sent as the "style" request parameter, so the lucky type goes out as "0"
     * and the normal type as "1".
     */
    public final static int TYPE_LUCK = 0;              //拼手气红包
    public final static int TYPE_NORMAL = 1;            //普通红包
    /**
     * Starts as lucky, matching the layout's default visibility of the lucky prompt and icon. The
     * clickable prompts change it, and every total calculation switches on it.
     */
    private int mPacketType = TYPE_LUCK;                //红包类型

    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_red_packet_send;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.send_red_packets));
        mLuckIV = byId(R.id.iv_activity_team_rea_packet_send_luck);
        mMoneyTitleTV = byId(R.id.tv_activity_team_rea_packet_send_money_title);
        mMoneyET = byId(R.id.et_activity_team_rea_packet_send_money);
        mNormalPacketTV = byId(R.id.tv_activity_team_rea_packet_send_type_normal);
        mLuckPacketTV = byId(R.id.tv_activity_team_rea_packet_send_type_luck);
        mPacketNumTipTV = byId(R.id.tv_activity_team_rea_packet_send_tip);
        mRedPacketsNumET = byId(R.id.et_activity_team_rea_packet_send_packets_num);
        mExplainET = byId(R.id.et_activity_team_rea_packet_send_explain);
        mTotalMoneyTV = byId(R.id.tv_activity_team_rea_packet_send_total_money);
        mConfirmTV = byId(R.id.tv_activity_team_rea_packet_send_confirm);
        mTeamMemberTV = byId(R.id.tv_activity_team_rea_packet_send_member_num);
    }

    /**
     * Relies on mTeamMemberTV having been bound in initView. The team is looked up through the UI
     * kit's team provider using the id from the launching intent.
     */
    @Override
    public void initData() {
        //获得传递的群Id
        mSessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        Team team = NimUIKit.getTeamProvider().getTeamById(mSessionId);
        mTeamMemberTV.setText(getString(R.string.team_member_num, team.getMemberCount()));
    }

    @Override
    public void initEvent() {
        //转化按钮字段颜色
        SpannableString luckSS = new SpannableString(getString(R.string.prompt_luck_red_packets));
        // The colour span and the click span both run from a fixed character offset (9 here, 8 for
        // the normal prompt) to the end of the string, so only that tail of the prompt text is
        // coloured and clickable.
        luckSS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue5)),
                9, luckSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //字段点击
        luckSS.setSpan(new ClickableSpan() {
            // Switches to the normal type, where the amount field means a per-packet amount. The
            // visible total is then recomputed from the current field contents.
            @Override
            public void onClick(@NonNull View widget) {
                //隐藏拼手气红包提示，显示普通红包提示
                mLuckPacketTV.setVisibility(View.GONE);
                mLuckIV.setVisibility(View.GONE);
                mMoneyTitleTV.setText(getString(R.string.single_money));
                mNormalPacketTV.setVisibility(View.VISIBLE);
                mPacketType = TYPE_NORMAL;
                mPacketNumTipTV.setVisibility(View.GONE);
                //修改红包数据
                String moneyStr = mMoneyET.getText().toString().trim();
                if (!TextUtils.isEmpty(moneyStr)) {
                    String numStr = mRedPacketsNumET.getText().toString();
                    // A trailing dot such as "3." gets a "0" appended before use, so "3." with
                    // count 2 becomes multiplyTotal("3.0", 2), which gives "6.0".
                    if (moneyStr.contains(".") && moneyStr.indexOf(".") == moneyStr.length() - 1) {
                        if (!TextUtils.isEmpty(numStr)) {
                            int num = Integer.valueOf(numStr);
                            mTotalMoneyTV.setText(multiplyTotal(moneyStr + "0", num));
                        } else {
                            mTotalMoneyTV.setText(moneyStr + "0");
                        }
                    } else {
                        if (!TextUtils.isEmpty(numStr)) {
                            int num = Integer.valueOf(numStr);
                            mTotalMoneyTV.setText(multiplyTotal(moneyStr, num));
                        } else {
                            // With no count entered, the amount alone is shown, formatted through
                            // double; for example "5" is shown as "5.0".
                            double money = Double.parseDouble(moneyStr);
                            mTotalMoneyTV.setText(money + "");
                        }
                    }
                } else {
                    // An empty amount resets the total to "0" and greys the confirm button's
                    // background. Only the background changes here; the click listener stays
                    // active and validates on its own.
                    mTotalMoneyTV.setText("0");
                    mConfirmTV.setBackgroundResource(R.drawable.bg_gray_pink_btn);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the link colour consistent with the ForegroundColorSpan and removes
                // ClickableSpan's default underline.
                ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlue5));
                ds.setUnderlineText(false);
            }
        }, 9, luckSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the text
        // is only coloured.
        mLuckPacketTV.setMovementMethod(LinkMovementMethod.getInstance());
        mLuckPacketTV.setText(luckSS);

        // Builds the reverse prompt, shown while the normal type is active, which switches back to
        // the lucky type.
        SpannableString normalSS = new SpannableString(getString(R.string.prompt_normal_red_packets));
        normalSS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue5)),
                8, normalSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        normalSS.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //显示拼手气红包提示，隐藏普通红包提示
                mLuckPacketTV.setVisibility(View.VISIBLE);
                mLuckIV.setVisibility(View.VISIBLE);
                mMoneyTitleTV.setText(getString(R.string.total_money));
                mNormalPacketTV.setVisibility(View.GONE);
                // In the lucky type the amount is already the total, so the count is ignored. The
                // total becomes the amount text, with a trailing dot completed by "0". An empty
                // amount leaves the total blank here rather than "0".
                mPacketType = TYPE_LUCK;
                //更新总金额
                String moneyStr = mMoneyET.getText().toString().trim();
                if (moneyStr.contains(".") && moneyStr.indexOf(".") == moneyStr.length() - 1) {
                    mTotalMoneyTV.setText(moneyStr + "0");
                } else {
                    mTotalMoneyTV.setText(moneyStr);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlue5));
                ds.setUnderlineText(false);
            }
        }, 8, normalSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNormalPacketTV.setMovementMethod(LinkMovementMethod.getInstance());
        mNormalPacketTV.setText(normalSS);

        //红包金额处理
        mMoneyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断小数点后是否大于2位
                if (s.toString().contains(".")) {
                    // Counts the digits after the dot and truncates to two; for example "1.234"
                    // has 5 - 1 - 1 = 3 decimals and is cut to subSequence(0, 4), "1.23". setText
                    // fires this watcher again with the shortened text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") +
                                2 + 1);
                        mMoneyET.setText(s);
                        mMoneyET.setSelection(s.length());
                    }
                }
                //判断“.”是否为首字符
                if (s.toString().trim().substring(0).equals(".")) {
                    // A lone "." becomes "0." with the cursor after the dot. Processing continues
                    // with the new s, so the total below is computed from "0.".
                    s = "0" + s;
                    mMoneyET.setText(s);
                    mMoneyET.setSelection(2);
                }
                //判断首字符是否为0且后面不是小数点
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading zero may only be followed by a dot. For example "05" is reset to
                    // "0". The return skips the total update because the nested watcher call from
                    // setText has already done it.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mMoneyET.setText(s.subSequence(0, 1));
                        mMoneyET.setSelection(1);
                        return;
                    }
                }
                //统计总金额
                if (TextUtils.isEmpty(s)) {
                    // Empty amount: total "0" and grey button, the same reset as in the
                    // type-switch handlers.
                    mTotalMoneyTV.setText("0");
                    mConfirmTV.setBackgroundResource(R.drawable.bg_gray_pink_btn);
                } else {
                    // Trailing-dot input such as "2." is treated as "2.0" in both types so that
                    // the total shows a complete number.
                    if (s.toString().contains(".") && s.toString().indexOf(".") == s.length() - 1) {
                        switch (mPacketType) {
                            case TYPE_LUCK:
                                mTotalMoneyTV.setText(s + "0");
                                break;
                            case TYPE_NORMAL:
                                if (!TextUtils.isEmpty(mRedPacketsNumET.getText().toString())) {
                                    int num = Integer.valueOf(mRedPacketsNumET.getText().toString());
                                    // Normal type with a count: per-packet amount times count,
                                    // computed exactly with BigDecimal by multiplyTotal.
                                    mTotalMoneyTV.setText(multiplyTotal(s + "0", num));
                                } else {
                                    mTotalMoneyTV.setText(s + "0");
                                }
                                break;
                        }
                    } else {
                        switch (mPacketType) {
                            case TYPE_LUCK:
                                mTotalMoneyTV.setText(s);
                                break;
                            case TYPE_NORMAL:
                                String packetNumStr = mRedPacketsNumET.getText().toString();
                                if (!TextUtils.isEmpty(packetNumStr)) {
                                    int num = Integer.valueOf(packetNumStr);
                                    // Same product for input without a trailing dot; for example
                                    // "0.5" with count 3 gives "1.5".
                                    mTotalMoneyTV.setText(multiplyTotal(s.toString(), num));
                                } else {
                                    mTotalMoneyTV.setText(s);
                                }
                                break;
                        }
                    }
                    // Any non-empty amount restores the active pink background, even "0" or "0.",
                    // because value checks happen only in onClick.
                    mConfirmTV.setBackgroundResource(R.drawable.bg_pink_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //红包个数处理
        mRedPacketsNumET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Count changes only affect the total in the normal type; in the lucky type the
                // total does not depend on the count.
                switch (mPacketType) {
                    case TYPE_LUCK:
                        String moneyStr = mMoneyET.getText().toString().trim();
                        String numStr = mRedPacketsNumET.getText().toString();
                        if (!TextUtils.isEmpty(moneyStr) && !TextUtils.isEmpty(numStr)) {
                            // Every branch here ends with the tip hidden, so in the lucky type
                            // this watcher has no visible effect.
                            if (Integer.valueOf(numStr) > Double.parseDouble(moneyStr)) {
                                mPacketNumTipTV.setVisibility(View.GONE);
                            } else {
                                mPacketNumTipTV.setVisibility(View.GONE);
                            }
                        } else {
                            mPacketNumTipTV.setVisibility(View.GONE);
                        }
                        break;
                    case TYPE_NORMAL:
                        // Mirrors the normal-type recomputation from the type-switch handler,
                        // using the new count from the field.
                        moneyStr = mMoneyET.getText().toString().trim();
                        if (TextUtils.isEmpty(moneyStr)) {
                            mTotalMoneyTV.setText("0");
                            mConfirmTV.setBackgroundResource(R.drawable.bg_gray_pink_btn);
                        } else {
                            String numStr2 = mRedPacketsNumET.getText().toString();
                            if (moneyStr.contains(".") && moneyStr.indexOf(".") == moneyStr.length() - 1) {
                                if (!TextUtils.isEmpty(numStr2)) {
                                    int num = Integer.valueOf(numStr2);
                                    mTotalMoneyTV.setText(multiplyTotal(moneyStr + "0", num));
                                } else {
                                    mTotalMoneyTV.setText(moneyStr + "0");
                                }
                            } else {
                                if (!TextUtils.isEmpty(numStr2)) {
                                    int num = Integer.valueOf(numStr2);
                                    mTotalMoneyTV.setText(multiplyTotal(moneyStr, num));
                                } else {
                                    double money = Double.parseDouble(moneyStr);
                                    mTotalMoneyTV.setText(money + "");
                                }
                            }
                        }
                        break;
                }
            }
        });

        //监听事件
        mBackLL.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the back bar and the confirm button are registered with this
        // listener in initEvent.
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:       //返回
                finish();
                break;
            case R.id.tv_activity_team_rea_packet_send_confirm:     //确定
                // The values are read fresh here, so validation does not depend on the button's
                // background state.
                String money = mMoneyET.getText().toString().trim();
                String num = mRedPacketsNumET.getText().toString().trim();
                // The amount must be non-empty and parse to a value above zero; "0" or "0.00"
                // shows the amount prompt toast instead.
                if (!TextUtils.isEmpty(money)
                        && !(Double.parseDouble(money) <= 0)) {
                    // Only after both checks pass is the password step chosen. Users with a stored
                    // payment password get the entry popup; others are asked to set one first.
                    if (!TextUtils.isEmpty(num)
                            && Integer.parseInt(num) > 0) {
                        //验证支付密码
                        if (!TextUtils.isEmpty(AccountManager.sUserBean.getPayPwd())
                                && !AccountManager.sUserBean.getPayPwd().equals("")) {
                            showPwdPopupWindow();
                        } else {
                            showTipPwdPopupWindow();
                        }
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_send_red_packet_num));
                    }
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_send_red_packet_money));
                }
                break;
        }
    }

    /**
     * 输入支付密码
     */
    private void showPwdPopupWindow() {
        // Acts as a toggle: if the shared popup is already showing, this call only dismisses it
        // and builds nothing.
        if (mPwdPopupWindow != null && mPwdPopupWindow.isShowing()) {
            mPwdPopupWindow.dismiss();
        } else {
            // Inflated with no parent because the view becomes the content of a full-screen
            // PopupWindow, not part of the activity layout.
            View layout = mInflater.inflate(R.layout.popwindow_transfer_pwd, null);
            ImageView closeIV = layout.findViewById(R.id.iv_popwindow_transfer_pwd_close);
            TextView nicknameTV = layout.findViewById(R.id.tv_popwindow_transfer_pwd_nickname);
            TextView moneyTV = layout.findViewById(R.id.tv_popwindow_transfer_pwd_money);
            GridPasswordView pwdGPV = layout.findViewById(R.id.gpv_popwindow_transfer_pwd);
            //监听事件
            closeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, which by then holds the popup created further
                    // down in this method.
                    mPwdPopupWindow.dismiss();
                }
            });
            pwdGPV.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
                @Override
                public void onTextChanged(String psw) {
                    LogUtil.e(TAG, "onTextChanged：" + psw.length());
                }

                @Override
                public void onInputFinish(String psw) {
                    LogUtil.e(TAG, "onInputFinish：" + psw.length());
                    // The grid reports completion once every cell is filled, and the password then
                    // goes straight to sendRedPacket with no further confirmation.
                    sendRedPacket(psw);
                }
            });
            //设置数据
            nicknameTV.setText(getString(R.string.app_transfer_explain));
            // Shows the total label's text, so the user sees the full amount to be charged,
            // including the count multiplication for normal packets.
            moneyTV.setText(mTotalMoneyTV.getText().toString());
            //布局浮窗
            mPwdPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable is needed so the password grid can take keyboard input; ADJUST_RESIZE lets
            // the window shrink above the soft keyboard.
            mPwdPopupWindow.setFocusable(true);
            mPwdPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The popup is anchored to its own inflated view with no gravity and zero offsets,
            // placing it at the window origin; at MATCH_PARENT size it fills the screen.
            mPwdPopupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 发送红包
     *
     * @param psw  支付密码
     */
    private void sendRedPacket(String psw) {
        // Request parameters come from the logged-in user in AccountManager.sUserBean plus the
        // form state at the moment the password was completed. The whole map is passed through
        // RequestManager.encryptParams before sending.
        final Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("fromUserId", AccountManager.sUserBean.getId());
        map.put("phone", AccountManager.sUserBean.getPhone());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        map.put("toGroupId", mSessionId);
        // Serialised type code, "0" for lucky and "1" for normal, taken from the TYPE_ constants.
        map.put("style", mPacketType + "");
        map.put("payPwd", psw);
        // singleValue is only included for the normal type, where the amount field holds the
        // per-packet value.
        if (mPacketType == TYPE_NORMAL){
            map.put("singleValue", mMoneyET.getText().toString() + "");
        }
        // totalValue is the displayed total label, not a value recomputed here, so it reflects
        // whatever the watchers last wrote.
        map.put("totalValue", mTotalMoneyTV.getText().toString() + "");
        // A blank remark falls back to the default explanation string. The chosen remark is later
        // read back from the map for the message attachment.
        if (TextUtils.isEmpty(mExplainET.getText().toString().trim())){
            map.put("remark", getString(R.string.prompt_red_packets_explain));
        } else {
            map.put("remark", mExplainET.getText().toString().trim());
        }
        map.put("count", mRedPacketsNumET.getText().toString().trim());
        // Read once here, so edits made while the request is pending do not reach the message.
        final String money = mMoneyET.getText().toString().trim();
        LogUtil.e(TAG, map.keySet().toString());

        // Asynchronous call; the callbacks below run later, after this method has returned.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .sendRed2(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            // Expects a JSON object with "info" and "code". A missing field or a
                            // non-JSON body lands in the JSONException handler, which shows a
                            // data-error toast.
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // Code 0 means success; any other code shows the server's "info" text,
                            // and the popup and screen stay open so the user can retry.
                            if (code == 0) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                // The server-issued uuid becomes the attachment id, linking the
                                // chat message to the packet record on the server.
                                String id = dataObj.getString("uuid");
                                //更新用户信息
                                EventBus.getDefault().post(new UpdateUserInfoEvent());

                                //发送红包消息
                                RedPacketsAttachment attachment = new RedPacketsAttachment();
                                attachment.setId(id);
                                attachment.setExplain(map.get("remark"));
                                // money is the amount field as captured before the request, which
                                // for a normal packet is the per-packet value rather than the
                                // total.
                                attachment.setMoney(money);
                                attachment.setReceived(0);
                                attachment.setSendUserId(AccountManager.sUserBean.getId());
                                // Builds a custom team-session message carrying the attachment. It
                                // is not sent from this class but handed on through the event
                                // below.
                                IMMessage message = MessageBuilder.createCustomMessage(mSessionId,
                                        SessionTypeEnum.Team, "红包消息", attachment, new CustomMessageConfig());
                                //发送消息EventBus通知
                                SendMessageEvent event = new SendMessageEvent();
                                event.setIMMessage(message);
                                // Subscribers to SendMessageEvent receive the built IMMessage, so
                                // the message only goes out if some receiver is registered when
                                // this is posted.
                                EventBus.getDefault().post(event);
                                if (mPwdPopupWindow != null) {
                                    mPwdPopupWindow.dismiss();
                                }
                                // The popup is dismissed before finish() so the full-screen window
                                // does not outlive the activity.
                                finish();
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
                        // Network state picks the toast: no connection gives the offline message,
                        // otherwise the error is reported as a server error.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    private String addMd5(String str){
        return MD5Util.getMD5Str(str + "YOUR_MD5_SALT");
    }

    /**
     * Multiplies exactly with BigDecimal so decimal amounts avoid binary rounding. Whole results
     * get one decimal place, so "2" times 3 gives 6, scaled to "6.0", and "1.25" times 2 gives
     * "2.50". toPlainString avoids exponent notation. A non-numeric moneyStr throws
     * NumberFormatException.
     */
    private String multiplyTotal(String moneyStr, int num) {
        BigDecimal total = new BigDecimal(moneyStr).multiply(BigDecimal.valueOf(num));
        return (total.scale() < 1 ? total.setScale(1) : total).toPlainString();
    }

    /**
     * 设置支付密码提示浮窗
     */
    private void showTipPwdPopupWindow(){
        // Uses the same toggle-by-dismiss logic and the same field as the password popup, so at
        // most one of the two is held at a time.
        if (mPwdPopupWindow != null && mPwdPopupWindow.isShowing()) {
            mPwdPopupWindow.dismiss();
        } else {
            // Generic two-button prompt layout: the first button cancels and the second opens the
            // payment-password settings screen.
            View layout = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
            TextView promptTV = layout.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView operateOneTV = layout.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView operateTwoTV = layout.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            //设置数据
            promptTV.setText(R.string.prompt_set_pay_pwd);
            operateOneTV.setText(R.string.cancel);
            operateTwoTV.setText(R.string.confirm);
            //设置颜色
            operateOneTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGray));
            operateTwoTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
            //设置监听
            operateOneTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPwdPopupWindow.dismiss();
                }
            });
            operateTwoTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置支付密码
                    ChangePayPwdActivity.open(mActivity);
                    // The settings screen is launched first and the prompt dismissed after; this
                    // screen stays open, so the user returns to the filled-in form.
                    mPwdPopupWindow.dismiss();
                }
            });
            //创建浮窗
            mPwdPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Unlike the password popup this one is not made focusable, because it has no text
            // input.
            mPwdPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPwdPopupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 启动群发红包页面
     *
     * @param context   发起页面
     * @param sessionId 群id
     */
    public static void open(Activity context, String sessionId) {
        // Static launcher. The team id in the extra is read by initData(), which needs it to look
        // up the team's member count.
        Intent intent = new Intent(context, TeamRedPacketsSendActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        context.startActivity(intent);
    }
}
