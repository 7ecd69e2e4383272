// Stand-in for the NetEase IM SDK: an observer of one kind of event, fired on the main thread.
package com.netease.nimlib.sdk;

public interface Observer<T> {

    void onEvent(T t);
}
