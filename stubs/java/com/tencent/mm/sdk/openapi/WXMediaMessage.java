// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): written from this app's calls only.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/**
 * A message shared to WeChat: a media object with a title, a description and a thumbnail.
 */
public class WXMediaMessage {

    /** The content of a message, such as a {@link WXWebpageObject}. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    /** The bitmap given to {@link #setThumbImage}. */
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        // WeChat's SDK stores compressed thumbData instead.
        thumbImage = bitmap;
    }
}
