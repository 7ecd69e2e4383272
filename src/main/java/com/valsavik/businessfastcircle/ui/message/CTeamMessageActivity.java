package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.valsavik.businessfastcircle.ui.message.action.CCardAction;
import com.valsavik.businessfastcircle.ui.message.action.CFileAction;
import com.valsavik.businessfastcircle.ui.message.action.CImageAction;
import com.valsavik.businessfastcircle.ui.message.action.CLocationAction;
import com.valsavik.businessfastcircle.ui.message.action.CRedPacketAction;
import com.valsavik.businessfastcircle.ui.message.action.CSnapChatAction;
import com.valsavik.businessfastcircle.ui.message.action.CVideoAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊界面
 */
public class CTeamMessageActivity extends CBaseMessageActivity {

    public static final String EXTRA_BACK_TO_CLASS = "back_to_class";

    /**
     * @param tid         群号
     * @param backToClass 关闭时回到的界面，可为 null
     * @param anchor      打开时定位到的消息，可为 null
     */
    public static void start(Context context, String tid, DefaultTeamSessionCustomization customization,
                             Class<? extends Activity> backToClass, IMMessage anchor) {
        Intent intent = new Intent(context, CTeamMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, tid);
        intent.putExtra(EXTRA_CUSTOMIZATION, customization);
        intent.putExtra(EXTRA_BACK_TO_CLASS, backToClass);
        intent.putExtra(EXTRA_ANCHOR, anchor);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.Team;
    }

    @Override
    protected String getSessionTitle() {
        Team team = NimUIKit.getTeamProvider().getTeamById(mAccount);
        return team == null ? mAccount : team.getName() + "(" + team.getMemberCount() + ")";
    }

    @Override
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new CImageAction());
        actions.add(new CVideoAction());
        actions.add(new CFileAction());
        actions.add(new CLocationAction());
        actions.add(new CCardAction());
        actions.add(new CSnapChatAction());
        actions.add(new CRedPacketAction());
        return actions;
    }

    @Override
    protected void openSessionSet() {
        TeamMsgSetActivity.open(mActivity, mAccount);
    }


    @Override
    public void finish() {
        Class<?> backToClass = (Class<?>) getIntent().getSerializableExtra(EXTRA_BACK_TO_CLASS);
        if (backToClass != null) {
            Intent intent = new Intent(this, backToClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.finish();
    }
}
