/*
 * Process-wide holder for the single floating call view, created lazily through getInstance and
 * keeping the context of its first caller. Show builds the view, and the hide, location, time and
 * type methods forward to it; they do nothing before the first show.
 */
package com.valsavik.businessfastcircle.ui.message.minimize;

import android.content.Context;

public class AVChatWindowManager {

    public static AVChatWindowManager mInstance;
    private Context mContext;
    private AVChatWindowView mAVChatWindowView;

    public static AVChatWindowManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new AVChatWindowManager(context);
        }
        return mInstance;
    }

    public AVChatWindowManager(Context context) {
        mContext = context;
    }

    /**
     * Each call builds a fresh view and keeps only the newest reference, which the other methods
     * then act on.
     */
    public void showAVChatWindow(String account, int avChatType, long time) {
        mAVChatWindowView = new AVChatWindowView(mContext, account, avChatType, time);
        mAVChatWindowView.show();
    }

    public void hideAVChatWindow() {
        if(mAVChatWindowView != null) {
            mAVChatWindowView.hide();
        }
    }

    public void setAVChatWindowLocation(int x, int y) {
        if(mAVChatWindowView != null) {
            mAVChatWindowView.setLocation(x, y);
        }
    }

    public void updateAVChatTime(long time) {
        if(mAVChatWindowView != null) {
            mAVChatWindowView.updateAVChatTime(time);
        }
    }

    public void updateAVChatType(int avChatType) {
        if(mAVChatWindowView != null) {
            mAVChatWindowView.updateAVChatType(avChatType);
        }
    }
}
