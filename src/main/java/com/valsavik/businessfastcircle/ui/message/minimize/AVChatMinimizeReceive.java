/*
 * Broadcast receiver whose onReceive takes no action for any intent it is given.
 */
package com.valsavik.businessfastcircle.ui.message.minimize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AVChatMinimizeReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
