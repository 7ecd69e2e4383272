/*
 * Shows one of two fixed info texts, for registration or for becoming a merchant, picked by the
 * "type" extra set in open. Tapping the text opens the matching link from string resources in an
 * outside app such as a browser.
 */
package com.valsavik.businessfastcircle.ui.message.notice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;

/**
 * 系统通知内容
 */

public class SystemNoticeViewActivity extends BaseActivity {
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_BUSINESS = 2;
    /**
     * Used both to pick the text in initData and the link in the click listener.
     */
    private int mTypeCode = TYPE_REGISTER;
    private TextView mInfoTV;
    private LinearLayout mBackLL;
    private TextView mTitleTV;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_textview_info;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_layout_top_bar_back) {
            finish();
        }
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mInfoTV = (TextView) byId(R.id.tv_activity_text_view_info);
    }

    @Override
    public void initData() {
        // A missing extra falls back to TYPE_REGISTER; any value other than the two constants
        // matches no case and leaves the title and text as the layout sets them.
        mTypeCode = getIntent().getIntExtra("type", TYPE_REGISTER);
        switch (mTypeCode) {
            case TYPE_REGISTER:
                mTitleTV.setText(getString(R.string.register));
                mInfoTV.setText(getString(R.string.system_register_info));
                break;
            case TYPE_BUSINESS:
                // The business notice reuses the system_type3 string as its title.
                mTitleTV.setText(getString(R.string.system_type3));
                mInfoTV.setText(getString(R.string.system_business_info));
                break;
        }
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mInfoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info_http;
                // Any code other than TYPE_REGISTER chooses the business link, so an unknown type
                // still opens that one.
                info_http = mTypeCode == TYPE_REGISTER ?
                        getString(R.string.system_register_info_http) : getString(R.string.system_business_info_http);
                SystemNoticeViewActivity.this.openBrowser(info_http);
            }
        });
    }

    //用浏览器打开链接
    private void openBrowser(String targetUrl) {
        // The catch covers startActivity failing, for example when no app can handle the link, so
        // the tap does nothing instead of crashing.
        try {
            Uri uri = Uri.parse(targetUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller passes TYPE_REGISTER or TYPE_BUSINESS; it goes under the "type" key that initData
     * reads.
     */
    public static void open(Activity activity, int type) {
        Intent intent = new Intent(activity, SystemNoticeViewActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
