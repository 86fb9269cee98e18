// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Shares a single-object message.
 */
public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
