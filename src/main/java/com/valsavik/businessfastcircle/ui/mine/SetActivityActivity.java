/*
 * Settings screen that lists account, blacklist, agreement, cache and logout rows and sends each
 * tap to its screen or action. initView must run before initData and initEvent, because both use
 * the views it looks up. initData fills in the version label and the current image-cache size.
 * initEvent routes every row's click to the single onClick switch. Clearing the cache deletes
 * files on a worker thread and then refreshes the size label on the UI thread. Logout and
 * app-update prompts are full-screen popups built from one shared two-button layout.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.account.ChangePwdActivity;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.util.CacheUtil;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.FileUtil;
import com.valsavik.businessfastcircle.util.LogUtil;

import java.io.File;

public class SetActivityActivity extends BaseActivity {

    private static final String TAG = "SetActivity";
    private LinearLayout mBackLL;// 返回
    private TextView mTitleTV;// 标题
    private LinearLayout mUpdatePwdLL;// 修改密码
    private LinearLayout mPayPwdLL;// 支付密码
    private LinearLayout mAboutUsLL;// 关于我们
    private LinearLayout mUserHttpLL;// 用户协议
    private LinearLayout mBlackNameListLL;// 黑名单
    private LinearLayout mClearCatchLL;// 清楚缓存
    private TextView mCacheTV;//缓存大小
    private LinearLayout mVersionLL;// 版本更新
    private TextView mVersionTV;// 版本号
    private LinearLayout mSercetLL;// 隐私协议
    /**
     * Kept as a field so that a second call while the popup is showing dismisses it instead of
     * opening another copy.
     */
    private PopupWindow mLogoutPopupWindow;// 登出弹窗
    private PopupWindow mAppUpdatePopupWindow;// app更新弹窗
    private TextView mExitLoginTV;// 退出登录

    /**
     * Binds every view field by id; the others are only usable after this has run.
     */
    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.setting));

        mUpdatePwdLL = (LinearLayout) byId(R.id.ll_activity_set_update_pwd);
        mPayPwdLL = (LinearLayout) byId(R.id.ll_activity_set_update_pay_pwd);
        mAboutUsLL = (LinearLayout) byId(R.id.ll_activity_set_about_us);
        // The blacklist row is bound to the my_common_word id, and onClick matches that same id to
        // open BlackListActivity.
        mBlackNameListLL = (LinearLayout) byId(R.id.ll_activity_set_my_common_word);
        mClearCatchLL = (LinearLayout) byId(R.id.ll_activity_set_clear_catch);
        mCacheTV = (TextView) byId(R.id.tv_activity_set_catch);
        mVersionLL = (LinearLayout) byId(R.id.ll_activity_set_version);
        mVersionTV = (TextView) byId(R.id.tv_activity_set_version);
        mExitLoginTV = (TextView) byId(R.id.tv_activity_set_exit);
        mUserHttpLL = (LinearLayout) byId(R.id.ll_activity_set_user_agreement);
        mSercetLL = (LinearLayout) byId(R.id.ll_activity_set_serect_aggrement);

    }

    /**
     * Any exception here is caught and printed, leaving the labels with their layout defaults; for
     * example, getExternalCacheDir can return null when external storage is unavailable, which
     * throws inside the try.
     */
    @Override
    public void initData() {
        try {
            //获取版本号
            mVersionTV.setText("V" + CommonUtil.getPackageInfo(mActivity).versionName);
            // Only the glide subfolder of the external cache directory is measured, which is the
            // same folder the clear-cache action deletes.
            File filePath = new File(mApp.getExternalCacheDir().getAbsolutePath() +File.separator + "glide" +File.separator);
                LogUtil.e(TAG, "initData：" + filePath.getAbsolutePath());

            mCacheTV.setText(CacheUtil.getFormatSize(CacheUtil.getFolderSize(filePath)));
            // Walks the folder a second time just to log the raw byte count next to the formatted
            // value.
            LogUtil.e(TAG, "mCacheTV：" + CacheUtil.getFolderSize(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every row uses this activity as its listener, so each tap is handled by the switch in
     * onClick.
     */
    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mExitLoginTV.setOnClickListener(this);
        mClearCatchLL.setOnClickListener(this);
        mVersionLL.setOnClickListener(this);
        mUpdatePwdLL.setOnClickListener(this);
        mAboutUsLL.setOnClickListener(this);
        mBlackNameListLL.setOnClickListener(this);
        mPayPwdLL.setOnClickListener(this);
        mUserHttpLL.setOnClickListener(this);
        mSercetLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:// 返回
                finish();
                break;
            case R.id.ll_activity_set_update_pwd:// 修改密码
                startActivity(new Intent(mActivity, ChangePwdActivity.class));
                break;
            case R.id.ll_activity_set_update_pay_pwd:// 支付密码
                // A null user bean means nobody is logged in, so the login screen opens instead.
                if (AccountManager.sUserBean != null) {
                    // 如果没有设置支付密码
                    if (TextUtils.isEmpty(AccountManager.sUserBean.getPayPwd()) || AccountManager.sUserBean.getPayPwd().equals("")) {
                        ChangePayPwdActivity.open(mActivity);
                    } else {
                        SetPayPwdActivity.open(mActivity);
                    }
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
                break;
            case R.id.ll_activity_set_about_us:// 关于我们
                WebViewActivity.open(mActivity,WebViewActivity.TYPE_ABOUT_US,"");
                break;
            case R.id.ll_activity_set_my_common_word:// 黑管名单
                Intent intent = new Intent(mActivity, BlackListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_activity_set_clear_catch:// 清楚缓存
                // Deleting runs on a new thread so file work does not block the UI; the label
                // update is posted back with runOnUiThread because views may only be changed on
                // the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        final File cacheDir = mApp.getExternalCacheDir();
                        // With no external cache directory there is nothing to delete, so the
                        // thread ends and the label keeps its old value.
                        if (cacheDir == null) {
                            return;
                        }
                        final File filePathgoto = new File(cacheDir.getAbsolutePath() + File.separator + "glide" +File.separator);
                        FileUtil.delete(filePathgoto);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Measures the same path again after deleting it, so the label
                                    // shows whatever remains there, as CacheUtil reports it.
                                    mCacheTV.setText(CacheUtil.getFormatSize(CacheUtil.getFolderSize(filePathgoto)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }.start();
                break;
            case R.id.tv_activity_set_exit:// 退出登录
                showLogoutPopupWindow();//登出弹窗
                break;
            case R.id.ll_activity_set_user_agreement:// 用户协议
                WebViewActivity.open(mActivity,WebViewActivity.TYPE_USER,"");
                break;
            case R.id.ll_activity_set_serect_aggrement:// 隐私协议
                WebViewActivity.open(mActivity,WebViewActivity.TYPE_SERECT,"");
                break;
        }
    }

    /**
     * 显示登出popup
     */
    private void showLogoutPopupWindow() {
        if (mLogoutPopupWindow != null && mLogoutPopupWindow.isShowing()) {
            mLogoutPopupWindow.dismiss();
            return;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_prompt_operate_two, null);

        TextView titleTV = view.findViewById(R.id.tv_popwindow_prompt_operate_two_title);
        TextView promptTV = view.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
        TextView operateOneTV = view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
        TextView operateTwoTV = view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);

        // The shared layout has a title slot, which this prompt hides so only the message shows.
        titleTV.setVisibility(View.GONE);
        promptTV.setText(getString(R.string.prompt_logout));
        // Pads the message 10dp left and right and 15dp top and bottom, converted to pixels for
        // the current screen density.
        promptTV.setPadding((int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 15), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 15));
        promptTV.setGravity(Gravity.CENTER);

        operateOneTV.setText(getString(R.string.cancel));
        operateTwoTV.setText(getString(R.string.logout));
        operateOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogoutPopupWindow.dismiss();
            }
        });
        operateTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogoutPopupWindow.dismiss();
                AccountManager.logout(mActivity);
            }
        });
        // MATCH_PARENT in both directions makes the popup cover the whole window.
        mLogoutPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mLogoutPopupWindow.showAsDropDown(view);
    }

    /**
     * 显示app更新popupWindow
     */
    private void showAppUpdatePopupWindow(final String url) {
        if (mAppUpdatePopupWindow != null && mAppUpdatePopupWindow.isShowing()) {
            mAppUpdatePopupWindow.dismiss();
            return;
        }
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_prompt_operate_two, null);

        TextView promptTV = view.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
        TextView operateOneTV = view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
        TextView operateTwoTV = view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);

        promptTV.setText(getString(R.string.prompt_app_update));
        operateOneTV.setText(getString(R.string.logout));
        operateTwoTV.setText(getString(R.string.update));
        operateOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppUpdatePopupWindow.dismiss();
                mActivityUtil.finishAllActivity();
            }
        });
        operateTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        mAppUpdatePopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Placed at offset 0,0 with no gravity, so the full-size popup covers the screen from the
        // top-left corner.
        mAppUpdatePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }


    /**
     * Layout id that BaseActivity inflates for this screen.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_activity;
    }
}
