// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): written from this app's calls only.
package com.tencent.mm.sdk.openapi;

/**
 * A request sent to WeChat through {@link IWXAPI#sendReq}.
 */
public abstract class BaseReq {
    /** Identifies the request; set by the caller. */
    public String transaction;
}
