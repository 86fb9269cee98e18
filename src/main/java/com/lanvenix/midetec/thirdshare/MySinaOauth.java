/*
 * Handles the Weibo OAuth result. onComplete checks the token, stores token and uid markers in
 * Apps.userConfig, then getUserInfo requests users/show.json through NetWorkManager. The reply
 * comes back to a Handler, which stores the screen name and avatar URL and then calls the
 * onSuccess hook. Every failure path, including cancellation and an invalid session, shows a toast
 * through onWeiboException or onCancel and closes all progress dialogs.
 */
package com.lanvenix.midetec.thirdshare;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;
import org.json.JSONObject;

/**
 * @title 新浪授权实现类
 */
abstract public class MySinaOauth implements WeiboAuthListener {
    // 参见sina根据开发者权限，填写
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    public static final String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
    private Context mContext;
    /**
     * Each getUserInfo call creates a new Handler for this field.
     */
    private Handler mHanlder;
    
    public MySinaOauth(Context mContext) {
        super();
        this.mContext = mContext;
    }
    
    @Override
    public void onCancel() {
        ToastUtils.showToast(mContext, R.string.oauth_cancel);
        PromptManager.closeAllProgressDialog();
    }
    
    @Override
    public void onComplete(Bundle values) {
        try {
            // 实例化开Oauth2AccessToken对象。
            Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken
                    .parseAccessToken(values);
            if (!oauth2AccessToken.isSessionValid()) {
                // When the session is invalid nothing is stored, and the failure is reported.
                onWeiboException(null);
            } else {
                // 设置third_token、third_uid、token、third_uid_value为登录状态类型数据
                Apps.userConfig.put("third_token", "wb_token");
                // getUserInfo reads token and third_uid_value back from userConfig, so these puts
                // must happen before it is called.
                Apps.userConfig.put("third_uid", "wb_uid");
                Apps.userConfig
                        .put("plat_name", ThirdPlat.SINA.getValue());
                Apps.userConfig.put("token", oauth2AccessToken.getToken());
                Apps.userConfig.put("third_uid_value",
                        oauth2AccessToken.getUid());
                getUserInfo();
            }
        } catch (Exception e) {
            // Exceptions from parsing the bundle or from starting the request are reported the
            // same way as an invalid session.
            this.onWeiboException(null);
        }
        // Dialogs close as soon as the request starts. The handler closes them again when the
        // reply arrives.
        PromptManager.closeAllProgressDialog();
    }
    
    /**
     * 获取微博用户基本信息
     */
    private void getUserInfo() {
        // A Handler built without an explicit Looper binds to the calling thread's looper. It
        // throws if that thread has none, so this must run on a looper thread such as the main
        // thread.
        mHanlder = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 10 matches the message code given to NetWorkManager below. Other messages skip
                // parsing but still close the dialogs.
                if (msg.what == 10) {
                    try {
                        JSONObject jsonObject = new JSONObject(String
                                .valueOf(msg.obj));
                        // Only a response with screen_name counts as success. profile_image_url is
                        // read with getString, so a missing key throws and the failure is
                        // reported, as for any other reply.
                        if (jsonObject.has("screen_name")) {
                            Apps.userConfig.put("un",
                                    jsonObject.getString("screen_name"));
                            Apps.userConfig.put("user_image_url",
                                    jsonObject.getString("profile_image_url"));
                            onSuccess(jsonObject);
                        } else {
                            onWeiboException(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onWeiboException(null);
                    }
                }
                PromptManager.closeAllProgressDialog();
                return false;
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", Apps.userConfig.getString("token"));
        map.put("uid", Apps.userConfig.getString("third_uid_value"));
        NetWorkManager nwm = new NetWorkManager(mContext,
                "https://api.weibo.com/2/users/show.json", mHanlder, 10, map);
        nwm.execute();
    }
    
    /**
     * Empty hook for subclasses. It runs only after un and user_image_url have been stored.
     */
    public void onSuccess(JSONObject jsonObject) {}
    
    @Override
    public void onWeiboException(WeiboException e) {
        ToastUtils.showToast(mContext, R.string.oauth_error);
        PromptManager.closeAllProgressDialog();
    }
}
