// Stand-in for the NetEase IM SDK: what a service call returns; the callback gets the outcome on the main thread.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
