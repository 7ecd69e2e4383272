package com.valsavik.businessfastcircle.ui.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.io.File;

/**
 * 图片、视频气泡的基类：内容布局里须有 message_item_thumb_thumbnail（缩略图）和
 * message_item_thumb_progress_cover（发送或下载中的遮罩）。
 * 缩略图依次取：附件的缩略图文件、由源文件生成的缩略图（thumbFromSourceFile）、附件的网络地址；
 * 都没有时下载缩略图，下载完列表会刷新。
 */
public abstract class CMsgViewHolderThumbBase extends CMsgViewHolderBase {

    private ImageView mThumbnailIV;
    private View mProgressCover;

    public CMsgViewHolderThumbBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /**
     * 由源文件得到缩略图的路径，得不到时为 null
     */
    protected abstract String thumbFromSourceFile(String path);

    @Override
    protected void inflateContentView() {
        mThumbnailIV = (ImageView) findViewById(R.id.message_item_thumb_thumbnail);
        mProgressCover = findViewById(R.id.message_item_thumb_progress_cover);
    }

    @Override
    protected void bindContentView() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String thumb = attachment.getThumbPath();
        if (TextUtils.isEmpty(thumb) && !TextUtils.isEmpty(attachment.getPath()) && new File(attachment.getPath()).exists()) {
            thumb = thumbFromSourceFile(attachment.getPath());
        }
        if (!TextUtils.isEmpty(thumb)) {
            Glide.with(context).load(new File(thumb)).into(mThumbnailIV);
        } else if (!TextUtils.isEmpty(attachment.getUrl())) {
            Glide.with(context).load(attachment.getUrl()).into(mThumbnailIV);
        } else {
            mThumbnailIV.setImageDrawable(null);
            if (message.getAttachStatus() != AttachStatusEnum.transferring) {
                NIMClient.getService(MsgService.class).downloadAttachment(message, true);
            }
        }
        boolean busy = message.getStatus() == MsgStatusEnum.sending || message.getAttachStatus() == AttachStatusEnum.transferring;
        mProgressCover.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
