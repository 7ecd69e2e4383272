// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth): the result of a Weibo sign-in, as LoginActivity hears it.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure();
}
