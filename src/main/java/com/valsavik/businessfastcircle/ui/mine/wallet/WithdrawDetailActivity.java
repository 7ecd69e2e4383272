/*
 * Shows one withdrawal record on a read-only detail screen. open() packs a WithdrawBean into the
 * launching Intent under the key "withdrawBean", and initData reads it back to fill the views that
 * initView looked up. The payment icon, the account lines, the remark block, the status icon and
 * the amount colour are each chosen by string checks on the bean's fields. The back bar's click
 * listener, registered in initEvent, finishes the screen.
 */
package com.valsavik.businessfastcircle.ui.mine.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.WithdrawBean;
import com.valsavik.businessfastcircle.util.CommonUtil;

public class WithdrawDetailActivity extends BaseActivity {

    private static final String TAG = "WithdrawDetailActivity";
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mRemarkTV;
    private TextView mRemarkDetailTV;
    private TextView mRealPriceTV;
    private TextView mCardNameTV;
    private TextView mCardAccountTV;
    private ImageView statusIV;
    private TextView coseTV;
    private TextView titleTV;
    private TextView publishTimeTV;
    private ImageView iconIV;
    /**
     * Record being displayed; it is assigned only in initData, from the Intent extra.
     */
    private WithdrawBean mWithdrawBean;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_withdraw_detail;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.withdraw_detail));
        iconIV = byId(R.id.iv_item_withdraw_record_icon);
        titleTV = byId(R.id.tv_item_withdraw_record_type);
        publishTimeTV = byId(R.id.tv_item_withdraw_record_time);
        statusIV = byId(R.id.iv_item_withdraw_record_status);
        coseTV = byId(R.id.tv_item_withdraw_record_cost);
        mCardNameTV = byId(R.id.tv_activity_withdraw_detail_bank_name);
        mCardAccountTV = byId(R.id.tv_activity_withdraw_detail_bank_account);
        mRemarkTV = byId(R.id.tv_activity_withdraw_detail_remark);
        mRemarkDetailTV = byId(R.id.tv_activity_withdraw_detail_remark_detail);
        mRealPriceTV = byId(R.id.tv_activity_withdraw_detail_bank_account_real);
    }

    @Override
    public void initData() {
        // There is no null check, so the extra must exist under exactly this key, which is the key
        // open() writes.
        mWithdrawBean = getIntent().getParcelableExtra("withdrawBean");
        titleTV.setText(mWithdrawBean.getWithdrawWay());
        // An Alipay withdrawal shows its full account on the name line and hides the second line.
        // Any other way shows the bank name, plus the account passed through
        // CommonUtil.hideCardNo.
        if (mWithdrawBean.getWithdrawWay().contains("支付宝")) {
            iconIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.alipay));
            mCardNameTV.setText(getString(R.string.alipay_account_detail, mWithdrawBean.getAccount()));
            mCardAccountTV.setVisibility(View.GONE);
        } else {
            iconIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.unionpay));
            mCardNameTV.setText(getString(R.string.bank_name, mWithdrawBean.getBankName()));
            mCardAccountTV.setText(getString(R.string.bank_account, CommonUtil.hideCardNo(mWithdrawBean.getAccount())));
        }
        mRealPriceTV.setText(getString(R.string.real_account, mWithdrawBean.getRealCost()));
        // getRemark() must not be null here. An empty remark hides both the remark label and its
        // text.
        if (mWithdrawBean.getRemark().equals("")) {
            mRemarkTV.setVisibility(View.GONE);
            mRemarkDetailTV.setVisibility(View.GONE);
        } else {
            mRemarkTV.setVisibility(View.VISIBLE);
            mRemarkDetailTV.setVisibility(View.VISIBLE);
            mRemarkDetailTV.setText(mWithdrawBean.getRemark());
        }

        // This block runs after the remark block, so an in-review status overrides it. For
        // example, remark "x" with status 审核中 makes both remark views visible and shows
        // check_withdraw instead of "x".
        if (mWithdrawBean.getWithdrawStatus().equals("审核中")) {
            statusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.status_waiting));
            coseTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange2));
            mRemarkTV.setVisibility(View.VISIBLE);
            mRemarkDetailTV.setVisibility(View.VISIBLE);
            mRemarkDetailTV.setText(getString(R.string.check_withdraw));
        } else if (mWithdrawBean.getWithdrawStatus().contains("成功")) {
            statusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.status_success));
            coseTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue9));
        } else {
            statusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.status_fail));
            coseTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontGray12));
        }


        publishTimeTV.setText(mWithdrawBean.getTime());
        coseTV.setText(mWithdrawBean.getCost());
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The bean must be Parcelable to travel as an extra, and the key here must match the one
     * initData reads.
     */
    public static void open(Activity activity, WithdrawBean withdrawBean) {
        Intent intent = new Intent(activity, WithdrawDetailActivity.class);
        intent.putExtra("withdrawBean", withdrawBean);
        activity.startActivity(intent);
    }

}
