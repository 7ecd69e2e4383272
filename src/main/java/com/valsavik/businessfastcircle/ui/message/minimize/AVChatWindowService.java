/*
 * Started service that turns command intents into calls on the shared AVChatWindowManager. The
 * action extra picks show, hide or update. Show needs a non-empty account and otherwise only
 * toasts a prompt, and destroying the service hides the window.
 */
package com.valsavik.businessfastcircle.ui.message.minimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

public class AVChatWindowService extends Service {

    private static final String TAG = "AVChatWindowService";
    public static final String EXTRA_ACTION = "action";
    public static final String ACTION_SHOW = "show";
    public static final String ACTION_HIDE = "hide";
    public static final String ACTION_UPDATE_AVCHAT_TYPE = "update_avchat_type";
    private AVChatWindowManager mAVChatWindowManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAVChatWindowManager = AVChatWindowManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent, in which case no command runs.
        if (intent != null) {
            String action = intent.getStringExtra(EXTRA_ACTION);
            if (ACTION_SHOW.equals(action)) {
                String account = intent.getStringExtra("avchat_account");
                long time = intent.getLongExtra("avchat_time", 0);
                // Missing extras fall back to a video call and a time of 0.
                int avChatType = intent.getIntExtra("avchat_type", AVChatType.VIDEO.getValue());
                if(!TextUtils.isEmpty(account)) {
                    mAVChatWindowManager.showAVChatWindow(account, avChatType, time);
                } else {
                    ToastUtil.showShort(this, getString(R.string.prompt_avchat_user_is_empty));
                }
            } else if (ACTION_HIDE.equals(action)) {
                mAVChatWindowManager.hideAVChatWindow();
            } else if (ACTION_UPDATE_AVCHAT_TYPE.equals(action)) {
                // Type is applied before time, so a switch into audio mode has already happened
                // when the new timer base arrives; in video mode the view ignores the time.
                int avChatType = intent.getIntExtra("avchat_type", AVChatType.VIDEO.getValue());
                mAVChatWindowManager.updateAVChatType(avChatType);
                mAVChatWindowManager.updateAVChatTime(intent.getLongExtra("avchat_time", 0));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mAVChatWindowManager.hideAVChatWindow();
        super.onDestroy();
    }
}
