/*
 * Shows the current user's avatar, nickname, place and code image, all read from
 * AccountManager.sUserBean, with the code image sized as a square from the screen width. The
 * top-bar more icon toggles a full-screen popup; its save entry captures the content layout
 * through ImageUtil.viewShot and writes the bitmap to the album. Callers start the screen through
 * open(), which passes an id under the same extra key that initData reads back.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.inf.ShotCallback;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

public class TwoDimCodeActivity extends BaseActivity {

    //顶部
    private TextView mTitleTV;
    private LinearLayout mBackLL;
    private ImageView mOperateIV;

    private LinearLayout mContentLL;
    private RoundedImageView mAvatarIV;
    private TextView mNameTV;
    private TextView mPlaceTV;
    private ImageView mCodeIV;
    private PopupWindow mOperatePopupWindow;

    private String mId;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_two_dim_code;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.two_dim_code));

        mOperateIV = (ImageView) byId(R.id.iv_layout_top_bar_operate);
        mOperateIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_top_more));
        mOperateIV.setVisibility(View.VISIBLE);

        mContentLL = (LinearLayout) byId(R.id.ll_activity_two_dim_code_content);
        mAvatarIV = (RoundedImageView) byId(R.id.riv_activity_two_dim_code_avatar);
        mNameTV = (TextView) byId(R.id.tv_activity_two_dim_code_name);
        mPlaceTV = (TextView) byId(R.id.tv_activity_two_dim_code_place);
        mCodeIV = (ImageView) byId(R.id.iv_activity_two_dim_code);
    }


    @Override
    public void initData() {
        // The key must match the one open() writes; if the extra is absent, the result is null.
        mId = getIntent().getStringExtra("two_dim_code_od");

        // The square's side is the screen width minus two 30dp margins and four 20dp gaps. For
        // example, if 30dp is 90 px and 20dp is 60 px, a 1080 px screen gives 1080 − 180 − 240 =
        // 660 px; the int cast drops any fraction.
        int screenWidth = DisplayUtil.getScreenWidth(mActivity);
        float v = DisplayUtil.dpToPx(mActivity, 30) * 2;
        float v1 = DisplayUtil.dpToPx(mActivity, 20);
        int width = (int) (screenWidth - v - v1 * 4);
        // The cast requires mCodeIV's parent to be a LinearLayout; otherwise a ClassCastException
        // is thrown here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCodeIV.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        mCodeIV.setLayoutParams(layoutParams);

        String nickname = AccountManager.sUserBean.getNickname();
        // Province and city are joined directly, with no separator between them.
        String place = AccountManager.sUserBean.getProvinceName() + AccountManager.sUserBean.getCityName();
        String code = AccountManager.sUserBean.getCode();
        String avatar = AccountManager.sUserBean.getAvatar();

        mNameTV.setText(nickname);
        mPlaceTV.setText(place);
        // These checks run after setText and clear the view only when the value is null or empty,
        // so a missing nickname or place shows as blank text.
        if (TextUtils.isEmpty(nickname)) {
            mNameTV.setText("");
        }
        if (TextUtils.isEmpty(place)) {
            mPlaceTV.setText("");
        }
        Glide.with(mActivity).load(avatar).into(mAvatarIV);
        // The user's code value is loaded through Glide as an image source, in the same way as the
        // avatar.
        Glide.with(mActivity).load(code).into(mCodeIV);

    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.iv_layout_top_bar_operate:
                showSelectPopupWindow();
                break;
        }
    }

    /**
     * 展示选择弹框
     */
    public void showSelectPopupWindow() {

        // A tap while the popup is showing dismisses it; otherwise a fresh popup is built and
        // shown.
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View inflate = mInflater.inflate(R.layout.dialog_qrcode_operate, null);
            TextView shareTV = inflate.findViewById(R.id.tv_popwindow_qrcode_operate_share);
            TextView saveTV = inflate.findViewById(R.id.tv_popwindow_qrcode_operate_save);
            TextView cancelTV = inflate.findViewById(R.id.tv_popwindow_qrcode_operate_cancel);

            //分享
            shareTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            //保存图片
            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures only mContentLL, the block holding avatar, name, place and code,
                    // and reports the album save result with a toast.
                    ImageUtil.viewShot(mContentLL, new ShotCallback() {
                        @Override
                        public void onShotComplete(Bitmap bitmap) {
                            boolean isSucceed = ImageUtil.saveImageToAlbum(mActivity, bitmap);
                            if (isSucceed) {
                                ToastUtil.showShort(mActivity, getString(R.string.save_success));
                            } else {
                                ToastUtil.showShort(mActivity, getString(R.string.picture_save_fail));
                            }
                        }
                    });
                    // The popup is dismissed right after viewShot is called, without waiting for
                    // onShotComplete.
                    mOperatePopupWindow.dismiss();
                }
            });

            //取消弹框
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatePopupWindow.dismiss();
                }
            });
            // MATCH_PARENT for both width and height, so the window covers the whole screen.
            mOperatePopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // mOperateIV supplies the window token; NO_GRAVITY with offsets 0,0 places the
            // full-screen window at the top-left corner.
            mOperatePopupWindow.showAtLocation(mOperateIV, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Starts this screen from any activity, storing id under "two_dim_code_od", the key initData
     * reads.
     */
    public static void open(Activity activity, String id) {
        Intent intent = new Intent(activity, TwoDimCodeActivity.class);
        intent.putExtra("two_dim_code_od", id);
        activity.startActivity(intent);
    }
}
