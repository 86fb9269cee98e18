// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The access token and user id of a completed Weibo authorization.
 */
public class Oauth2AccessToken {
    private final String mToken;
    private final String mUid;

    private Oauth2AccessToken(String token, String uid) {
        mToken = token;
        mUid = uid;
    }

    /** Reads "access_token" and "uid" from {@code values}; null when {@code values} is null. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        return new Oauth2AccessToken(values.getString("access_token"), values.getString("uid"));
    }

    /** True when there is a token. */
    public boolean isSessionValid() {
        // Expiry isn't checked here, unlike the Weibo SDK.
        return !TextUtils.isEmpty(mToken);
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }
}
