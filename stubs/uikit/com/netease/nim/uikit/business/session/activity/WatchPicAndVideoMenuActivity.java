// Stand-in for the NetEase IM UI kit: the grid of all pictures and videos sent in a message's
// session, newest first.
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WatchPicAndVideoMenuActivity extends UI {
    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";
    private static final int MESSAGE_COUNT = 100;
    private static final int COLUMNS = 4;

    private final List<IMMessage> mMessages = new ArrayList<>();
    private BaseAdapter mAdapter;
    private int mPending;

    public static void startActivity(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchPicAndVideoMenuActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, message.getSessionId());
        intent.putExtra(EXTRA_SESSION_TYPE, message.getSessionType().getValue());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("图片和视频");
        GridView gridView = new GridView(this);
        gridView.setNumColumns(COLUMNS);
        final int size = ScreenUtil.screenWidth / COLUMNS;
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mMessages.size();
            }

            @Override
            public Object getItem(int position) {
                return mMessages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(WatchPicAndVideoMenuActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                Glide.with(WatchPicAndVideoMenuActivity.this).load(thumbOf(mMessages.get(position))).into(imageView);
                return imageView;
            }
        };
        gridView.setAdapter(mAdapter);
        setContentView(gridView);

        String sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(getIntent().getIntExtra(EXTRA_SESSION_TYPE, 0));
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
        query(MsgTypeEnum.image, anchor);
        query(MsgTypeEnum.video, anchor);
    }

    private void query(MsgTypeEnum type, IMMessage anchor) {
        mPending++;
        NIMClient.getService(MsgService.class).queryMessageListByType(type, anchor, MESSAGE_COUNT)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        if (messages != null) {
                            mMessages.addAll(messages);
                        }
                        if (--mPending == 0 && !isDestroyedCompatible()) {
                            Collections.sort(mMessages, new Comparator<IMMessage>() {
                                @Override
                                public int compare(IMMessage a, IMMessage b) {
                                    return Long.compare(b.getTime(), a.getTime());
                                }
                            });
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /** 本地缩略图、本地文件、网络地址，取第一个有的 */
    private static String thumbOf(IMMessage message) {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (!TextUtils.isEmpty(attachment.getThumbPath())) {
            return attachment.getThumbPath();
        }
        if (!TextUtils.isEmpty(attachment.getPath())) {
            return attachment.getPath();
        }
        return attachment.getUrl();
    }
}
