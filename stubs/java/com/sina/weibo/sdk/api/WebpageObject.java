// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.api;

/**
 * A link in a Weibo share message; the link is {@link #actionUrl}.
 */
public class WebpageObject extends BaseMediaObject {
}
