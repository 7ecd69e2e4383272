package com.valsavik.businessfastcircle.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsavik.businessfastcircle.global.LocalApplication;

/**
 * Base of every fragment: inflates getInflateViewId(), then runs initView, initData and initEvent,
 * once for the fragment's life; a view rebuilt later (a ViewPager page coming back) is the same view.
 */
public abstract class BaseFragment extends Fragment implements BaseView, View.OnClickListener {

    public Activity mActivity;
    public LocalApplication mApp;
    protected Fragment mFragment;
    protected LayoutInflater mInflater;
    protected View mRootView;
    private boolean mSetUp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mApp = LocalApplication.getInstance();
        mFragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        if (mRootView == null) {
            mRootView = inflater.inflate(getInflateViewId(), container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!mSetUp) {
            mSetUp = true;
            initView();
            initData();
            initEvent();
        }
    }

    /**
     * 布局id
     */
    protected abstract int getInflateViewId();

    @SuppressWarnings("unchecked")
    public <T extends View> T byId(@IdRes int id) {
        return (T) mRootView.findViewById(id);
    }

    public void intent(Class<?> clazz) {
        startActivity(new Intent(mActivity, clazz));
    }

    @Override
    public void onClick(View view) {
    }
}
