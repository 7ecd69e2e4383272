/*
 * Collects a bank card holder's name, card number, opening branch, bank name, phone number and ID
 * number, then submits them so the card can be added to the user's cash-out account. initView
 * binds the views, and initEvent registers click and text listeners on them, so initView must run
 * first. Each text watcher caches its field's text and recolours the submit button to show whether
 * all six values currently pass validation. A click on the submit button re-reads and trims every
 * field and runs an ordered validation. It then calls addCard, which sends the encrypted request;
 * on a response code of 0 it posts UpdateBankEvent and closes the screen.
 */
package com.valsavik.businessfastcircle.ui.mine.wallet;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.UpdateBankEvent;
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
 * 添加银行卡
 */
public class AddBankActivity extends BaseActivity {

    private static final String TAG = "AddBankActivity";
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private EditText mPeopleNameET;
    private EditText mCardNumET;
    private EditText mOpenBankET;
    private EditText mBankNameET;
    private EditText mPhoneET;
    private EditText mIdentifyET;
    /**
     * Submit button. Its background is the only live validity signal: colorBlue2 when every cached
     * value passes, colorBlue8 otherwise. It stays clickable in both states, so onClick repeats
     * the checks itself.
     */
    private TextView mAddCardTV;
    /**
     * Last non-empty text seen by each field's watcher, used only for the button colour. They
     * start null and are untrimmed, unlike the trimmed values onClick reads straight from the
     * views.
     */
    String peopleNameStr, cardNumStr, openBankStr, bankNameStr, phoneStr, identifyStr;

    @Override
    public void initView() {
        // The ids belong to activity_add_bank, which getContentViewId returns; every cast assumes
        // that layout's view types.
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.add_bank));
        mPeopleNameET = (EditText) byId(R.id.et_activity_add_bank_people_name);
        mCardNumET = (EditText) byId(R.id.et_activity_add_bank_card_num);
        mOpenBankET = (EditText) byId(R.id.et_activity_add_bank_open_bank);
        mBankNameET = (EditText) byId(R.id.et_activity_add_bank_name);
        mPhoneET = (EditText) byId(R.id.et_activity_add_bank_phone);
        mIdentifyET = (EditText) byId(R.id.et_activity_add_bank_identify);
        mAddCardTV = (TextView) byId(R.id.tv_activity_add_bank);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        // The activity itself is the click listener for both views; onClick tells them apart by
        // view id.
        mBackLL.setOnClickListener(this);
        mAddCardTV.setOnClickListener(this);

        // All six watchers share one pattern: store the field's own text if it is non-empty, then
        // re-evaluate the combined condition for the button colour.
        mPhoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check compares against "" without trimming, so a field holding only spaces
                // counts as filled and is cached.
                if (!mPhoneET.getText().toString().equals("")) {
                    // The cache is updated only here. Clearing the field leaves phoneStr at its
                    // previous value; only the button turns colorBlue8.
                    phoneStr = mPhoneET.getText().toString();
                    // Eight conditions are joined with &&, so one empty or invalid value gives
                    // colorBlue8. For example, with five valid fields and the ID number missing,
                    // identifyStr is null, TextUtils.isEmpty returns true, and the button stays
                    // colorBlue8.
                    if (!TextUtils.isEmpty(peopleNameStr) && !TextUtils.isEmpty(cardNumStr) &&
                            !TextUtils.isEmpty(openBankStr) && !TextUtils.isEmpty(bankNameStr) &&
                            !TextUtils.isEmpty(identifyStr) && CommonUtil.isPhone(phoneStr) &&
                            CommonUtil.checkBankCard(cardNumStr) && CommonUtil.checkIdentityCode(identifyStr)) {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {
                    // An emptied field always forces the inactive colour, whatever the other
                    // fields hold.
                    mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }
            }
        });

        // Same flow as the phone watcher, caching the holder's name into peopleNameStr.
        mPeopleNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!mPeopleNameET.getText().toString().equals("")) {
                    peopleNameStr = mPeopleNameET.getText().toString();
                    if (!TextUtils.isEmpty(peopleNameStr) && !TextUtils.isEmpty(cardNumStr) &&
                            !TextUtils.isEmpty(openBankStr) && !TextUtils.isEmpty(bankNameStr) &&
                            !TextUtils.isEmpty(identifyStr) && CommonUtil.isPhone(phoneStr) &&
                            CommonUtil.checkBankCard(cardNumStr) && CommonUtil.checkIdentityCode(identifyStr)) {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {
                    mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }
            }
        });

        // Caches the card number. The combined condition also needs CommonUtil.checkBankCard to
        // accept it before the button turns colorBlue2.
        mCardNumET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!mCardNumET.getText().toString().equals("")) {
                    cardNumStr = mCardNumET.getText().toString();
                    if (!TextUtils.isEmpty(peopleNameStr) && !TextUtils.isEmpty(cardNumStr) &&
                            !TextUtils.isEmpty(openBankStr) && !TextUtils.isEmpty(bankNameStr) &&
                            !TextUtils.isEmpty(identifyStr) && CommonUtil.isPhone(phoneStr) &&
                            CommonUtil.checkBankCard(cardNumStr) && CommonUtil.checkIdentityCode(identifyStr)) {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {
                    mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }
            }
        });

        // Caches the opening-branch text; only non-emptiness is checked for it.
        mOpenBankET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!mOpenBankET.getText().toString().equals("")) {
                    openBankStr = mOpenBankET.getText().toString();
                    if (!TextUtils.isEmpty(peopleNameStr) && !TextUtils.isEmpty(cardNumStr) &&
                            !TextUtils.isEmpty(openBankStr) && !TextUtils.isEmpty(bankNameStr) &&
                            !TextUtils.isEmpty(identifyStr) && CommonUtil.isPhone(phoneStr) &&
                            CommonUtil.checkBankCard(cardNumStr) && CommonUtil.checkIdentityCode(identifyStr)) {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {
                    mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }
            }
        });

        // Caches the bank name; like the branch, it needs only to be non-empty.
        mBankNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!mBankNameET.getText().toString().equals("")) {
                    bankNameStr = mBankNameET.getText().toString();
                    if (!TextUtils.isEmpty(peopleNameStr) && !TextUtils.isEmpty(cardNumStr) &&
                            !TextUtils.isEmpty(openBankStr) && !TextUtils.isEmpty(bankNameStr) &&
                            !TextUtils.isEmpty(identifyStr) && CommonUtil.isPhone(phoneStr) &&
                            CommonUtil.checkBankCard(cardNumStr) && CommonUtil.checkIdentityCode(identifyStr)) {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {
                    mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }
            }
        });

        // Caches the ID number, which must also pass CommonUtil.checkIdentityCode for the active
        // colour.
        mIdentifyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!mIdentifyET.getText().toString().equals("")) {
                    identifyStr = mIdentifyET.getText().toString();
                    if (!TextUtils.isEmpty(peopleNameStr) && !TextUtils.isEmpty(cardNumStr) &&
                            !TextUtils.isEmpty(openBankStr) && !TextUtils.isEmpty(bankNameStr) &&
                            !TextUtils.isEmpty(identifyStr) && CommonUtil.isPhone(phoneStr) &&
                            CommonUtil.checkBankCard(cardNumStr) && CommonUtil.checkIdentityCode(identifyStr)) {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
                    } else {
                        mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                    }
                } else {
                    mAddCardTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        // Layout inflated for this screen; the ids used in initView must exist in it.
        return R.layout.activity_add_bank;
    }

    @Override
    public void onClick(View v) {
        // Locals are filled only in the submit branch, from the views rather than the cached
        // fields, so stale cache values never reach the request.
        String peopleName, cardNum, openBank, bankName, phone, identify;

        switch (v.getId()) {
            // The back area just closes the activity without sending anything.
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_add_bank:
                // Trimming here means a value of only spaces becomes empty and fails the emptiness
                // checks below, even if the button colour showed it as filled.
                peopleName = mPeopleNameET.getText().toString().trim();
                cardNum = mCardNumET.getText().toString().trim();
                openBank = mOpenBankET.getText().toString().trim();
                bankName = mBankNameET.getText().toString().trim();
                phone = mPhoneET.getText().toString().trim();
                identify = mIdentifyET.getText().toString().trim();
                // Checks run in a fixed order and the first failure shows its toast and returns.
                // For example, with an empty name and a malformed phone, only the phone-format
                // message appears. Format checks for the card and ID run only after all six fields
                // are non-empty.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_phone_name));
                    return;
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_fill_in_correct_phone_num));
                    return;
                } else if (TextUtils.isEmpty(peopleName)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_people_name));
                    return;
                } else if (TextUtils.isEmpty(cardNum)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_card_num));
                    return;
                } else if (TextUtils.isEmpty(openBank)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_open_bank));
                    return;
                } else if (TextUtils.isEmpty(bankName)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_bank_name));
                    return;
                } else if (TextUtils.isEmpty(identify)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_identify_number));
                    return;
                } else if (!CommonUtil.checkBankCard(cardNum)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_right_card_num));
                    return;
                } else if (!CommonUtil.checkIdentityCode(identify)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_right_identify_num));
                    return;
                } else {
                    // The progress dialog opens before the request starts; both callbacks in
                    // addCard hide it, so every path that opens it also closes it.
                    CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                    addCard(peopleName, cardNum, openBank, bankName, phone, identify);
                    break;
                }
        }
    }

    /**
     * 添加银行卡
     * @param peopleName    //人名
     * @param cardNum       //卡号
     * @param openBank      //开户行
     * @param bankName      //银行名字
     * @param phone         //手机号
     * @param identify      //身份证
     */
    private void addCard(String peopleName, String cardNum, String openBank, String bankName, String phone, String identify) {
        // Request keys are fixed names the server's addCashBankInfo endpoint reads; each maps to
        // one trimmed input, plus the current user's id.
        Map<String, String> map = new HashMap<>();
        // This dereferences AccountManager.sUserBean, so a user bean must already be loaded when
        // the button is pressed.
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("realName", peopleName);
        map.put("bankNo", cardNum);
        map.put("accountBank", openBank);
        map.put("bank", bankName);
        map.put("phone", phone);
        map.put("idCard", identify);

        // Logs the plain map before RequestManager.encryptParams turns it into the request body.
        LogUtil.e(TAG, map.toString());
        // The request runs asynchronously through enqueue, so onClick returns at once. The result
        // arrives in onSuccess or onError below.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .addCashBankInfo(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // Hidden before parsing so the dialog closes even when the body is not
                        // valid JSON.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString and getInt throw JSONException when a key is missing or of
                            // the wrong type. In that case the catch block shows data_exception
                            // instead of the server's text.
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // The server's info text is shown for every parsed response, success
                            // or failure, so failure reasons reach the user unchanged.
                            ToastUtil.showShort(mActivity, info);
                            // Only code 0 counts as success. Any other code leaves the form open
                            // with its values so the user can correct and resubmit.
                            if (code == 0) {
                                // Posted before finish so subscribers, such as a card list, can
                                // refresh with the new card while this screen closes.
                                EventBus.getDefault().post(new UpdateBankEvent());
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or server failures arrive here. The dialog is closed first so
                        // the screen is usable again.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // The message depends on connectivity at the moment of failure: no
                        // connection gives network_unconnected, and anything else is reported as
                        // server_error.
                        if (!NetworkUtil.isConnected())
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        else
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                    }
                });
    }
}
