/*
 * Shows a video chat message as a thumbnail through the thumbnail base holder, using the
 * nim_message_item_video layout, and opens CWatchVideoActivity with the message when tapped.
 */
package com.valsavik.businessfastcircle.adapter.custom.msg;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.CMsgViewHolderThumbBase;
import com.valsavik.businessfastcircle.ui.message.CWatchVideoActivity;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;

public class CMsgViewHolderVideo extends CMsgViewHolderThumbBase {

    public CMsgViewHolderVideo(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_video;
    }


    @Override
    protected void onItemClick() {
        CWatchVideoActivity.start(context, message, true);
    }

    /**
     * Extracts a frame from the video at path into the attachment's thumbnail save path and
     * returns that path, or returns null when extraction fails so the caller gets no thumbnail.
     */
    @Override
    protected String thumbFromSourceFile(String path) {
        String thumbPath = ((VideoAttachment) message.getAttachment()).getThumbPathForSave();
        if (!BitmapDecoder.extractThumbnail(path, thumbPath)) {
            return null;
        }
        return thumbPath;
    }
}
