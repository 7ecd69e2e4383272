// Stand-in for the NetEase IM UI kit: the kit's base activity (an AppCompatActivity) with a typed
// findView and a destroyed check that works on every API level.
package com.netease.nim.uikit.common.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class UI extends AppCompatActivity {
    private boolean mDestroyed;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
    }

    public boolean isDestroyedCompatible() {
        return mDestroyed || isFinishing();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }
}
