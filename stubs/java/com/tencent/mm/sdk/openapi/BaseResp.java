// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): written from this app's calls only.
package com.tencent.mm.sdk.openapi;

/**
 * A response from WeChat to {@link IWXAPIEventHandler#onResp}. The stand-in never sends one.
 */
public abstract class BaseResp {
}
