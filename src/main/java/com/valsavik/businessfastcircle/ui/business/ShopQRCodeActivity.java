/*
 * Shows a shop's QR code image and name, taken from the BusinessBean that open puts in the intent.
 * The top-bar operate icon toggles a full-screen popup. The popup's save action captures
 * mContentFL as a bitmap and saves it to the album, and its cancel action closes the popup.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.inf.ShotCallback;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

/**
 * 商户二维码
 */
public class ShopQRCodeActivity extends BaseActivity {
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mOperateIV;
    private PopupWindow mOperatePopupWindow;
    private FrameLayout mContentFL;
    private TextView mNameTV;
    private ImageView mQRCodeIV;

    private BusinessBean mBusinessBean;

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.two_dim_code));

        mOperateIV = (ImageView) byId(R.id.iv_layout_top_bar_operate);
        mOperateIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_top_more));
        mOperateIV.setVisibility(View.VISIBLE);

        mContentFL = (FrameLayout) byId(R.id.fl_activity_shop_qr_code_content);
        mNameTV = (TextView) byId(R.id.tv_activity_shop_qr_code_name);
        mQRCodeIV = (ImageView) byId(R.id.iv_activity_shop_qr_code_qrcode);
    }

    @Override
    public void initData() {
        // initData dereferences this bean right away, so callers must start this screen through
        // open with a non-null bean, as ShopDetailActivity does.
        mBusinessBean = getIntent().getParcelableExtra("business");

        // The QR code is loaded as an image from the URL stored in the bean.
        Glide.with(mActivity)
                .load(mBusinessBean.getQRCode())
                .into(mQRCodeIV);

        mNameTV.setText(mBusinessBean.getShopName());

    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateIV.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_qr_code;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:   //返回
                finish();
                break;

            case R.id.iv_layout_top_bar_operate:    //操作,更多
                showSelectPopupWindow();
                break;

        }
    }

    /**
     * 显示选择弹出框
     */
    public void showSelectPopupWindow() {
        // A tap while the popup is showing only closes it, so the icon works as a toggle.
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
            return;
        } else {
            // Each time the popup opens, a new view and a new PopupWindow are built, replacing the
            // previous window reference.
            View view = mInflater.inflate(R.layout.dialog_qrcode_operate, null);

            TextView shareTV = (TextView) view.findViewById(R.id.tv_popwindow_qrcode_operate_share);    //分享
            TextView saveTV = (TextView) view.findViewById(R.id.tv_popwindow_qrcode_operate_save);    //保存
            TextView cancelTV = (TextView) view.findViewById(R.id.tv_popwindow_qrcode_operate_cancel);    //取消

            shareTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            saveTV.setOnClickListener(new View.OnClickListener() {  //保存
                @Override
                public void onClick(View v) {
                    // Captures mContentFL as it is drawn on screen. The result arrives in
                    // onShotComplete, and the popup is dismissed as soon as viewShot has been
                    // called.
                    ImageUtil.viewShot(mContentFL, new ShotCallback() {
                        @Override
                        public void onShotComplete(Bitmap bitmap) {
                            // The toast reports success or failure based on the boolean that
                            // saveImageToAlbum returns.
                            boolean saveState = ImageUtil.saveImageToAlbum(mActivity, bitmap);
                            if (saveState)
                                ToastUtil.showShort(mActivity, getString(R.string.save_success));
                            else
                                ToastUtil.showShort(mActivity, getString(R.string.picture_save_fail));
                        }
                    });
                    mOperatePopupWindow.dismiss();
                }
            });

            cancelTV.setOnClickListener(new View.OnClickListener() {    //取消
                @Override
                public void onClick(View v) {
                    mOperatePopupWindow.dismiss();
                }
            });

            // The window fills the screen in both directions, so it covers the screen until one of
            // its actions dismisses it.
            mOperatePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // mOperateIV serves only as the anchor view for showAtLocation, and the window sits at
            // offset 0, 0.
            mOperatePopupWindow.showAtLocation(mOperateIV, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Puts the bean in the "business" extra that initData reads back.
     */
    public static final void open(Activity activity, BusinessBean bean) {
        Intent intent = new Intent(activity, ShopQRCodeActivity.class);
        intent.putExtra("business", bean);
        activity.startActivity(intent);
    }
}
