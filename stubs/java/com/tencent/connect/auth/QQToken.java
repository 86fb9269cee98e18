// Stand-in for the Tencent Open SDK (QQ) session token: written from this app's calls only.
package com.tencent.connect.auth;

/**
 * The access token and open id of one {@link com.tencent.tauth.Tencent} instance; both are null
 * until a login has completed.
 */
public class QQToken {
    private String mAccessToken;
    private String mOpenId;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }
}
