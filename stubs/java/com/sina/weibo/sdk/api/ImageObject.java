// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * The image of a Weibo share message.
 */
public class ImageObject extends BaseMediaObject {
    /** The bitmap given to {@link #setImageObject}. */
    public Bitmap image;

    /**
     * The SDK compresses the bitmap into imageData; this stub keeps it as given.
     */
    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
