// Stand-in for the NetEase IM UI kit: passes the IM SDK's user-info updates on to the kit's
// observers as lists of accounts.
package com.netease.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoObservable {
    private final List<UserInfoObserver> mObservers = new ArrayList<>();

    private final Observer<List<NimUserInfo>> mSdkObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> users) {
            List<String> accounts = new ArrayList<>();
            for (NimUserInfo user : users) {
                accounts.add(user.getAccount());
            }
            for (UserInfoObserver observer : new ArrayList<>(mObservers)) {
                observer.onUserInfoChanged(accounts);
            }
        }
    };

    public synchronized void registerObserver(UserInfoObserver observer, boolean register) {
        boolean wasEmpty = mObservers.isEmpty();
        if (register) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        } else {
            mObservers.remove(observer);
        }
        if (wasEmpty != mObservers.isEmpty()) {
            NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(mSdkObserver, !mObservers.isEmpty());
        }
    }
}
