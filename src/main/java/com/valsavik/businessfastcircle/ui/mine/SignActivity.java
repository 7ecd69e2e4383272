/*
 * Shows the signed-in user's daily sign-in calendar one month at a time and lets them sign in for
 * today. initData reads the current year and month and calls getSignRecord. Its response fills
 * mSignedDateList, builds a CalendarAdapter in setCalendar, and writes the streak and total onto
 * the shared AccountManager.sUserBean, which is then saved through SPUtil. It also sets the sign
 * button's state. The arrow buttons move mShowYear and mShowMonth back or forward one month,
 * within limits, and fetch that month again. Tapping the sign button calls sign(), which on
 * success raises the counters locally, posts UpdateUserInfoEvent, marks today on the calendar and
 * shows a success popup.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DateTimeUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.calendar.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * @desc : 签到
 */
public class SignActivity extends BaseActivity {

    private static final String TAG = "SignActivity";
    /**
     * Success popup created by showSignSuccessPopupWindow; kept so a second call can tell whether
     * one is already on screen.
     */
    private PopupWindow mSignSuccessPopupWindow;

    //顶部
    private TextView mTitleTV;
    private LinearLayout mBackLL;

    private ImageView mLastMonthIV;
    private ImageView mNextMonthIV;
    private TextView mCurrentMonthTV;
    private GridView mGridView;
    private CalendarAdapter mCalendarAdapter;

    private TextView mSignTV;//签到和已签到
    private TextView mSignDayTV;//你已经连续签到X天
    private TextView mSignAllDayTV;//累计签到天数

    /**
     * Dates taken from each record's "date" field, plus today's date after a successful sign-in;
     * this same list object is handed to the CalendarAdapter to mark days.
     */
    private List<String> mSignedDateList = new ArrayList<>();
    /**
     * Today's year and month as integers, set only in setCalendar, so both are 0 until the first
     * successful month response arrives; the next-month limit compares against them.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    /**
     * Month shown on screen, kept as strings and joined as year followed by two-digit month when
     * passed to the DateTimeUtil month helpers.
     */
    private String mShowYear;
    private String mShowMonth;
    /**
     * Last result of the previous/next month helper, read by substring as a six-character string
     * of year then two-digit month.
     */
    private String mYearMonth;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_sign;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.sign));

        mLastMonthIV = (ImageView) byId(R.id.iv_activity_sign_last_month);
        mNextMonthIV = (ImageView) byId(R.id.iv_activity_sign_next_month);
        mCurrentMonthTV = (TextView) byId(R.id.tv_activity_sign_current_month);
        mGridView = (GridView) byId(R.id.gv_activity_sign);

        mSignTV = (TextView) byId(R.id.tv_activity_sign_sign);
        mSignDayTV = (TextView) byId(R.id.tv_activity_sign_day);
        mSignAllDayTV = (TextView) byId(R.id.tv_activity_sign_day_all);

    }


    @Override
    public void initData() {
        // A "yyyy-MM" string splits on the dash into exactly two parts; any other shape skips
        // loading, leaving the calendar empty.
        String year_month = DateTimeUtil.getCurrentDate("yyyy-MM");
        String[] splitString = year_month.split("-");
        if (splitString.length == 2) {
            mShowYear = splitString[0];
            mShowMonth = splitString[1];
            getSignRecord(splitString[0], splitString[1]);
        }
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSignTV.setOnClickListener(this);
        mLastMonthIV.setOnClickListener(this);
        mNextMonthIV.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_sign_sign:
                // The progress dialog opened here is closed in both sign() callbacks, on success
                // and on error.
                DialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                sign();
                break;
            case R.id.iv_activity_sign_last_month:
                // The helper gets the year and two-digit month joined with no separator; its
                // result is cut at indexes 4 and 6, so it must come back in that same
                // six-character form.
                mYearMonth = DateTimeUtil.getLastMonth(mShowYear + mShowMonth);
                //限制可以选择的最早日期:2019年1月1日
                if (Integer.parseInt(mYearMonth.substring(0, 4)) < 2019) {
                    // Only the year part is compared, so every month of the earliest allowed year
                    // stays reachable; an earlier year shows a toast and leaves the shown month
                    // unchanged.
                    ToastUtil.showShort(mActivity, getString(R.string.not_last));
                } else {
                    mShowYear = mYearMonth.substring(0, 4);
                    mShowMonth = mYearMonth.substring(4, 6);
                    // The label is set here at once, and setCalendar sets it again when the
                    // month's response arrives.
                    getSignRecord(mShowYear, mShowMonth);
                    String text = getString(R.string.format_year_month, Integer.parseInt(mShowYear), Integer.parseInt(mShowMonth));
                    mCurrentMonthTV.setText(text);
                }
                break;
            case R.id.iv_activity_sign_next_month:
                // Here the helper's result is treated as the month after the one shown and
                // compared below as a single integer of year times 100 plus month.
                mYearMonth = DateTimeUtil.getPreMonth(mShowYear + mShowMonth);
                //限制可以选择的最晚日期：当前日期
                if (Integer.parseInt(mYearMonth) > mCurrentYear * 100 + mCurrentMonth) {
                    // Because mCurrentYear and mCurrentMonth stay 0 until setCalendar runs, every
                    // forward move is refused before the first month response; after that, any
                    // month later than today's month is refused.
                    ToastUtil.showShort(mActivity, getString(R.string.not_next));
                } else {
                    mShowYear = mYearMonth.substring(0, 4);
                    mShowMonth = mYearMonth.substring(4, 6);
                    getSignRecord(mShowYear, mShowMonth);
                    String text = getString(R.string.format_year_month, Integer.parseInt(mShowYear), Integer.parseInt(mShowMonth));
                    mCurrentMonthTV.setText(text);
                }
                break;
        }
    }

    /**
     * 设置日历样式
     */
    private void setCalendar() {
        // Today's date is re-read on each month response: year and month go to the fields used by
        // the forward limit, and the full yyyy-MM-dd string goes to the adapter.
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentData = simpleDateFormat.format(date);
        mCurrentYear = Integer.parseInt(currentData.split("-")[0]);
        mCurrentMonth = Integer.parseInt(currentData.split("-")[1]);
        int currentDay = Integer.parseInt(currentData.split("-")[2]);
        String text = getString(R.string.format_year_month, Integer.parseInt(mShowYear), Integer.parseInt(mShowMonth));
        mCurrentMonthTV.setText(text);

        // A new adapter replaces the previous one on every month response, built from the shown
        // month and the shared date list.
        mCalendarAdapter = new CalendarAdapter(mActivity, Integer.parseInt(mShowYear),
                Integer.parseInt(mShowMonth), currentData, mSignedDateList);
        mGridView.setAdapter(mCalendarAdapter);
    }


    /**
     * 设置签到的样式，0表示没签到，1表示已签到
     */
    private void setSignStyle(int sign) {
        // Only 0 and 1 are handled, and any other value leaves the button as it was. Both states
        // share background and colour; only the text and clickability differ, so a signed button
        // ignores taps.
        switch (sign) {
            case 0:
                mSignTV.setBackgroundResource(R.drawable.not_signed);
                mSignTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                mSignTV.setClickable(true);
                mSignTV.setText(getString(R.string.sign));
                break;
            case 1:
                mSignTV.setBackgroundResource(R.drawable.not_signed);
                mSignTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                mSignTV.setClickable(false);
                mSignTV.setText(getString(R.string.already_sign));
                break;
        }
    }


    /**
     * Requests one month's sign-in records for the current user, sending year and month as given.
     * The whole parameter map passes through RequestManager.encryptParams before the call is
     * built.
     */
    private void getSignRecord(String year, String month) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", AccountManager.sUserBean.getId());
        param.put("loginToken", AccountManager.sUserBean.getLoginToken());
        param.put("year", year);
        param.put("month", month);

        LogUtil.e(TAG, param.toString());
        Call<String> call = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getSignInInfoByMonth(RequestManager.encryptParams(param));

        call.enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String responseData) {
                // hideProgress is also called on the first load and on month switches, where no
                // dialog was opened by this screen.
                DialogUtil.hideProgress();
                LogUtil.e(TAG, responseData);
                try {
                    JSONObject responseObject = new JSONObject(responseData);
                    String info = responseObject.getString("info");
                    int code = responseObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        JSONArray jsonArray = dataObject.getJSONArray("signInList");
                        // Each entry's "date" string is appended to the shared list that the
                        // adapter reads.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject signInDateObject = jsonArray.getJSONObject(i);
                            String signInDate = signInDateObject.getString("date");
                            mSignedDateList.add(signInDate);
                        }
                        // setCalendar must run after the loop so the newly built adapter receives
                        // this month's dates.
                        setCalendar();

                        // The server's seriesDay and sumDay overwrite the locally held streak and
                        // total. The bean is then turned into Base64 and stored through SPUtil
                        // under the key "user".
                        AccountManager.sUserBean.setSignCount(dataObject.getInt("seriesDay"));
                        AccountManager.sUserBean.setAllSignCount(dataObject.getInt("sumDay"));
                        SPUtil.put("user", CommonUtil.objectToBase64(AccountManager.sUserBean));
                        // The button state comes from the cached todayInSign flag on the user
                        // bean, not from this response.
                        setSignStyle(AccountManager.sUserBean.getTodayInSign());

                        String signInDayCount = dataObject.getString("seriesDay");
                        String text = "你已经连续签到" + signInDayCount + "天";
                        SpannableString spannableString = new SpannableString(text);
                        // The prefix "你已经连续签到" is 7 characters, so the blue span starts at index 7
                        // and covers the digits; for example, a seriesDay of "12" colours indexes
                        // 7 to 9, end exclusive.
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue)),
                                "你已经连续签到".length(), "你已经连续签到".length() + signInDayCount.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mSignDayTV.setText(spannableString);

                        String allSignInDayCount = AccountManager.sUserBean.getAllSignCount() + "";
                        SpannableString allSignAllDayString = new SpannableString(getString(R.string.format_all_sign_day,
                                AccountManager.sUserBean.getAllSignCount()));
                        // The highlight assumes the number in the formatted resource string starts
                        // at index 7 and runs for the total's digit count; for example, a total of
                        // 105 colours indexes 7 to 10.
                        allSignAllDayString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorYellow1)),
                                7, 7 + allSignInDayCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mSignAllDayTV.setText(allSignAllDayString);
                    } else {
                        // For a non-zero code, the server's info text is shown and nothing else on
                        // screen changes.
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    // A missing field or malformed body shows a generic data error; any changes
                    // applied before the failing read stay in place.
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable t) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());
                // Connectivity is checked only after the failure, to choose between a network
                // message and a server message.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }


    /**
     * Only user id and login token are sent, so the request carries no date; the server response
     * decides success through its code.
     */
    private void sign() {
        Map<String, String> param = new HashMap<>();
        param.put("userId", AccountManager.sUserBean.getId());
        param.put("loginToken", AccountManager.sUserBean.getLoginToken());
        Call<String> call = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .userSignIn(RequestManager.encryptParams(param));

        call.enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String responseData) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, responseData);
                try {
                    JSONObject responseObject = new JSONObject(responseData);
                    String info = responseObject.getString("info");
                    int code = responseObject.getInt("code");
                    if (code == 0) {
                        String data = responseObject.getString("data");
                        // The counters are incremented locally instead of being fetched again.
                        // They are then saved and announced through EventBus, so subscribers to
                        // UpdateUserInfoEvent elsewhere can refresh.
                        AccountManager.sUserBean.setSignCount(AccountManager.sUserBean.getSignCount() + 1);
                        AccountManager.sUserBean.setAllSignCount(AccountManager.sUserBean.getAllSignCount() + 1);
                        AccountManager.sUserBean.setTodayInSign(1);
                        SPUtil.put("user", CommonUtil.objectToBase64(AccountManager.sUserBean));
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        // Makes the button unclickable, so this screen cannot send a second
                        // sign-in request.
                        setSignStyle(1);

                        String signCount = AccountManager.sUserBean.getSignCount() + "";
                        String text = "你已经连续签到" + signCount + "天";
                        SpannableString spannableString = new SpannableString(text);
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue)),
                                "你已经连续签到".length(), "你已经连续签到".length() + signCount.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mSignDayTV.setText(spannableString);

                        String allSignInDayCount = AccountManager.sUserBean.getAllSignCount() + "";
                        SpannableString allSignAllDayString = new SpannableString(getString(R.string.format_all_sign_day,
                                AccountManager.sUserBean.getAllSignCount()));
                        allSignAllDayString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorYellow1)),
                                7, 7 + allSignInDayCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mSignAllDayTV.setText(allSignAllDayString);

                        // Today's date is added in the same yyyy-MM-dd form. If a month response
                        // has already created the adapter, it redraws now; if not, the date waits
                        // in the list for the next setCalendar.
                        mSignedDateList.add(DateTimeUtil.getCurrentDate("yyyy-MM-dd"));
                        if (mCalendarAdapter != null) {
                            mCalendarAdapter.setSignedDateList(mSignedDateList);
                            mCalendarAdapter.notifyDataSetChanged();
                        }
                        // Runs after the counters are raised, so the popup shows the updated
                        // streak.
                        showSignSuccessPopupWindow();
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
            public void onError(Throwable t) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 签到成功弹框
     */
    private void showSignSuccessPopupWindow() {
        // When the popup is already visible, nothing new is created; otherwise a new full-screen
        // popup is inflated on every call.
        if (mSignSuccessPopupWindow != null && mSignSuccessPopupWindow.isShowing()) {
            mSignSuccessPopupWindow.isShowing();
        } else {
            View inflate = mInflater.inflate(R.layout.popwindow_sign_success, null);
            TextView daysTV = inflate.findViewById(R.id.tv_popwindow_sign_success_days);
            TextView timeTV = inflate.findViewById(R.id.tv_popwindow_sign_success_time);
            TextView confirmTV = inflate.findViewById(R.id.tv_popwindow_sign_success_confirm);

            // Shows the streak after the local increment made in sign().
            daysTV.setText((AccountManager.sUserBean.getSignCount()) + "");
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String s = simpleDateFormat.format(date);
            timeTV.setText(s);
            // The listener reads the field at click time, and by then the new window has been
            // assigned to it below.
            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignSuccessPopupWindow.dismiss();
                }
            });
            mSignSuccessPopupWindow = new PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            mSignSuccessPopupWindow.showAtLocation(inflate, Gravity.NO_GRAVITY, 0, 0);
        }
    }

}
