// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth): a signed-in Weibo user's token; only its user id is read.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String mUid;

    public Oauth2AccessToken(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}
