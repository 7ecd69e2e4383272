/*
 * Shows an image message through the thumbnail base class and opens a full-screen viewer on tap. A
 * tap queries every image message in the session, collects their URLs in result order and finds
 * this message's position by UUID. It then opens the zoom viewer at that index. imageMsgList is
 * shared state: it is cleared on each tap, filled in the query callback and read by
 * getDisplayIndex, so its order matches the URL list.
 */
package com.valsavik.businessfastcircle.adapter.custom.msg;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.CMsgViewHolderThumbBase;
import com.valsavik.businessfastcircle.ui.message.MsgZoomActivity;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class CMsgViewHolderPicture extends CMsgViewHolderThumbBase {

    private static final String TAG = "CMsgViewHolderPicture";
    /**
     * Filled only inside the query callback, so its indexes line up with the URL list passed to
     * the viewer.
     */
    private ArrayList<IMMessage> imageMsgList = new ArrayList<>();
    private String path;

    public CMsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }


    @Override
    protected void onItemClick() {
        disPlayImgIMMessage();
    }

    private void disPlayImgIMMessage() {
        imageMsgList.clear();
        // An empty message in this session with time 0 serves as the query anchor.
        // Integer.MAX_VALUE as the limit leaves the result uncapped.
        IMMessage anchor = MessageBuilder.createEmptyMessage(message.getSessionId(), message.getSessionType(), 0);
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image, anchor, Integer.MAX_VALUE)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> result) {
                        ArrayList<String> list = new ArrayList<>();
                        for (IMMessage msg : result) {
                            imageMsgList.add(msg);
                            // The cast relies on the query being filtered to MsgTypeEnum.image.
                            list.add(((ImageAttachment) msg.getAttachment()).getUrl());
                        }
                        // The index is computed after the loop, when imageMsgList holds the full
                        // result.
                        int current = getDisplayIndex();
                        MsgZoomActivity.open(context, list, current, message, true);
                    }

                    @Override
                    public void onFailed(int code) {
                        // On failure only a log line is written and the viewer is not opened.
                        LogUtil.e(TAG, "query msg by type failed, code:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }

    /**
     * Linear scan by UUID. It returns -1 when the current message is not among the queried
     * results.
     */
    private int getDisplayIndex() {
        for (int i = 0; i < imageMsgList.size(); i++) {
            IMMessage cur = imageMsgList.get(i);
            if (compareObjects(message, cur)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * ********************** 缩略图 *****************************
     */

    @Override
    protected String thumbFromSourceFile(String path) {
        // The source file path is used as the thumbnail as is.
        return path;
    }

    /**
     * Messages are matched by UUID, not by object identity, since the query returns different
     * message objects.
     */
    protected boolean compareObjects(IMMessage msg, IMMessage cur) {
        return msg.getUuid().equals(cur.getUuid());
    }

}
