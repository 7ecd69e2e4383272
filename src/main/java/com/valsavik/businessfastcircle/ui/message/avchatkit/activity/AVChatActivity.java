package com.valsavik.businessfastcircle.ui.message.avchatkit.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;

/**
 * 通话界面：呼叫对方，显示对方名字和通话状态，挂断后关闭
 */
public class AVChatActivity extends BaseActivity {

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_DISPLAY_NAME = "display_name";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_SOURCE = "source";

    private TextView mNameTV;
    private TextView mStateTV;
    private TextView mHangUpTV;
    private boolean mCalling;

    public static void outgoingCall(Context context, String account, String displayName, int type, int source) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_DISPLAY_NAME, displayName);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_avchat;
    }

    @Override
    public void initView() {
        mNameTV = byId(R.id.tv_activity_avchat_name);
        mStateTV = byId(R.id.tv_activity_avchat_state);
        mHangUpTV = byId(R.id.tv_activity_avchat_hang_up);
    }

    @Override
    public void initData() {
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // 从小窗口回到通话时不带参数，只显示当前状态
        if (account == null) {
            mCalling = AVChatManager.getInstance().isConnected();
            mStateTV.setText(mCalling ? R.string.avchat_connected : R.string.avchat_not_connected);
            return;
        }
        mNameTV.setText(getIntent().getStringExtra(EXTRA_DISPLAY_NAME));
        AVChatType type = getIntent().getIntExtra(EXTRA_TYPE, AVChatType.AUDIO.getValue()) == AVChatType.VIDEO.getValue()
                ? AVChatType.VIDEO : AVChatType.AUDIO;
        mStateTV.setText(R.string.avchat_calling);
        mCalling = true;
        AVChatManager.getInstance().call(account, type).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                mStateTV.setText(R.string.avchat_connected);
            }

            @Override
            public void onFailed(int code) {
                mStateTV.setText(R.string.avchat_not_connected);
            }

            @Override
            public void onException(Throwable exception) {
                mStateTV.setText(R.string.avchat_not_connected);
            }
        });
    }

    @Override
    public void initEvent() {
        mHangUpTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_activity_avchat_hang_up) {
            hangUp();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        hangUp();
        super.onBackPressed();
    }

    private void hangUp() {
        if (mCalling) {
            AVChatManager.getInstance().hangUp();
            mCalling = false;
        }
    }
}
