// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.api.share;

/**
 * The Weibo client's answer to a share request. The stand-in never delivers one.
 */
public abstract class BaseResponse {
    /** 0 when the share succeeded. */
    public int errCode;
    public String errMsg;
}
