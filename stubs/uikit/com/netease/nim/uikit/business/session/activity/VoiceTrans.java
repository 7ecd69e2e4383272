// Stand-in for the NetEase IM UI kit: an overlay over the chat that shows a voice message turned
// into text (asked of the IM SDK); tapping it or pressing back hides it.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class VoiceTrans {
    private final Activity mActivity;
    private TextView mTextView;

    public VoiceTrans(Activity activity) {
        mActivity = activity;
    }

    public void voiceToText(IMMessage message) {
        if (!(message.getAttachment() instanceof AudioAttachment)) {
            return;
        }
        AudioAttachment audio = (AudioAttachment) message.getAttachment();
        show("正在转换…");
        NIMClient.getService(MsgService.class)
                .transVoiceToTextEnableForce(audio.getUrl(), audio.getPath(), audio.getDuration(), null, false)
                .setCallback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String text) {
                        if (isShow()) {
                            mTextView.setText(text);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        if (isShow()) {
                            mTextView.setText("语音转文字失败");
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        onFailed(0);
                    }
                });
    }

    public boolean isShow() {
        return mTextView != null && mTextView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (mTextView != null) {
            mTextView.setVisibility(View.GONE);
        }
    }

    private void show(String text) {
        if (mTextView == null) {
            mTextView = new TextView(mActivity);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextSize(18);
            mTextView.setTextColor(0xFFFFFFFF);
            mTextView.setBackgroundColor(0xCC000000);
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            FrameLayout content = mActivity.findViewById(android.R.id.content);
            content.addView(mTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mTextView.setText(text);
        mTextView.setVisibility(View.VISIBLE);
    }
}
