package com.valsavik.businessfastcircle.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valsavik.businessfastcircle.event.UpdateAddFriendNumEvent;
import com.valsavik.businessfastcircle.event.UpdateDynamicEvent;
import com.valsavik.businessfastcircle.event.UpdateDynamicUnReadNumEvent;
import com.valsavik.businessfastcircle.inf.CustomSocketListener;
import com.valsavik.businessfastcircle.util.LogUtil;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 与服务器建立连接
 */
public class DynamicMsgSocketService extends WebSocketService {
    private static final String TAG = "DynamicMsgSocketService";

    @Override
    public void onCreate() {
        super.onCreate();
        mCustomSocketListener = new CustomSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                LogUtil.e(TAG, "onOpen：" + response);
            }

            @Override
            public void onMessage(WebSocket webSocket, String msg) {
                LogUtil.e(TAG, "onMessage" + msg);
                if(TextUtils.isEmpty(msg))
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int nm = jsonObject.getInt("nm");
                    if(nm == 1){
                        EventBus.getDefault().post(new UpdateDynamicEvent());
                    }

                    int dmCount = jsonObject.getInt("dm");
                    UpdateDynamicUnReadNumEvent updateDynamicUnReadNumEvent = new UpdateDynamicUnReadNumEvent();
                    updateDynamicUnReadNumEvent.setUnReadNum(dmCount);
                    EventBus.getDefault().post(updateDynamicUnReadNumEvent);

                    int amCount = jsonObject.getInt("am");
                    UpdateAddFriendNumEvent updateAddFriendNumEvent = new UpdateAddFriendNumEvent();
                    updateAddFriendNumEvent.setUnReadNum(amCount);
                    updateAddFriendNumEvent.setSocket(true);
                    EventBus.getDefault().post(updateAddFriendNumEvent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString msg) {
                LogUtil.e(TAG, "onMessage");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                LogUtil.e(TAG, "onClosing");
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                LogUtil.e(TAG, "webSocket");
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogUtil.e(TAG, "onFailure");
            }
        };
    }

    /**
     * 启动服务
     *
     * @param context
     * @param url
     * @param action
     */
    public static void start(Context context, String url, String action) {
        Intent intent = new Intent(context, DynamicMsgSocketService.class);
        intent.putExtra("url", url);
        intent.putExtra("action", action);

        context.startService(intent);
    }
}
