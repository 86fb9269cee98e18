// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.api.share;

/**
 * A request passed to {@link IWeiboShareAPI#sendRequest}.
 */
public abstract class BaseRequest {
    /** Identifies the request; set by the caller. */
    public String transaction;
}
