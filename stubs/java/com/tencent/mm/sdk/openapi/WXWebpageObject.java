// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): written from this app's calls only.
package com.tencent.mm.sdk.openapi;

/**
 * A link shared to WeChat.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
