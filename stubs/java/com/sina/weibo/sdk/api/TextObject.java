// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.api;

/**
 * The text of a Weibo share message.
 */
public class TextObject extends BaseMediaObject {
    public String text;
}
