/*
 * Runs the screen for sending a one-to-one red packet to the chat partner whose id arrives in the
 * launch intent. A watcher on the amount field limits it to two decimals and blocks leading zeros.
 * It also copies the value into the total label and switches the confirm button between gray and
 * pink. Confirming a non-empty amount opens a full-screen pay-password popup if the cached user
 * has a pay password, and otherwise a prompt that leads to ChangePayPwdActivity. A finished
 * password calls sendRedPacket; on server code 0 it posts an UpdateUserInfoEvent and a
 * SendMessageEvent carrying a custom P2P message, then finishes.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class P2PRedPacketsSendActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = "P2PRedPacketSendActivity";
  /**
   * Intent key written by open and read in initData; its value becomes both the request's toUserId
   * and the IM session id.
   */
  public static final String EXTRA_SESSION_ID = "session_id";

  private TextView mTitleTV, mTotalMoneyTV, mConfirmTV;
  private LinearLayout mBackLL;
  private EditText mMoneyET, mExplainET;
  /**
   * Shared by both popups and replaced each time one is built, so while either one is open, the
   * next confirm tap only dismisses it.
   */
  private PopupWindow mPwdPopupWindow;
  private String mSessionId;

  @Override protected int getContentViewId() {
    return R.layout.activity_p2p_red_packets_send;
  }

  @Override public void initView() {
    mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
    mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
    mTitleTV.setText(getString(R.string.send_red_packets));
    mMoneyET = byId(R.id.et_activity_p2p_read_packet_send_money);
    mExplainET = byId(R.id.et_activity_p2p_read_packet_send_explain);
    mTotalMoneyTV = byId(R.id.tv_activity_p2p_read_packet_send_total_money);
    mConfirmTV = byId(R.id.tv_activity_p2p_read_packet_send_confirm);
  }

  @Override public void initData() {
    mSessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
  }

  @Override public void initEvent() {
    mMoneyET.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      // Calling setText inside this callback fires the watcher again with the corrected text, so
      // that second pass updates the total label; the current pass goes on with its local copy.
      @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (!TextUtils.isEmpty(charSequence)) {
          // Keep at most two decimal places
          if (charSequence.toString().contains(".")) {
            // Counts digits after the dot: for "12.345", 6 - 1 - 2 = 3 > 2, so the text is cut at
            // indexOf(".") + 3 = 5, giving "12.34".
            if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
              charSequence = charSequence.toString()
                  .subSequence(0, charSequence.toString().indexOf(".") + 3);
              mMoneyET.setText(charSequence);
              mMoneyET.setSelection(charSequence.length());
            }
          }
          // A leading "." becomes "0."
          if (charSequence.toString().trim().equals(".")) {
            charSequence = "0" + charSequence;
            mMoneyET.setText(charSequence);
            mMoneyET.setSelection(2);
          }
          // A leading "0" may only be followed by "."
          if (charSequence.toString().startsWith("0")
              && charSequence.toString().trim().length() > 1) {
            if (!charSequence.toString().substring(1, 2).equals(".")) {
              mMoneyET.setText(charSequence.subSequence(0, 1));
              mMoneyET.setSelection(1);
              return;
            }
          }
        }
        if (TextUtils.isEmpty(charSequence)) {
          mTotalMoneyTV.setText("0");
          mConfirmTV.setBackgroundResource(R.drawable.bg_gray_pink_btn);
        } else {
          // A trailing dot such as "3." is parsed as "3.0" by appending a zero before formatting
          // through format_keep2.
          if (charSequence.toString().contains(".")
              && charSequence.toString().indexOf(".") == charSequence.length() - 1) {
            mTotalMoneyTV.setText(getString(R.string.format_keep2, Double.parseDouble(charSequence + "0")));
          } else {
            mTotalMoneyTV.setText(getString(R.string.format_keep2, Double.parseDouble(charSequence.toString().trim())));
          }
          mConfirmTV.setBackgroundResource(R.drawable.bg_pink_btn);
        }
      }

      @Override public void afterTextChanged(Editable editable) {
      }
    });
    mBackLL.setOnClickListener(this);
    mConfirmTV.setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ll_layout_msg_top_bar_back:
        finish();
        break;
      case R.id.tv_activity_p2p_read_packet_send_confirm:
        // An empty amount ignores the tap; any other text goes on to the pay-password check on the
        // static cached user.
        if (!TextUtils.isEmpty(mMoneyET.getText().toString())) {
          if (!TextUtils.isEmpty(AccountManager.sUserBean.getPayPwd())
              && !AccountManager.sUserBean.getPayPwd().equals("")) {
            showPwdPopupWindow();
          } else {
            showTipPwdPopupWindow();
          }
        }
        break;
      default:
        break;
    }
  }

  private void showPwdPopupWindow() {
    // If a popup is already showing, this call only closes it and builds nothing new.
    if (mPwdPopupWindow != null && mPwdPopupWindow.isShowing()) {
      mPwdPopupWindow.dismiss();
    } else {
      View popLayoutView = mInflater.inflate(R.layout.popwindow_transfer_pwd, null);
      ImageView closeIV =
          popLayoutView.findViewById(R.id.iv_popwindow_transfer_pwd_close);
      TextView nicknameTV =
          popLayoutView.findViewById(R.id.tv_popwindow_transfer_pwd_nickname);
      TextView moneyTV = popLayoutView.findViewById(R.id.tv_popwindow_transfer_pwd_money);
      GridPasswordView pwdGPV =
          popLayoutView.findViewById(R.id.gpv_popwindow_transfer_pwd);
      closeIV.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          mPwdPopupWindow.dismiss();
        }
      });

      pwdGPV.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
        @Override public void onTextChanged(String psw) {
          LogUtil.e(TAG, "onTextChanged：" + psw.length());
        }

        // Fires once every grid cell is filled; the request is sent and the popup closed at once,
        // without waiting for the server's answer.
        @Override public void onInputFinish(String psw) {
          LogUtil.e(TAG, "onInputFinish：" + psw.length());
          sendRedPacket(psw);
          mPwdPopupWindow.dismiss();
        }
      });
      nicknameTV.setVisibility(View.GONE);
      // Shows the trimmed raw text, so "12.3" appears as typed rather than in the two-decimal
      // format.
      moneyTV.setText(mMoneyET.getText().toString().trim());

      mPwdPopupWindow = new PopupWindow(popLayoutView, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      // Focusable so the password grid can take keyboard input; ADJUST_RESIZE resizes the window
      // when the soft keyboard opens.
      mPwdPopupWindow.setFocusable(true);
      mPwdPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      mPwdPopupWindow.showAtLocation(popLayoutView, Gravity.NO_GRAVITY, 0, 0);
    }
  }

  /**
   * Builds the request from the cached user, the session id and the two fields, with the current
   * user as both userId and fromUserId and style fixed at "0". A blank explanation is replaced by
   * the prompt_red_packets_explain string, so remark is never empty.
   */
  private void sendRedPacket(String payPwd) {
    final Map<String, String> map = new HashMap<>();
    map.put("userId", AccountManager.sUserBean.getId());
    map.put("fromUserId", AccountManager.sUserBean.getId());
    map.put("phone", AccountManager.sUserBean.getPhone());
    map.put("loginToken", AccountManager.sUserBean.getLoginToken());
    map.put("toUserId", mSessionId);
    map.put("style", "0");
    map.put("payPwd", payPwd);
    map.put("value", mMoneyET.getText().toString().trim());
    if (TextUtils.isEmpty(mExplainET.getText().toString().trim())) {
      map.put("remark", getString(R.string.prompt_red_packets_explain));
    } else {
      map.put("remark", mExplainET.getText().toString().trim());
    }
    // Logs only the key set, not the values, which include the pay password and login token.
    LogUtil.e(TAG, map.keySet().toString());

    // The parameter map goes through RequestManager.encryptParams before sendRed is enqueued; the
    // callbacks below handle the result.
    RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
        .sendRed(RequestManager.encryptParams(map))
        .enqueue(new RetrofitCallBack() {
          @Override public void onSuccess(String result) {
            DialogUtil.hideProgress();
            LogUtil.e(TAG, result);
            try {
              JSONObject infoObj = new JSONObject(result);
              // "info" is read before "code" is checked, so a reply without info throws
              // JSONException even on success and ends in the data_exception toast.
              String info = infoObj.getString("info");
              if (infoObj.getInt("code") == 0) {
                JSONObject dataObj = infoObj.getJSONObject("data");
                String id = dataObj.getString("uuid");

                // Lets subscribers reload user info once the server has accepted the packet.
                EventBus.getDefault().post(new UpdateUserInfoEvent());

                RedPacketsAttachment attachment = new RedPacketsAttachment();
                attachment.setId(id);
                // The values sent in the request are reused, so edits made while the request was
                // pending do not end up in the message.
                attachment.setExplain(map.get("remark"));
                attachment.setMoney(map.get("value"));
                // A new packet starts with received set to 0 and the current user recorded as the
                // sender.
                attachment.setReceived(0);
                attachment.setSendUserId(AccountManager.sUserBean.getId());

                // The message is only built here and passed on through EventBus in a
                // SendMessageEvent instead of being sent by this screen.
                IMMessage message =
                    MessageBuilder.createCustomMessage(mSessionId, SessionTypeEnum.P2P,
                        "红包消息", attachment, new CustomMessageConfig());
                SendMessageEvent event = new SendMessageEvent();
                event.setIMMessage(message);
                EventBus.getDefault().post(event);

                // Only reached on code 0; any other code shows the server's info text and keeps
                // the screen open.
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

          @Override public void onError(Throwable t) {
            DialogUtil.hideProgress();
            LogUtil.e(TAG, t.getMessage());
            // A failure with no connection shows network_unconnected; any other failure shows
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
   * Tells the user no pay password is set; cancel closes it, confirm opens ChangePayPwdActivity
   * and closes it. Unlike the password popup, it is not made focusable.
   */
  private void showTipPwdPopupWindow() {
    if (mPwdPopupWindow != null && mPwdPopupWindow.isShowing()) {
      mPwdPopupWindow.dismiss();
    } else {
      View popLayoutView = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
      TextView promptTV =
          popLayoutView.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
      TextView operateOneTV =
          popLayoutView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
      TextView operateTwoTV =
          popLayoutView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);

      promptTV.setText(R.string.prompt_set_pay_pwd);
      operateOneTV.setText(R.string.cancel);
      operateTwoTV.setText(R.string.confirm);
      operateOneTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGray));
      operateTwoTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
      operateOneTV.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          mPwdPopupWindow.dismiss();
        }
      });
      operateTwoTV.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          ChangePayPwdActivity.open(mActivity);
          mPwdPopupWindow.dismiss();
        }
      });

      mPwdPopupWindow = new PopupWindow(popLayoutView, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      mPwdPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      mPwdPopupWindow.showAtLocation(popLayoutView, Gravity.NO_GRAVITY, 0, 0);
    }
  }

  /**
   * Appends a fixed suffix to the token and returns the MD5 string of the result.
   */
  private String addMd5(String loginToken) {
    return MD5Util.getMD5Str(loginToken + "YOUR_SALT");
  }

  /**
   * Starts this screen with the given session id stored under EXTRA_SESSION_ID.
   */
  public static void open(Activity activity, String sessionId) {
    Intent intent = new Intent(activity, P2PRedPacketsSendActivity.class);
    intent.putExtra(P2PRedPacketsSendActivity.EXTRA_SESSION_ID, sessionId);
    activity.startActivity(intent);
  }
}
