// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * The common part of the objects a Weibo share message carries.
 */
public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    /** The bitmap given to {@link #setThumbImage}. */
    public Bitmap thumbImage;

    /**
     * The SDK compresses the bitmap into thumbData; this stub keeps it as given.
     */
    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
