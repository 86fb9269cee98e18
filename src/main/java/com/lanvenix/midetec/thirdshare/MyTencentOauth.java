/*
 * Wraps QQ login and profile lookup. MyTencentOauth is an IUiListener base whose onComplete closes
 * progress dialogs and hands a JSON reply to the abstract onSuccess. A reply that is not JSON, or
 * any exception, becomes onError. TencentBaseGetUserInfo and TencentGetUserToken each show a
 * progress dialog, reuse a valid session or start a QQ login, and then fetch the user's profile.
 * Tokens and profile fields go into Apps.userConfig, where TencentGetUserInfoWithToken can read
 * them back to query graph.qq.com directly.
 */
package com.lanvenix.midetec.thirdshare;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.StringUtils;
import com.lanvenix.midetec.util.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;
import org.json.JSONObject;

public abstract class MyTencentOauth implements IUiListener {
    private static final String TAG = "MyTencentOauth";
    public static final String QQ_LOGIN = "qq_login";
    public static final String QQ_BIND = "qq_bind";
    protected Activity mContext;
    protected Tencent mTencent;

    public MyTencentOauth(Activity context, Tencent mTencent) {
        this.mContext = context;
        this.mTencent = mTencent;
    }

    public interface TencentWebOauthListener {
        /**
         * Web 授权成功后，获取accessToken、openId等参数，可以继续进一步的获取用户信息
         *
         * @param token
         *            申请到的token
         * @param openId
         *            用户对应的openid
         */
        void onWebOauthSuccess(String token, String openId);

        /**
         * Web 授权登录失败
         */
        void onWebOauthFailed();
    }

    /**
     * Receives the reply only after onComplete has checked that it is a JSONObject; any exception
     * thrown here is routed to onError(null), so implementations can read required keys without
     * local handling.
     */
    public abstract void onSuccess(JSONObject response) throws Exception;

    @Override
    public void onCancel() {
        ToastUtils.showToast(mContext, R.string.oauth_cancel);
        PromptManager.closeAllProgressDialog();
    }

    @Override
    public void onComplete(Object response) {
        // Dialogs are closed before the reply is inspected, so they disappear on both the success
        // and failure paths.
        PromptManager.closeAllProgressDialog();
        if (response instanceof JSONObject) {
            try {
                JSONObject json = (JSONObject) response;
                onSuccess(json);
            } catch (Exception e) {
                onError(null);
            }
        } else {
            // Replies that are not a JSONObject count as errors; passing a null UiError works
            // because onError only shows a toast and closes dialogs.
            onError(null);
        }
    }

    @Override
    public void onError(UiError error) {
        ToastUtils.showToast(mContext, R.string.oauth_error);
        PromptManager.closeAllProgressDialog();
    }

    /**
     * Oauth登录，保存QQ的token信息并获取用户的昵称和头像
     *
     */
    public static abstract class TencentBaseGetUserInfo extends MyTencentOauth {
        /**
         * Holds the request object created in getUserInfo; the profile reply comes back to this
         * instance's onSuccess.
         */
        private UserInfo mUserInfo;

        public TencentBaseGetUserInfo(Activity mContext, Tencent mTencent) {
            super(mContext, mTencent);
            // This dialog is closed by onComplete, onError or onCancel of whichever listener gets
            // the final reply.
            PromptManager.showNotitleProgressDialog(mContext, null);
            // Login is skipped only when the session is valid and an openId is known; a valid
            // session with a null openId still triggers login.
            if (!(mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null)) {
                // The login listener is a separate MyTencentOauth whose onSuccess calls the
                // enclosing instance's saveQQTokenInfo and getUserInfo, so the profile reply
                // reaches this class's onSuccess, not the login listener.
                mTencent.login(mContext, "get_simple_userinfo", new MyTencentOauth(mContext, mTencent) {

                    @Override
                    public void onSuccess(JSONObject response) throws Exception {
                        Logger.i(TAG, response.toString());
                        // get throws JSONException when a key is absent, which onComplete turns
                        // into onError.
                        String thirdToken = response.get("access_token").toString();
                        String thirdUid = response.get("openid").toString();
                        saveQQTokenInfo(thirdToken, thirdUid);
                        getUserInfo();
                    }
                });
            } else {
                saveQQTokenInfo(mTencent.getAccessToken(), mTencent.getOpenId());
                getUserInfo();
            }
        }

        /**
         * The values under "token" and "third_uid_value" are the ones
         * TencentGetUserInfoWithToken's context-only constructor reads back.
         */
        final void saveQQTokenInfo(String thirdToken, String thirdUid) {
            Apps.userConfig.put("third_token", "qq_token");
            Apps.userConfig.put("third_uid", "qq_uid");
            Apps.userConfig.put("plat_name", ThirdPlat.QQ.getValue());
            Apps.userConfig.put("token", thirdToken);
            Apps.userConfig.put("third_uid_value", thirdUid);
        }

        final void getUserInfo() {
            // Built from the Tencent's current QQToken, so it must run after login or session
            // reuse has filled that token in.
            mUserInfo = new UserInfo(mContext, mTencent.getQQToken());
            mUserInfo.getUserInfo(this);
        }

        /**
         * Stores the nickname and the figureurl_2 avatar URL; getString throws if either is
         * missing, and onComplete converts that into onError.
         */
        @Override
        public void onSuccess(JSONObject response) throws Exception {
            // 保存用户信息
            Apps.userConfig.put("un", response.getString("nickname"));
            Apps.userConfig.put("user_image_url", response.getString("figureurl_2"));

        }

    }

    /**
     * Obtains a token and openId and confirms them by fetching the profile before reporting them
     * through onSuccessGetToken; it never calls saveQQTokenInfo, though the profile fetch still
     * writes the nickname and avatar.
     */
    public static abstract class TencentGetUserToken {

        public TencentGetUserToken(final Activity mContext, final Tencent mTencent) {
            PromptManager.showNotitleProgressDialog(mContext, null);
            if (!(mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null)) {
                mTencent.login(mContext, "get_simple_userinfo", new MyTencentOauth(mContext, mTencent) {

                    @Override
                    public void onSuccess(JSONObject response) throws Exception {
                        String thirdToken = response.get("access_token").toString();
                        String thirdUid = response.get("openid").toString();
                        innerGetUserInfo(mContext, thirdToken, thirdUid);
                    }
                });
            } else {
                innerGetUserInfo(mContext, mTencent.getAccessToken(), mTencent.getOpenId());
            }
        }

        /**
         * The request starts at once because TencentGetUserInfoWithToken sends it from its
         * constructor; onSuccessGetToken fires only when the reply contains a nickname, so a
         * failed reply reports nothing.
         */
        final TencentGetUserInfoWithToken innerGetUserInfo(final Context mContext, final String accessToken, final String openId) {
            return new TencentGetUserInfoWithToken(mContext, accessToken, openId) {
                @Override
                public void onSuccessGetUerInfo(String username) {
                    onSuccessGetToken(accessToken, openId);
                }
            };
        }

        public abstract void onSuccessGetToken(String token, String uidValue);

    }

    /**
     * Fetches the QQ profile over HTTP, stores the nickname and avatar in user config, and passes
     * the nickname to onSuccessGetUerInfo.
     */
    public static abstract class TencentGetUserInfoWithToken {
        private Context mContext;
        private Handler mHandler;
        /**
         * Message code that links NetWorkManager's reply to the handler's switch.
         */
        private final int GET_INFO_BACK = 10;

        /**
         * Takes a freshly obtained token; if any parameter is empty, no request is sent.
         */
        protected TencentGetUserInfoWithToken(Context mContext, String accessToken, String openid) {
            this.mContext = mContext;
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", accessToken);
            params.put("openid", openid);
            params.put("oauth_consumer_key", mContext.getString(R.string.tencent_app_id));
            if (checkParams(params)) {
                getQQUserInfo(params);
            }
        }

        /**
         * Reads the token and openId that saveQQTokenInfo stored, so it only sends a request after
         * an earlier QQ login has saved them.
         */
        public TencentGetUserInfoWithToken(Context mContext) {
            this.mContext = mContext;
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", Apps.userConfig.getString("token"));
            params.put("oauth_consumer_key", mContext.getString(R.string.tencent_app_id));
            params.put("openid", Apps.userConfig.getString("third_uid_value"));
            if (checkParams(params)) {
                getQQUserInfo(params);
            }
        }

        /**
         * Returns false at the first value that is empty after trimming, such as an openid of "
         * ", so all three parameters must be present.
         */
        private boolean checkParams(Map<String, String> params) {
            for (Iterator<Map.Entry<String, String>> iter = params
                    .entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, String> entry = iter.next();
                if (StringUtils.isEmptyWithTrim(entry.getValue())) {
                    return false;
                }
            }
            return true;
        }

        private void getQQUserInfo(Map<String, String> params) {
            // Handler(Callback) binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the UI thread.
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case GET_INFO_BACK:
                            try {
                                // 获取到用户个人信息
                                JSONObject obj = new JSONObject(String.valueOf(msg.obj));
                                // A reply without a nickname, such as an error object, is ignored
                                // and no callback fires.
                                if (obj.has("nickname")) {
                                    Apps.userConfig.put("third_screen_name", obj.getString("nickname"));
                                    Apps.userConfig.put("un", obj.getString("nickname"));
                                    Apps.userConfig.put("user_image_url", obj.getString("figureurl_2"));
                                    onSuccessGetUerInfo(obj.getString("nickname"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    // Runs for every message code and closes the dialog opened by the login
                    // classes.
                    PromptManager.closeAllProgressDialog();
                    // Returning false lets the Handler's own handleMessage run as well.
                    return false;
                }
            });
            new NetWorkManager(mContext, "https://graph.qq.com/user/get_user_info", mHandler, GET_INFO_BACK, params).execute();
        }

        public abstract void onSuccessGetUerInfo(String response);

    }

}
