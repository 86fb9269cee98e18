// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): written from this app's calls only.
package com.tencent.mm.sdk.openapi;

/**
 * The WeChat API of one app id; made by {@link WXAPIFactory#createWXAPI}.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
