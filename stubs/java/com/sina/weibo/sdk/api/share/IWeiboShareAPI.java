// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Sends share requests to the Weibo client; made by {@link WeiboShareSDK#createWeiboAPI}.
 */
public interface IWeiboShareAPI {

    boolean checkEnvironment(boolean showDownloadDialog);

    boolean registerApp();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean sendRequest(BaseRequest request);

    /**
     * Passes an answer carried by {@code intent} to {@code handler}; returns false when the
     * intent carries none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
