// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Receives the result of an authorization; called on the main thread.
 */
public interface WeiboAuthListener {

    /** {@code values} holds "access_token" and "uid"; read it with {@link Oauth2AccessToken#parseAccessToken}. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
