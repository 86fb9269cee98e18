// Stand-in for the Tencent Open SDK (QQ login and share): written from this app's calls only.
// There is no QQ client: a login completes only with the identity a test set through
// setTestIdentity beforehand and is cancelled otherwise; shares are kept in sharedToQQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One QQ session for an app id. Results reach the listeners later on the main thread, as they
 * would after the QQ client returns.
 */
public class Tencent {

    /**
     * The QQ account a test signs in with; set through {@link #setTestIdentity}.
     */
    public static final class TestIdentity {
        public final String openId;
        public final String accessToken;
        public final String nickname;
        public final String figureUrl;

        TestIdentity(String openId, String accessToken, String nickname, String figureUrl) {
            this.openId = openId;
            this.accessToken = accessToken;
            this.nickname = nickname;
            this.figureUrl = figureUrl;
        }
    }

    /** The parameters of every shareToQQ call, oldest first. */
    public static final List<Bundle> sharedToQQ = Collections.synchronizedList(new ArrayList<Bundle>());

    private static volatile TestIdentity sTestIdentity;

    private final QQToken mToken;

    private Tencent() {
        mToken = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        // Each call makes a new instance with no session; the Tencent SDK keeps and hands back one
        // instance per app id.
        return new Tencent();
    }

    /**
     * Sets the account that later logins complete with, and that UserInfo answers for.
     */
    public static void setTestIdentity(String openId, String accessToken, String nickname, String figureUrl) {
        sTestIdentity = new TestIdentity(openId, accessToken, nickname, figureUrl);
    }

    /** Removes the test account; later logins are cancelled. */
    public static void clearTestIdentity() {
        sTestIdentity = null;
    }

    /** The account set by {@link #setTestIdentity}, or null. */
    public static TestIdentity getTestIdentity() {
        return sTestIdentity;
    }

    /**
     * The stand-in plays the QQ client, so the in-app login through {@link #login} is always
     * available.
     */
    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public boolean isSessionValid() {
        // Only the token is checked; the Tencent SDK also checks expiry.
        return mToken.getAccessToken() != null;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    /**
     * Completes with {"access_token", "openid"} of the test identity and keeps them as this
     * instance's session; cancels when no test identity is set.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final TestIdentity identity = sTestIdentity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    listener.onCancel();
                    return;
                }
                // Only two fields; the Tencent SDK's login answer also holds "expires_in",
                // "pay_token" and "ret".
                JSONObject response = new JSONObject();
                try {
                    response.put("access_token", identity.accessToken);
                    response.put("openid", identity.openId);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                mToken.setAccessToken(identity.accessToken);
                mToken.setOpenId(identity.openId);
                listener.onComplete(response);
            }
        });
    }

    /** Keeps a copy of the share parameters in {@link #sharedToQQ} and reports success. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        sharedToQQ.add(new Bundle(params));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }

    /** No QQ activity is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
