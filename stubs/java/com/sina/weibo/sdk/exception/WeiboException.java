// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.exception;

/**
 * A failure reported to {@link com.sina.weibo.sdk.auth.WeiboAuthListener#onWeiboException}.
 */
public class WeiboException extends RuntimeException {
}
