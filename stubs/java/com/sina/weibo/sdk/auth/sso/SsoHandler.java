// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
// There is no Weibo client: an authorization completes only with the identity a test set through
// setTestIdentity beforehand and is cancelled otherwise.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Runs a Weibo authorization. The result reaches the listener later on the main thread.
 */
public class SsoHandler {
    private static volatile String[] sTestIdentity;

    /**
     * The activity and WeiboAuth are ignored here; the Weibo SDK uses them to start the
     * authorization.
     */
    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    /** Sets the Weibo account that later authorizations complete with. */
    public static void setTestIdentity(String uid, String accessToken) {
        sTestIdentity = new String[] {uid, accessToken};
    }

    /** Removes the test account; later authorizations are cancelled. */
    public static void clearTestIdentity() {
        sTestIdentity = null;
    }

    /**
     * Completes with a Bundle holding "uid" and "access_token" of the test identity; cancels
     * when none is set.
     */
    public void authorize(final WeiboAuthListener listener) {
        final String[] identity = sTestIdentity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", identity[0]);
                values.putString("access_token", identity[1]);
                listener.onComplete(values);
            }
        });
    }

    /** No Weibo activity is ever started, so there is no result to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
