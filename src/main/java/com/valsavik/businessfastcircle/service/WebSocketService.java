package com.valsavik.businessfastcircle.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.valsavik.businessfastcircle.inf.CustomSocketListener;
import com.valsavik.businessfastcircle.util.LogUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * @desc: 长连接服务. Each start reads the "url" and "action" extras, opens an OkHttp WebSocket to
 * url (sending action once it is open, when given) and hands every socket event to
 * mCustomSocketListener, which the subclass sets in onCreate. A start with the url already open
 * keeps that connection; another url replaces it. The socket closes with the service.
 */
public abstract class WebSocketService extends Service {
    private static final String TAG = "WebSocketService";

    protected CustomSocketListener mCustomSocketListener;

    private OkHttpClient mOkHttpClient;
    private WebSocket mWebSocket;
    private String mUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        mOkHttpClient = new OkHttpClient();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e(TAG, "onStartCommand：" + intent);
        if (intent != null) {
            connect(intent.getStringExtra("url"), intent.getStringExtra("action"));
        }
        // Redelivered after a restart, so the url and action come back with it.
        return START_REDELIVER_INTENT;
    }

    private synchronized void connect(String url, final String action) {
        if (TextUtils.isEmpty(url) || (mWebSocket != null && url.equals(mUrl))) {
            return;
        }
        close();
        mUrl = url;
        Request request = new Request.Builder().url(url).build();
        mWebSocket = mOkHttpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (!TextUtils.isEmpty(action)) {
                    webSocket.send(action);
                }
                if (mCustomSocketListener != null) {
                    mCustomSocketListener.onOpen(webSocket, response);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (mCustomSocketListener != null) {
                    mCustomSocketListener.onMessage(webSocket, text);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                if (mCustomSocketListener != null) {
                    mCustomSocketListener.onMessage(webSocket, bytes);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
                if (mCustomSocketListener != null) {
                    mCustomSocketListener.onClosing(webSocket, code, reason);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                forget(webSocket);
                if (mCustomSocketListener != null) {
                    mCustomSocketListener.onClosed(webSocket, code, reason);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                forget(webSocket);
                if (mCustomSocketListener != null) {
                    mCustomSocketListener.onFailure(webSocket, t, response);
                }
            }
        });
    }

    /** A closed or failed socket no longer counts as open, so the next start connects again. */
    private synchronized void forget(WebSocket webSocket) {
        if (mWebSocket == webSocket) {
            mWebSocket = null;
        }
    }

    private synchronized void close() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
            mWebSocket = null;
        }
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }
}
