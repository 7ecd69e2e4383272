// Stand-in for the NetEase IM SDK: a future whose outcome reaches its callback on the main thread,
// whichever comes first, the outcome or setCallback.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

public class CallFuture<T> implements AbortableFuture<T> {

    private RequestCallback<T> mCallback;
    private boolean mDone;
    private boolean mAborted;
    private int mCode;
    private T mResult;
    private Throwable mException;
    private Runnable mOnAbort;

    public static <T> CallFuture<T> success(T result) {
        CallFuture<T> future = new CallFuture<>();
        future.succeed(result);
        return future;
    }

    public static <T> CallFuture<T> failure(int code) {
        CallFuture<T> future = new CallFuture<>();
        future.fail(code);
        return future;
    }

    public synchronized void succeed(T result) {
        finish(200, result, null);
    }

    public synchronized void fail(int code) {
        finish(code, null, null);
    }

    public synchronized void fail(Throwable exception) {
        finish(1000, null, exception);
    }

    public synchronized boolean isDone() {
        return mDone || mAborted;
    }

    public void setOnAbort(Runnable onAbort) {
        mOnAbort = onAbort;
    }

    private void finish(int code, T result, Throwable exception) {
        if (mDone || mAborted) {
            return;
        }
        mDone = true;
        mCode = code;
        mResult = result;
        mException = exception;
        deliver();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        mCallback = callback;
        if (mDone) {
            deliver();
        }
    }

    @Override
    public synchronized boolean abort() {
        if (mDone || mAborted) {
            return false;
        }
        mAborted = true;
        if (mOnAbort != null) {
            mOnAbort.run();
        }
        return true;
    }

    private void deliver() {
        final RequestCallback<T> callback = mCallback;
        if (callback == null) {
            return;
        }
        mCallback = null;
        final int code = mCode;
        final T result = mResult;
        final Throwable exception = mException;
        Nim.post(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    callback.onException(exception);
                } else if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
