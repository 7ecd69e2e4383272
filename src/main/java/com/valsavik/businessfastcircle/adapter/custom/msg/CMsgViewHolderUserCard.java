/*
 * Renders a business card chat message. inflateContentView finds the card's avatar, nickname, ID
 * and tip views in the nim_message_item_usercard layout. bindContentView fills those views from
 * the message's UserCardAttachment, and a tap opens the business homepage for the card's id. The
 * base holder supplies message and context and calls these hooks, so inflateContentView must run
 * before bindContentView to set the view fields.
 */
package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.message.extension.UserCardAttachment;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 名片
 */

public class CMsgViewHolderUserCard extends CMsgViewHolderBase {

    /**
     * View references are set by inflateContentView and read by bindContentView; they stay null
     * until inflation.
     */
    private LinearLayout mRootLL;
    private RoundedImageView mAvatarRIV;
    private TextView mNicknameTV;
    private TextView mBusinessNumTV;
    private TextView mTipTV;

    public CMsgViewHolderUserCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        mRootLL = (LinearLayout) findViewById(R.id.ll_nim_message_item_usercard);
        mAvatarRIV = (RoundedImageView) findViewById(R.id.riv_nim_message_item_usercard_avatar);
        mNicknameTV = (TextView) findViewById(R.id.tv_nim_message_item_usercard_nickname);
        mBusinessNumTV = (TextView) findViewById(R.id.tv_nim_message_item_usercard_business_num);
        mTipTV = (TextView) findViewById(R.id.tv_nim_message_item_usercard_business_tip);
    }

    /**
     * The message attachment must be a UserCardAttachment, or the cast throws ClassCastException.
     */
    @Override
    protected void bindContentView() {
        //详情在商家主页
        UserCardAttachment attachment = (UserCardAttachment) message.getAttachment();
        Glide.with(context).load(attachment.getAvatar()).into(mAvatarRIV);
        mNicknameTV.setText(attachment.getNickname());
        // The ID line joins create time and id with no separator, so create time 123 and id 45
        // show as "ID : 12345".
        mBusinessNumTV.setText("ID : " + attachment.getCreateTime() + attachment.getId());

        if (isReceivedMessage()) {
            mNicknameTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark3));
            mBusinessNumTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark3));
            mTipTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark3));
        } else {
            mNicknameTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark3));
            mBusinessNumTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark3));
            mTipTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark3));
        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();

        UserCardAttachment attachment = (UserCardAttachment) message.getAttachment();

        // A null or empty id skips navigation, leaving only the base click behaviour; context is
        // cast to Activity, so the holder must live inside an Activity.
        if (!TextUtils.isEmpty(attachment.getId())) {
            BusinessHomepageActivity.open((Activity) context, attachment.getId());
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_usercard;
    }

    @Override
    protected int leftBackground() {
        return R.drawable.bg_big_white_left;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.bg_big_white_right;
    }
}
