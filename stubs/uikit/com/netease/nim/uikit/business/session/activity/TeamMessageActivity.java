// Stand-in for the NetEase IM UI kit: the kit's team chat screen. The app chats in its own screens,
// so this one only shows a team's latest messages (up to the anchor message, if given) as lines of
// sender and text, under the team's name.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.impl.RecentCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

public class TeamMessageActivity extends UI {
    private static final String EXTRA_TID = "EXTRA_TID";
    private static final String EXTRA_BACK_TO = "EXTRA_BACK_TO";
    private static final String EXTRA_ANCHOR_TIME = "EXTRA_ANCHOR_TIME";
    private static final int MESSAGE_COUNT = 50;

    private Class<?> mBackToClass;

    public static void start(Context context, String tid, Class<? extends Activity> backToClass, IMMessage anchor) {
        Intent intent = new Intent(context, TeamMessageActivity.class);
        intent.putExtra(EXTRA_TID, tid);
        intent.putExtra(EXTRA_BACK_TO, backToClass);
        // 锚点之前（含锚点）的消息
        intent.putExtra(EXTRA_ANCHOR_TIME, anchor == null ? 0 : anchor.getTime() + 1);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String tid = getIntent().getStringExtra(EXTRA_TID);
        mBackToClass = (Class<?>) getIntent().getSerializableExtra(EXTRA_BACK_TO);
        setTitle(UserInfoHelper.getUserTitleName(tid, SessionTypeEnum.Team));
        final ListView listView = new ListView(this);
        setContentView(listView);

        IMMessage anchor = MessageBuilder.createEmptyMessage(tid, SessionTypeEnum.Team, getIntent().getLongExtra(EXTRA_ANCHOR_TIME, 0));
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, MESSAGE_COUNT, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        if (isDestroyedCompatible() || messages == null) {
                            return;
                        }
                        List<String> lines = new ArrayList<>();
                        for (IMMessage message : messages) {
                            String text = RecentCustomization.digestOf(message.getMsgType(), message.getContent());
                            lines.add(TeamHelper.getTeamMemberDisplayName(tid, message.getFromAccount()) + "：" + text);
                        }
                        listView.setAdapter(new ArrayAdapter<>(TeamMessageActivity.this, android.R.layout.simple_list_item_1, lines));
                        listView.setSelection(lines.size() - 1);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (mBackToClass != null) {
            Intent intent = new Intent(this, mBackToClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
