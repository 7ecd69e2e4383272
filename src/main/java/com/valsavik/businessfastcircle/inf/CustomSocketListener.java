package com.valsavik.businessfastcircle.inf;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public interface CustomSocketListener {
    void onOpen(WebSocket webSocket, Response response);

    void onMessage(WebSocket webSocket, String msg);

    void onMessage(WebSocket webSocket, ByteString msg);

    void onClosing(WebSocket webSocket, int code, String reason);

    void onClosed(WebSocket webSocket, int code, String reason);

    void onFailure(WebSocket webSocket, Throwable t, Response response);
}
