/*
 * Shows the shared top bar titled for group review with a visible blue-on-white confirm label, and
 * closes when the back bar is tapped. It loads no data.
 */
package com.valsavik.businessfastcircle.ui.message.group;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;

/**
 * 分组审核页面
 */

public class GroupCheckActivity extends BaseActivity {
    private static final String TAG = "GroupCheckActivity";
    private LinearLayout mBackLL;//返回按钮
    private TextView mTitleTV;//标题标签
    private TextView mOperateTV;//确定标签

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_check;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mOperateTV = byId(R.id.tv_layout_msg_top_bar_operate);
        mTitleTV.setText(R.string.group_check);
        mOperateTV.setVisibility(View.VISIBLE);
        mOperateTV.setText(R.string.confirm);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue9));
        mOperateTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        // Both views send their clicks to this activity's onClick.
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views are registered, but only the back bar id has a case. A tap on the confirm
        // label falls to default and does nothing.
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
