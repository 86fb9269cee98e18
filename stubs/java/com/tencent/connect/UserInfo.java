// Stand-in for the Tencent Open SDK (QQ) user-info call: written from this app's calls only.
// It answers from the identity a test set on Tencent.setTestIdentity.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the profile of the account a {@link QQToken} was logged in with.
 */
public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Completes with {"nickname", "figureurl_2"} when the token belongs to the test identity;
     * reports an error otherwise (no login, or a token of another account).
     */
    public void getUserInfo(final IUiListener listener) {
        final Tencent.TestIdentity identity = Tencent.getTestIdentity();
        final String openId = mToken == null ? null : mToken.getOpenId();
        final String accessToken = mToken == null ? null : mToken.getAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (identity == null || openId == null || !openId.equals(identity.openId)
                        || accessToken == null || !accessToken.equals(identity.accessToken)) {
                    listener.onError(new UiError(-1, "token is not signed in", null));
                    return;
                }
                // Only these two fields are set; the Tencent SDK's answer also carries "ret" and
                // more profile fields.
                JSONObject response = new JSONObject();
                try {
                    response.put("nickname", identity.nickname);
                    response.put("figureurl_2", identity.figureUrl);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                listener.onComplete(response);
            }
        });
    }
}
