// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): written from this app's calls only.
package com.tencent.mm.sdk.openapi;

/**
 * Receives requests and responses coming back from WeChat.
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
