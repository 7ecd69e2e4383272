// Stand-in for the NetEase IM SDK: a future whose work (login, attachment download) can still be stopped.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {

    boolean abort();
}
