package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.io.File;

/**
 * 文件消息：文件名和大小；点击时文件已在本机则用其他应用打开，否则下载
 */
public class CMsgViewHolderFileChat extends CMsgViewHolderBase {

    private TextView mNameTV;
    private TextView mStatusTV;

    public CMsgViewHolderFileChat(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected void inflateContentView() {
        mNameTV = (TextView) findViewById(R.id.tv_nim_message_item_file_name);
        mStatusTV = (TextView) findViewById(R.id.tv_nim_message_item_file_status);
    }

    @Override
    protected void bindContentView() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        mNameTV.setText(attachment.getDisplayName());
        String size = Formatter.formatFileSize(context, attachment.getSize());
        if (message.getAttachStatus() == AttachStatusEnum.transferring) {
            mStatusTV.setText(size + " " + context.getString(R.string.file_transferring));
        } else if (isDownloaded(attachment)) {
            mStatusTV.setText(size);
        } else {
            mStatusTV.setText(size + " " + context.getString(R.string.file_not_downloaded));
        }
    }

    @Override
    protected void onItemClick() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (!isDownloaded(attachment)) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, false);
            return;
        }
        File file = new File(attachment.getPath());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(attachment.getExtension());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), TextUtils.isEmpty(type) ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort(context, context.getString(R.string.file_no_app));
        }
    }

    private boolean isDownloaded(FileAttachment attachment) {
        return !TextUtils.isEmpty(attachment.getPath()) && new File(attachment.getPath()).exists();
    }
}
