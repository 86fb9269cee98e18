// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): written from this app's calls only.
package com.tencent.mm.sdk.openapi;

/**
 * Holds the request that shares a message to WeChat.
 */
public class SendMessageToWX {

    private SendMessageToWX() {
    }

    /**
     * Shares {@link #message} to a chat ({@link #WXSceneSession}) or to Moments
     * ({@link #WXSceneTimeline}).
     */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
