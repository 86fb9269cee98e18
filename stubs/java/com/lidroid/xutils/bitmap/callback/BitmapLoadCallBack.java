// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's calls only.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Told, on the main thread, how BitmapUtils.display ended for a container. The container already
 * shows the loading image; the callback decides what to show instead.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap,
            BitmapDisplayConfig config, BitmapLoadFrom from);

    /** drawable is the configured load-failed image, or null when none is set. */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
