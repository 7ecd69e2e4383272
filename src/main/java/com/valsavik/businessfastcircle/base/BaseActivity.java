package com.valsavik.businessfastcircle.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.util.ActivityUtil;

/**
 * Base of every screen: sets the content view from getContentViewId(), then runs the
 * BaseView steps initView, initData and initEvent in that order.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView, View.OnClickListener {

    public BaseActivity mActivity;
    public LocalApplication mApp;
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ActivityUtil mActivityUtil;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        mApp = LocalApplication.getInstance();
        mInflater = LayoutInflater.from(this);
        mActivityUtil = ActivityUtil.getInstance();
        mActivityUtil.addActivity(this);
        initInstanceState(savedInstanceState);
        beforeSetContentView();
        setContentView(getContentViewId());
        setSystemUi();
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        mActivityUtil.removeActivity(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 布局id
     */
    protected abstract int getContentViewId();

    /**
     * Runs after mActivity is set and before setContentView, for window features and flags.
     */
    protected void beforeSetContentView() {
    }

    /**
     * Runs right after setContentView, for status bar and system UI flags.
     */
    protected void setSystemUi() {
    }

    protected void initInstanceState(Bundle savedInstanceState) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T byId(@IdRes int id) {
        return (T) findViewById(id);
    }

    public void intent(Class<?> clazz) {
        startActivity(new Intent(mActivity, clazz));
    }

    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public void showToast(String text) {
        com.valsavik.businessfastcircle.util.ToastUtil.showShort(mActivity, text);
    }

    @Override
    public void onClick(View view) {
    }
}
