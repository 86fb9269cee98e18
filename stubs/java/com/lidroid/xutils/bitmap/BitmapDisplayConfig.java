// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's calls only.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * The settings one BitmapUtils.display call ran with, taken from the BitmapUtils defaults when
 * the call was made: the bitmap size limit and the loading / load-failed images.
 */
public class BitmapDisplayConfig {
    private final int maxWidth;
    private final int maxHeight;
    private final Drawable loadingDrawable;
    private final Drawable loadFailedDrawable;

    public BitmapDisplayConfig(int maxWidth, int maxHeight, Drawable loadingDrawable,
            Drawable loadFailedDrawable) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.loadingDrawable = loadingDrawable;
        this.loadFailedDrawable = loadFailedDrawable;
    }

    /** 0 means no limit. */
    public int getMaxWidth() {
        return maxWidth;
    }

    /** 0 means no limit. */
    public int getMaxHeight() {
        return maxHeight;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }
}
