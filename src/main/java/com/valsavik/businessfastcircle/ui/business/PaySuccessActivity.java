/*
 * Shows the payment success screen that PayActivity opens after Alipay, WeChat or balance payment
 * succeeds. The top-bar back button only finishes it. The see-order button opens MyOrderActivity
 * with 2 and ORDER_BELONG_BUYER and then finishes, so this screen does not stay on the back stack.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.ui.mine.order.MyOrderActivity;
import com.valsavik.businessfastcircle.util.LogUtil;

public class PaySuccessActivity extends BaseActivity {

    private static final String TAG = "PaySuccessActivity";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mSeeOrderTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, "onCreate");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pay_success;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.pay_success));
        mSeeOrderTV = (TextView) byId(R.id.tv_activity_pay_success_see_order);
    }

    /**
     * Nothing to load: the screen is fixed and reads no intent extras.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(PaySuccessActivity.this);
        mSeeOrderTV.setOnClickListener(PaySuccessActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_top_bar_back: {
                finish();
                break;
            }
            case R.id.tv_activity_pay_success_see_order: {
                // Calling finish after starting the order list means back from there skips this
                // page.
                MyOrderActivity.open(mActivity, 2, MyOrderActivity.ORDER_BELONG_BUYER);
                finish();
                break;
            }
        }
    }
}
