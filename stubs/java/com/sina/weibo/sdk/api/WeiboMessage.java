// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.api;

/**
 * A Weibo share message with one object.
 */
public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
