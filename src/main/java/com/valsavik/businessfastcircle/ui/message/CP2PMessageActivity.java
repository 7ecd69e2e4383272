package com.valsavik.businessfastcircle.ui.message;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.valsavik.businessfastcircle.ui.message.action.AVChatAction;
import com.valsavik.businessfastcircle.ui.message.action.CCardAction;
import com.valsavik.businessfastcircle.ui.message.action.CFileAction;
import com.valsavik.businessfastcircle.ui.message.action.CImageAction;
import com.valsavik.businessfastcircle.ui.message.action.CLocationAction;
import com.valsavik.businessfastcircle.ui.message.action.CRedPacketAction;
import com.valsavik.businessfastcircle.ui.message.action.CSnapChatAction;
import com.valsavik.businessfastcircle.ui.message.action.CTransferAccountAction;
import com.valsavik.businessfastcircle.ui.message.action.CVideoAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面
 */
public class CP2PMessageActivity extends CBaseMessageActivity {

    /**
     * @param account 对方的云信账号（即用户 id）
     * @param anchor  打开时定位到的消息，可为 null
     */
    public static void start(Context context, String account, DefaultP2PSessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent(context, CP2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_CUSTOMIZATION, customization);
        intent.putExtra(EXTRA_ANCHOR, anchor);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }

    @Override
    protected String getSessionTitle() {
        return UserInfoHelper.getUserDisplayName(mAccount);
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
        actions.add(new CTransferAccountAction());
        actions.add(new AVChatAction(AVChatType.AUDIO) {
            @Override
            public void onClick() {
                startAudioVideoCall(avChatType);
            }
        });
        actions.add(new AVChatAction(AVChatType.VIDEO) {
            @Override
            public void onClick() {
                startAudioVideoCall(avChatType);
            }
        });
        return actions;
    }


    @Override
    protected void openSessionSet() {
        P2PMsgSetActivity.open(mActivity, mAccount);
    }
}
