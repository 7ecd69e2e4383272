/*
 * Renders a chat message whose attachment is a shared item as an image plus a title inside a
 * padded container, and sends a tap to a screen chosen by the share type. inflateContentView looks
 * up the views and records the container's layout padding once. bindContentView then loads the
 * image with Glide, sets the title and picks padding by message direction, restoring the recorded
 * values for sent messages. onItemClick reads the same attachment again and opens the album, shop,
 * product or article screen with the attachment's object id.
 */
package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.ui.business.ArticleDetailActivity;
import com.valsavik.businessfastcircle.ui.business.EAlbumPreviewActivity3;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.message.extension.ShareContentAttachment;
import com.valsavik.businessfastcircle.global.constant.BFriendCircleConstant;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/**
 * 分享消息
 */
public class CMsgViewHolderShareContent extends CMsgViewHolderBase {

    /**
     * Holds the image and title; its padding is rewritten on every bind, so bindContentView relies
     * on inflateContentView having filled mLayoutPadding first.
     */
    private LinearLayout containerView;
    private RoundedImageView mShareImageRIV;
    private TextView mShareTitleTV;
    /**
     * Left, top, right and bottom padding as declared in the layout, captured before any bind
     * changes it.
     */
    private int[] mLayoutPadding;

    public CMsgViewHolderShareContent(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        containerView = (LinearLayout) findViewById(R.id.ll_nim_message_item_share_content);
        mShareImageRIV = (RoundedImageView) findViewById(R.id.riv_nim_message_item_share_content_image);
        mShareTitleTV = (TextView) findViewById(R.id.tv_nim_message_item_share_content_title);
        // Captured only while still null, so a later call cannot record padding that
        // bindContentView has already altered.
        if (mLayoutPadding == null) {
            mLayoutPadding = new int[]{containerView.getPaddingLeft(), containerView.getPaddingTop(),
                    containerView.getPaddingRight(), containerView.getPaddingBottom()};
        }
    }

    @Override
    protected void bindContentView() {
        // The cast assumes this holder only gets messages carrying a ShareContentAttachment; any
        // other attachment type throws a ClassCastException here.
        ShareContentAttachment shareContentAttachment =
                (ShareContentAttachment) message.getAttachment();
        Glide.with(context).load(shareContentAttachment.getShareImage()).into(mShareImageRIV);
        mShareTitleTV.setText(shareContentAttachment.getShareTitle());
        // Received messages get 10dp left and bottom padding with none on top or right. Sent
        // messages get the recorded layout padding back, which matters because a recycled holder
        // may last have been bound to a received message.
        if (isReceivedMessage()) {
            containerView.setPadding(ScreenUtil.dip2px(10), 0, 0, ScreenUtil.dip2px(10));
        } else {
            containerView.setPadding(mLayoutPadding[0], mLayoutPadding[1], mLayoutPadding[2],
                    mLayoutPadding[3]);
        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        ShareContentAttachment shareContentAttachment =
                (ShareContentAttachment) message.getAttachment();
        // Each branch casts context to Activity, so the holder must sit in an Activity context. A
        // share type matching no case falls to default, and the tap does nothing beyond
        // super.onItemClick.
        switch (shareContentAttachment.getShareType()) {
            case BFriendCircleConstant.PUBLISH_TYPE_EALBUM:
                // The album screen gets a bean carrying only the object id.
                EAlbumBean eAlbumBean = new EAlbumBean();
                eAlbumBean.setId(shareContentAttachment.getObjectId());
                EAlbumPreviewActivity3.open((Activity) context, eAlbumBean, 1, "");
                break;
            case BFriendCircleConstant.PUBLISH_TYPE_SHOP:
                ShopHomepageActivity.open((Activity) context, shareContentAttachment.getObjectId());
                break;
            case BFriendCircleConstant.PUBLISH_TYPE_PRODUCE_DETAIL:
                ProductDetailActivity1.open((Activity) context,
                        shareContentAttachment.getObjectId());
                break;
            case BFriendCircleConstant.PUBLISH_TYPE_ARTICLE_DETAIL:
                ArticleDetailActivity.open((Activity) context, shareContentAttachment.getObjectId());
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_share_content;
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
