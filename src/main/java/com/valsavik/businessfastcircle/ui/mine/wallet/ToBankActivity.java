/*
 * Runs the withdrawal screen, which moves wallet balance either to a chosen bank card or to an
 * Alipay account. open() passes the method and the balance as extras. initData reads them, shows
 * the matching form and fetches the fee percentage into mFee, which the amount watcher uses to
 * show the amount left after the fee. A bank withdrawal needs a card returned by
 * ChooseBankActivity through onActivityResult, then calls withdraw directly. An Alipay withdrawal
 * goes through the slide captcha twice: first before getCode sends an SMS code and stores mCodeId,
 * then before checkCode verifies the typed code and, on success, calls withdraw.
 */
package com.valsavik.businessfastcircle.ui.mine.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luozm.captcha.Captcha;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BankCardBean;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.event.UpdateWalletEvent;
import com.valsavik.businessfastcircle.event.UpdateWithdrawEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for mActivity, mInflater, byId and the initView/initData/initEvent hooks,
 * and registers itself as the click listener for the back bar, card chooser, get-code text and
 * submit text.
 */
public class ToBankActivity extends BaseActivity {
    private static final String TAG = "ToBankActivity";
    /**
     * Request code passed to ChooseBankActivity; onActivityResult reads the returned card only
     * when this code comes back together with RESULT_OK.
     */
    public static final int REQUEST_CODE_BANK = 0x01;

    /**
     * Withdrawal method ids; the chosen one is also sent to the server as the "type" parameter, so
     * an Alipay withdrawal sends "2".
     */
    public static final int TYPE_BANK_CARD = 0x01;
    public static final int TYPE_ALIPAY = 0x02;

    /**
     * Smallest amount onClick lets through: an input of 99.99 gets the limit toast, while 100
     * passes on to the method-specific checks.
     */
    private static final int mMinPrice = 100;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private LinearLayout mChooseCardLL;
    private ImageView mIconIV;
    private TextView mBankNameTV;
    private TextView mBankAccountTV;
    private EditText mWithdrawMoneyET;
    private TextView mServiceChargeTV;
    private TextView mWithdrawTV;
    private LinearLayout mAlipayLL;

    /**
     * 真实到账金额
     */
    private TextView mRealMoneyTV;
    private EditText mAlipayAccountET;
    private EditText mNameET;
    private EditText mPhoneET;
    private EditText mCodeET;
    private TextView mGetCodeTV;

    /**
     * Method read from the intent; any value other than TYPE_ALIPAY takes the bank-card path
     * everywhere in this class.
     */
    private int mType;
    /**
     * Card returned by ChooseBankActivity; it stays null until a card comes back, and the bank
     * submit is refused while it is null.
     */
    private BankCardBean mSelectBankCard;
    /**
     * Starts as the balance from the intent and is replaced by cashAmount when either fee request
     * succeeds.
     */
    private double mAllMoney;
    /**
     * Fee as a percentage, not a fraction, taken from manMadeFee. It stays 0 until the fee request
     * succeeds, so an amount typed earlier is shown with nothing deducted.
     */
    private double mFee;
    /**
     * Created in initData, started only after getCode succeeds, and cancelled in onDestroy.
     */
    private CountDownTimer mTimer;

    /**
     * Id of the last SMS code. Only a successful getCode response sets it, and checkCode sends it
     * back next to the typed code, so a code must be requested on this screen before it can be
     * checked.
     */
    private String mCodeId;

    /**
     * 用户输入的提现金额
     */
    private Double mInputPrice;

    /**
     * 减掉手续费后的真实到账金额
     */
    private Double mReadPrice;

    /**
     * Slide-captcha popup. It is kept so that a second call to showVerificationPopupWindow can
     * dismiss it, and it is built anew each time it opens.
     */
    private PopupWindow mInfoPopupWindow;

    //验证界面
    private TextView mWithdrawTipTV;
    /**
     * Cached copies of the form fields, which the text watchers write only when their field is
     * non-empty. They are read together to pick the submit button colour, and checkCode reads
     * phoneStr.
     */
    private String mWithdrawPriceStr;  //必填
    private String peopleNameStr;   //必填
    private String phoneStr;  //手机号
    private String codeStr;   //必填
    private String alipayAccountStr;//支付宝账号

    /**
     * 跳转
     *
     * @param context
     */
    public static void open(Activity context, int type, double allMoney) {
        // initData reads these two keys back. A missing type falls back to the bank-card form, and
        // a missing amount falls back to 0.
        Intent intent = new Intent(context, ToBankActivity.class);
        intent.putExtra("withdraw_type", type);
        intent.putExtra("withdraw_price", allMoney);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_to_bank;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.withdraw_now));
        mChooseCardLL = (LinearLayout) byId(R.id.ll_activity_to_bank_choose_card);
        mIconIV = (ImageView) byId(R.id.iv_activity_to_bank_icon);
        mBankNameTV = (TextView) byId(R.id.tv_activity_to_bank_name);
        mBankAccountTV = (TextView) byId(R.id.tv_activity_to_bank_account);
        mWithdrawMoneyET = (EditText) byId(R.id.et_activity_to_bank_service_withdraw_price);
        mServiceChargeTV = (TextView) byId(R.id.tv_activity_to_bank_service_charge);
        mWithdrawTV = (TextView) byId(R.id.tv_activity_to_bank_withdraw);
        mAlipayLL = (LinearLayout) byId(R.id.ll_activity_withdraw_to_alipay);
        mRealMoneyTV = (TextView) byId(R.id.tv_activity_to_bank_real_money);
        mAlipayAccountET = (EditText) byId(R.id.et_activity_to_alipay_account);
        mNameET = (EditText) byId(R.id.et_activity_to_alipay_name);
        mPhoneET = (EditText) byId(R.id.et_activity_to_alipay_phone);
        mCodeET = (EditText) byId(R.id.et_activity_to_alipay_code);
        mGetCodeTV = (TextView) byId(R.id.tv_activity_to_alipay_get_code);
        mWithdrawTipTV = (TextView) byId(R.id.tv_activity_to_bank_withdraw_tip);
    }

    @Override
    public void initData() {
        // Defaults to TYPE_BANK_CARD when the caller gave no type.
        mType = getIntent().getIntExtra("withdraw_type", TYPE_BANK_CARD);
        mAllMoney = getIntent().getDoubleExtra("withdraw_price", 0.00);

        // Resets the card row to its "choose a card" state; onActivityResult switches it to the
        // bank name and masked number once a card arrives.
        mBankNameTV.setText(getString(R.string.choose_bank_card));
        mBankAccountTV.setVisibility(View.GONE);
        mIconIV.setVisibility(View.VISIBLE);
        // Only one of the two forms is visible at a time, and each method asks its own endpoint
        // for the fee and cash amount.
        if (mType == TYPE_ALIPAY) {
            mAlipayLL.setVisibility(View.VISIBLE);
            mChooseCardLL.setVisibility(View.GONE);
            getAlipayServiceCharge();
        } else {
            mAlipayLL.setVisibility(View.GONE);
            mChooseCardLL.setVisibility(View.VISIBLE);
            getBankServiceCharge();
        }

        //验证码倒计时
        mTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeTV.setClickable(false);
                mGetCodeTV.setText((millisUntilFinished / 1000) + " S");
            }

            @Override
            public void onFinish() {
                mGetCodeTV.setText(getString(R.string.get_code));
                mGetCodeTV.setClickable(true);
            }
        };


    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mChooseCardLL.setOnClickListener(this);
        mGetCodeTV.setOnClickListener(this);
        mWithdrawTV.setOnClickListener(this);

        // 输入金额是，计算到账金额实时改变文字信息
        mWithdrawMoneyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limits the amount to two decimals. For "12.345" the point is at index 2, and 6 -
                // 1 - 2 = 3 digits follow it, which is more than 2, so the text is cut to
                // subSequence(0, 5) = "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 3);
                        // setText runs this watcher again with the shortened text, so
                        // afterTextChanged sees the cut value; the cursor is then moved to the
                        // end.
                        mWithdrawMoneyET.setText(s);
                        mWithdrawMoneyET.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the point, which keeps the text a
                // number that Double.parseDouble accepts.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mWithdrawMoneyET.setText(s);
                    mWithdrawMoneyET.setSelection(2);
                }

                // A leading zero may only be followed by a point: "05" is cut back to "0" with the
                // cursor after it, while "0.5" is left alone.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mWithdrawMoneyET.setText(s.subSequence(0, 1));
                        mWithdrawMoneyET.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Parses the amount and subtracts mFee percent of it. For example, 200 with mFee
                // 0.6 gives 200 - 0.6 * 200 / 100 = 198.8, which is stored in mReadPrice and shown
                // as the amount received.
                if (!TextUtils.isEmpty(s)) {
                    double price = Double.parseDouble(String.valueOf(s));
                    mInputPrice = price;
                    mReadPrice = price - mFee * price * 1d / 100;
                    mRealMoneyTV.setText(getString(R.string.format_price_unit, mReadPrice));
                } else {
                    mRealMoneyTV.setText("");
                }

                // For Alipay the button takes colorBlue2 only when the amount, name, account and
                // code are non-empty and CommonUtil.isPhone accepts phoneStr; otherwise it takes
                // colorBlue8. Only the colour changes, so onClick still validates on its own.
                if (mType == TYPE_ALIPAY) {
                    if (!mWithdrawMoneyET.getText().toString().equals("")) {//如果输入框内容不为空
                        mWithdrawPriceStr = mWithdrawMoneyET.getText().toString();
                        //查看是否满足验证条件，再设置背景颜色
                        if (!TextUtils.isEmpty(mWithdrawPriceStr)
                                && !TextUtils.isEmpty(peopleNameStr)
                                && !TextUtils.isEmpty(alipayAccountStr)
                                && !TextUtils.isEmpty(codeStr)
                                && CommonUtil.isPhone(phoneStr)) {
                            mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                        } else {
                            mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                        }
                    } else {//如果输入框内容为空，设置背景颜色为浅蓝色
                        mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {
                    // For a bank card the amount and a selected card are enough, and the
                    // withdrawal tip is shown or hidden together with the button colour;
                    // onActivityResult repeats this rule when the card changes.
                    if (!mWithdrawMoneyET.getText().toString().equals("")) {//如果输入框内容不为空
                        mWithdrawPriceStr = mWithdrawMoneyET.getText().toString();
                        //查看是否满足验证条件，再设置背景颜色
                        if (!TextUtils.isEmpty(mWithdrawPriceStr) && mSelectBankCard != null) {
                            mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                            mWithdrawTipTV.setVisibility(View.VISIBLE);
                        } else {
                            mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                            mWithdrawTipTV.setVisibility(View.GONE);
                        }
                    } else {//如果输入框内容为空，设置背景颜色为浅蓝色
                        mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                        mWithdrawTipTV.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Each of the four Alipay field watchers refreshes its own cached string and then reruns
        // the same five-part check as the amount watcher, so the button colour follows whichever
        // field changed last.
        mPhoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mPhoneET.getText().toString().equals("")) {//如果输入框内容不为空
                    phoneStr = mPhoneET.getText().toString();
                    //查看是否满足验证条件，再设置背景颜色
                    if (!TextUtils.isEmpty(peopleNameStr)
                            && !TextUtils.isEmpty(alipayAccountStr)
                            && !TextUtils.isEmpty(codeStr)
                            && CommonUtil.isPhone(phoneStr)
                            && !TextUtils.isEmpty(mWithdrawPriceStr)) {//满足验证条件
                        mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {//不满足验证条件
                        mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {//如果输入框内容为空，设置背景颜色为浅蓝色
                    mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }

            }
        });
        // Here codeStr only has to be non-empty; the server checks the code itself in checkCode.
        mCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mCodeET.getText().toString().equals("")) {//如果输入框内容不为空
                    codeStr = mCodeET.getText().toString();
                    //查看是否满足验证条件，再设置背景颜色
                    if (!TextUtils.isEmpty(peopleNameStr)
                            && !TextUtils.isEmpty(alipayAccountStr)
                            && !TextUtils.isEmpty(codeStr)
                            && CommonUtil.isPhone(phoneStr)
                            && !TextUtils.isEmpty(mWithdrawPriceStr)) {//满足验证条件
                        mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {//不满足验证条件
                        mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {//如果输入框内容为空，设置背景颜色为浅蓝色
                    mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }
            }
        });
        mAlipayAccountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mAlipayAccountET.getText().toString().equals("")) {//如果输入框内容不为空
                    alipayAccountStr = mAlipayAccountET.getText().toString();
                    //查看是否满足验证条件，再设置背景颜色
                    if (!TextUtils.isEmpty(peopleNameStr)
                            && !TextUtils.isEmpty(alipayAccountStr)
                            && !TextUtils.isEmpty(codeStr)
                            && CommonUtil.isPhone(phoneStr)
                            && !TextUtils.isEmpty(mWithdrawPriceStr)) {//满足验证条件
                        mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {//不满足验证条件
                        mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {//如果输入框内容为空，设置背景颜色为浅蓝色
                    mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }
            }
        });
        mNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mNameET.getText().toString().equals("")) {//如果输入框内容不为空
                    peopleNameStr = mNameET.getText().toString();
                    //查看是否满足验证条件，再设置背景颜色
                    if (!TextUtils.isEmpty(peopleNameStr)
                            && !TextUtils.isEmpty(alipayAccountStr)
                            && !TextUtils.isEmpty(codeStr)
                            && CommonUtil.isPhone(phoneStr)
                            && !TextUtils.isEmpty(mWithdrawPriceStr)) {//满足验证条件
                        mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {//不满足验证条件
                        mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {//如果输入框内容为空，设置背景颜色为浅蓝色
                    mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, the card row opens the picker for a result, the submit text
        // validates and starts a withdrawal, and the get-code text starts the SMS flow behind the
        // captcha.
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back://返回
                finish();
                break;
            case R.id.ll_activity_to_bank_choose_card://选择银行卡
                ChooseBankActivity.open(mActivity, null, REQUEST_CODE_BANK);
                break;
            case R.id.tv_activity_to_bank_withdraw://立即提现
                // The amount is read fresh from the field rather than from the cached string, and
                // the shared checks run in order: empty, above balance, below mMinPrice.
                String money = mWithdrawMoneyET.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    ToastUtil.showShort(mActivity, R.string.please_input_withdraw_out_money);
                } else if (Double.parseDouble(money) > AccountManager.sUserBean.getBalance()) {//输入金额不能超过账户余额
                    ToastUtil.showShort(mActivity, R.string.withdraw_out);
                } else if (Double.parseDouble(money) < mMinPrice) {//保证输入的金额不小于 100
                    ToastUtil.showShort(mActivity, R.string.withdraw_limit_price);
                } else {
                    // The Alipay fields are checked in this order: phone present, phone format,
                    // name, account, code. The first failure shows its toast and stops.
                    if (mType == TYPE_ALIPAY) {//支付宝提现
                        String alipayAccount = mAlipayAccountET.getText().toString().trim();
                        String name = mNameET.getText().toString().trim();
                        String phone = mPhoneET.getText().toString().trim();
                        String code = mCodeET.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtil.showShort(mActivity, getString(R.string.input_phone_name));
                        } else if (!CommonUtil.isPhone(phone)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_fill_in_correct_phone_num));
                        } else if (TextUtils.isEmpty(name)) {
                            ToastUtil.showShort(mActivity, getString(R.string.input_name));
                        } else if (TextUtils.isEmpty(alipayAccount)) {
                            ToastUtil.showShort(mActivity, getString(R.string.input_alipay_account));
                        } else if (TextUtils.isEmpty(code)) {
                            ToastUtil.showShort(mActivity, getString(R.string.input_code));
                        } else if (TextUtils.isEmpty(money)) {
                            ToastUtil.showShort(mActivity, getString(R.string.please_input_withdraw_money));
                        } else {
                            // Type 2 makes a successful slide call checkCode, which withdraws only
                            // if the server accepts the SMS code.
                            showVerificationPopupWindow(name, phone, "", code, alipayAccount, 2);
                        }

                    } else {//银行卡提现
                        // Bank withdrawals skip the captcha and SMS code and submit straight away
                        // with the selected card.
                        if (mSelectBankCard == null) {
                            ToastUtil.showShort(mActivity, getString(R.string.please_choose_bank_card));
                        } else {
                            if (TextUtils.isEmpty(money)) {
                                ToastUtil.showShort(mActivity, getString(R.string.please_input_withdraw_money));
                            } else {
                                // withdraw's callbacks hide this progress dialog on either success
                                // or error.
                                CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                                withdraw(mSelectBankCard.getName()
                                        , mSelectBankCard.getPhone()
                                        , mSelectBankCard.getIdentifyId(), "", "");
                            }
                        }
                    }
                }
                break;
            case R.id.tv_activity_to_alipay_get_code://获取验证码
                // Empty and malformed numbers get the same prompt. Type 1 makes a successful slide
                // call getCode with this phone.
                final String phone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_fill_in_correct_phone_num));
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_fill_in_correct_phone_num));
                } else {
                    showVerificationPopupWindow("", phone, "", "", "", 1);
                }
                break;
        }
    }

    /**
     * 提现
     *
     * @param name         银行账户名
     * @param phone        手机号
     * @param identifyId   身份证号
     * @param alipayCode
     * @param alipayAccount
     */
    private void withdraw(String name, String phone, String identifyId, String alipayCode, String alipayAccount) {
        // Sends the user id, the method as "1" or "2", and mInputPrice, the Double last parsed by
        // the amount watcher, so 150 goes out as "150.0".
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("type", "" + mType);
        params.put("amount", "" + mInputPrice);
        // Alipay sends the real name, account and phone given by the caller; bank withdrawals send
        // the bank name and account number of mSelectBankCard instead.
        if (mType == TYPE_ALIPAY) {
            params.put("realName", name);
            params.put("account", alipayAccount);
            params.put("phone", phone);
        } else {
            params.put("bank", mSelectBankCard.getBankName());
            params.put("account", mSelectBankCard.getAccountNum());
        }
        LogUtil.e(TAG, "" + params.toString());
        // The map is encrypted by RequestManager.encryptParams before the cashRequest call is
        // queued; the result comes back through RetrofitCallBack.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cashRequest(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, "" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            String info = object.getString("info");
                            int code = object.getInt("code");
                            // On code 0 the screen closes, three update events go out so listening
                            // screens can refresh the user, wallet and withdrawal data, and the
                            // withdrawal record screen opens. Any other code shows the server's
                            // info text.
                            if (code == 0) {
                                finish();
                                EventBus.getDefault().post(new UpdateWithdrawEvent());
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                EventBus.getDefault().post(new UpdateWalletEvent());
                                startActivity(new Intent(mActivity, WithdrawRecordActivity.class));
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
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {//检测网络是否有连接
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 银行卡提现页面的信息
     */
    private void getBankServiceCharge() {
        // Sends the user id only when a user is loaded, so a missing user produces an empty map
        // rather than a crash here.
        Map<String, String> params = new HashMap<>();
        if (AccountManager.sUserBean != null) {
            params.put("userId", AccountManager.sUserBean.getId());
        }
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cashBankData(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, "" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            String info = object.getString("info");
                            int code = object.getInt("code");
                            if (code == 0) {
                                JSONObject data = object.getJSONObject("data");
                                // manMadeFee is shown with a percent sign, so "0.6" appears as
                                // "0.6%", and is also stored as the number mFee that the amount
                                // watcher applies.
                                mServiceChargeTV.setText(getString(R.string.service_charge, data.getString("manMadeFee") + "%"));
                                mFee = data.getDouble("manMadeFee");
                                mAllMoney = data.getDouble("cashAmount");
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
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {//检测网络是否有连接
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 支付宝提现页面的信息
     */
    private void getAlipayServiceCharge() {
        // Same request and parsing as getBankServiceCharge, but through cashAlipayData, so the
        // Alipay fee can differ from the bank fee.
        Map<String, String> params = new HashMap<>();
        if (AccountManager.sUserBean != null) {
            params.put("userId", AccountManager.sUserBean.getId());
        }
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cashAlipayData(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, "" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            String info = object.getString("info");
                            int code = object.getInt("code");
                            if (code == 0) {
                                JSONObject data = object.getJSONObject("data");
                                mServiceChargeTV.setText(getString(R.string.service_charge, data.getString("manMadeFee") + "%"));
                                mFee = data.getDouble("manMadeFee");
                                mAllMoney = data.getDouble("cashAmount");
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
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {//检测网络是否有连接
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 提现获取验证码
     */
    private void getCode(String phone) {
        // Asks the server to send an SMS code to the phone; the progress dialog shown before the
        // call is hidden in both callbacks.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .sendAlipayVCode(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, "" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            String info = object.getString("info");
                            int code = object.getInt("code");
                            // The server's info text is shown whether or not the request
                            // succeeded.
                            ToastUtil.showShort(mActivity, info);
                            if (code == 0) {
                                JSONObject data = object.getJSONObject("data");
                                // The countdown starts only on success, so a failed send leaves
                                // the get-code text tappable at once; the returned id is kept for
                                // checkCode.
                                mTimer.start();
                                mCodeId = data.getString("id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {//检测网络是否有连接
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 核对验证码
     *
     * @param alipayCode
     */
    private void checkCode(final String name, final String phone, final String identifyId, final String alipayCode, final String alipayAccount) {
        // Sends the phone, the typed code and mCodeId from the last successful getCode, and chains
        // into withdraw only if the server answers code 0.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("vcode", alipayCode);
        params.put("codeId", mCodeId);
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .confirmAlipayVcode(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, "" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            String info = object.getString("info");
                            int code = object.getInt("code");
                            ToastUtil.showShort(mActivity, info);
                            if (code == 0) {
                                // A new progress dialog is shown because hideProgress already ran
                                // at the start of this callback.
                                CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                                // The phone sent to withdraw is phoneStr, the value cached by the
                                // phone watcher.
                                withdraw(name, phoneStr, "", alipayCode, alipayAccount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {//检测网络是否有连接
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 回传选择点银行卡信息
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to REQUEST_CODE_BANK is handled; the card is read from the "card"
        // extra.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BANK) {
            mSelectBankCard = data.getParcelableExtra("card");
            if (mSelectBankCard != null) {
                mBankNameTV.setText(mSelectBankCard.getBankName());
                // The account number goes through CommonUtil.hideCardNo before display, and the
                // icon is swapped for the number row.
                mBankAccountTV.setText(CommonUtil.hideCardNo(mSelectBankCard.getAccountNum()));
                mBankAccountTV.setVisibility(View.VISIBLE);
                mIconIV.setVisibility(View.GONE);
                // Repeats the amount watcher's bank rule, because choosing a card after typing an
                // amount must also turn the button ready.
                if (!TextUtils.isEmpty(mWithdrawPriceStr)) {
                    mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    mWithdrawTipTV.setVisibility(View.VISIBLE);
                } else {
                    mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    mWithdrawTipTV.setVisibility(View.GONE);
                }
            } else {
                // No card in the reply puts the row back into its "choose a card" state and marks
                // the form incomplete.
                mBankNameTV.setText(getString(R.string.choose_bank_card));
                mBankAccountTV.setVisibility(View.GONE);
                mIconIV.setVisibility(View.VISIBLE);
                mWithdrawTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                mWithdrawTipTV.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer does not keep updating the text after the screen is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 滑动验证弹窗
     */
    private void showVerificationPopupWindow(final String name, final String phone, final String identifyId, final String alipayCode,
                                             final String alipayAccount, final int type) {
        // Acts as a toggle: an open popup is only dismissed, and no new one is built on that call.
        if (mInfoPopupWindow != null && mInfoPopupWindow.isShowing()) {
            mInfoPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_verification_slide, null);
            final Captcha captcha = (Captcha) view.findViewById(R.id.cc_popwindow_verification_slide_captcha);
            final ImageView closeIV = (ImageView) view.findViewById(R.id.iv_popwindow_verification_slide_close);
            captcha.setCaptchaListener(new Captcha.CaptchaListener() {
                // A solved slide runs the request chosen by type (1 sends the SMS code, anything
                // else checks it) and then closes the popup while the request is still in flight.
                @Override
                public String onAccess(long time) {
                    if (type == 1) {
                        CustomDialogUtil.showProgress(mActivity, getString(R.string.prompt_in_get_code));
                        getCode(phone);
                    } else {
                        checkCode(name, phone, "", alipayCode, alipayAccount);
                    }
                    mInfoPopupWindow.dismiss();
                    return "验证通过";
                }

                @Override
                public String onFailed(int failedCount) {
                    return "验证失败";
                }

                @Override
                public String onMaxFailed() {
                    return "验证超过次数";
                }
            });

            // Full-screen popup; its close icon only dismisses it, so nothing is sent unless the
            // slide is solved.
            mInfoPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            closeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mInfoPopupWindow.dismiss();
                }
            });
            mInfoPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }
}
