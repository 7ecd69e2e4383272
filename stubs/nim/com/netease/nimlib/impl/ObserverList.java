// Stand-in for the NetEase IM SDK: the observers registered for one event, fired on the main thread.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverList<T> {

    private final List<Observer<T>> mObservers = new CopyOnWriteArrayList<>();

    public void register(Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        mObservers.remove(observer);
        if (register) {
            mObservers.add(observer);
        }
    }

    public void fire(final T event) {
        Nim.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> observer : mObservers) {
                    observer.onEvent(event);
                }
            }
        });
    }
}
