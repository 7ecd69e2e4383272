// Stand-in for the NetEase IM UI kit: when a message arrives while the user reads older ones, a bar
// at the bottom of the chat tells who sent what; tapping it scrolls to the newest message, and it
// goes away once the list is at the bottom.
package com.netease.nim.uikit.business.session.module.list;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.impl.RecentCustomization;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class IncomingMsgPrompt {
    private static final long HIDE_DELAY = 5000;

    private final Activity mActivity;
    private final View mRootView;
    private final RecyclerView mListView;
    private final BaseQuickAdapter mAdapter;
    private final Handler mHandler;
    private TextView mPromptView;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public IncomingMsgPrompt(Activity activity, View rootView, RecyclerView listView, BaseQuickAdapter adapter, Handler handler) {
        mActivity = activity;
        mRootView = rootView;
        mListView = listView;
        mAdapter = adapter;
        mHandler = handler;
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) {
                    hide();
                }
            }
        });
    }

    public void show(IMMessage message) {
        if (mPromptView == null && !createPromptView()) {
            return;
        }
        mPromptView.setText(UserInfoHelper.getUserDisplayName(message.getFromAccount()) + "："
                + RecentCustomization.digestOf(message.getMsgType(), message.getContent()));
        mPromptView.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mHide);
        mHandler.postDelayed(mHide, HIDE_DELAY);
    }

    private void hide() {
        if (mPromptView != null) {
            mPromptView.setVisibility(View.GONE);
        }
    }

    private boolean createPromptView() {
        if (!(mRootView instanceof ViewGroup)) {
            return false;
        }
        mPromptView = new TextView(mActivity);
        int padding = (int) (10 * mActivity.getResources().getDisplayMetrics().density);
        mPromptView.setPadding(padding, padding, padding, padding);
        mPromptView.setBackgroundColor(0xEEFFFFFF);
        mPromptView.setTextColor(0xFF333333);
        mPromptView.setSingleLine();
        mPromptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.scrollToPosition(mAdapter.getBottomDataPosition());
                hide();
            }
        });
        ViewGroup.LayoutParams params;
        if (mRootView instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else if (mRootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = relative;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((ViewGroup) mRootView).addView(mPromptView, params);
        return true;
    }
}
