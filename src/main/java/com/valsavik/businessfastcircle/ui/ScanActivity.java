package com.valsavik.businessfastcircle.ui;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.message.JoinGroupChatActivity;
import com.valsavik.businessfastcircle.util.ToastUtil;

/**
 * 扫一扫。这里没有摄像头可用：扫到的文字由用户填入，确定后按二维码的内容继续——
 * 商友名片（"user:" 加用户 id）打开他的主页，群二维码（"team:" 加群 id）打开加入群聊。
 */
public class ScanActivity extends BaseActivity {

    private static final String PREFIX_USER = "user:";
    private static final String PREFIX_TEAM = "team:";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private EditText mContentET;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_scan;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mOperateTV = byId(R.id.tv_layout_msg_top_bar_operate);
        mTitleTV.setText(R.string.scan);
        mOperateTV.setText(R.string.confirm);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue9));
        mOperateTV.setVisibility(View.VISIBLE);
        mContentET = byId(R.id.et_activity_scan_content);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_msg_top_bar_operate:
                onScanned(mContentET.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * 按扫到的文字打开对应的界面，认不出的二维码只提示。
     */
    private void onScanned(String text) {
        if (text.startsWith(PREFIX_USER) && !TextUtils.isEmpty(text.substring(PREFIX_USER.length()))) {
            BusinessHomepageActivity.open(mActivity, text.substring(PREFIX_USER.length()));
            finish();
        } else if (text.startsWith(PREFIX_TEAM) && !TextUtils.isEmpty(text.substring(PREFIX_TEAM.length()))) {
            JoinGroupChatActivity.open(mActivity, text.substring(PREFIX_TEAM.length()));
            finish();
        } else {
            ToastUtil.showShort(mActivity, R.string.scan_not_recognized);
        }
    }
}
