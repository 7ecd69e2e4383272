// Stand-in for the NetEase IM UI kit: tells open message lists about messages added or cleared
// locally (not through the IM SDK's receive events).
package com.netease.nim.uikit.business.session.helper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageListPanelHelper {
    private static final MessageListPanelHelper sInstance = new MessageListPanelHelper();

    public interface LocalMessageObserver {
        void onAddMessage(IMMessage message);

        void onClearMessages(String account);
    }

    private final List<LocalMessageObserver> mObservers = new ArrayList<>();

    public static MessageListPanelHelper getInstance() {
        return sInstance;
    }

    public synchronized void registerObserver(LocalMessageObserver observer, boolean register) {
        if (register) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        } else {
            mObservers.remove(observer);
        }
    }

    public void notifyAddMessage(IMMessage message) {
        for (LocalMessageObserver observer : observers()) {
            observer.onAddMessage(message);
        }
    }

    /** 某会话的聊天记录已清空 */
    public void notifyClearMessages(String account) {
        for (LocalMessageObserver observer : observers()) {
            observer.onClearMessages(account);
        }
    }

    private synchronized List<LocalMessageObserver> observers() {
        return new ArrayList<>(mObservers);
    }
}
