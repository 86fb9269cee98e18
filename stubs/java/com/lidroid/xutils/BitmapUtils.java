// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's calls only.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into views. display() shows the loading image at once, fetches and
 * decodes the image on a worker thread (scaled down to the configured maximum size), keeps it in
 * a memory cache shared by all instances, and then, on the main thread, sets it on the view or
 * hands it to the BitmapLoadCallBack. An ImageView gets the image as its drawable, any other view
 * as its background. When a view is given a new URI, or another image or background, before an
 * older load ends, the older result is dropped (list rows are reused).
 */
public class BitmapUtils {
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Memory only. This stub keeps no disk cache, unlike xUtils 2, whose BitmapUtils also caches
     * downloaded images on disk by default. Here every new process fetches each image again.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    /** The loading drawable each waiting view was given; only touched on the main thread. */
    private static final Map<View, Drawable> PENDING = new WeakHashMap<View, Drawable>();

    private final Context context;
    private int maxWidth;
    private int maxHeight;
    private Bitmap loadingBitmap;
    private int loadingResId;
    private int loadFailedResId;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
    }

    /** Larger images are decoded scaled down, by powers of two, to about this size. */
    public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(Bitmap bitmap) {
        this.loadingBitmap = bitmap;
        this.loadingResId = 0;
        return this;
    }

    /** A drawable or colour resource. */
    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingResId = resId;
        this.loadingBitmap = null;
        return this;
    }

    /** A drawable or colour resource, shown (or handed to onLoadFailed) when a load fails. */
    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedResId = resId;
        return this;
    }

    /** Shows the image in the view, or the load-failed image when it cannot be loaded. */
    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /** Loads the image and passes the outcome to callBack (on the main thread). */
    public <T extends View> void display(final T container, final String uri,
            final BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig config = new BitmapDisplayConfig(maxWidth, maxHeight,
                loadingDrawable(), drawable(loadFailedResId));
        if (TextUtils.isEmpty(uri)) {
            PENDING.remove(container);
            failed(container, uri, config, callBack);
            return;
        }
        final String key = uri + "#" + maxWidth + "x" + maxHeight;
        Bitmap cached = MEMORY_CACHE.get(key);
        if (cached != null) {
            PENDING.remove(container);
            completed(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        final Drawable loading = config.getLoadingDrawable() != null ? config.getLoadingDrawable()
                : new ColorDrawable(Color.TRANSPARENT);
        PENDING.put(container, loading);
        setDrawable(container, loading);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, config.getMaxWidth(), config.getMaxHeight());
                if (bitmap != null) {
                    MEMORY_CACHE.put(key, bitmap);
                }
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PENDING.get(container) != loading || shown(container) != loading) {
                            return; // the view has been given another image meanwhile
                        }
                        PENDING.remove(container);
                        if (bitmap != null) {
                            completed(container, uri, bitmap, config, BitmapLoadFrom.URI,
                                    callBack);
                        } else {
                            failed(container, uri, config, callBack);
                        }
                    }
                });
            }
        });
    }

    private <T extends View> void completed(T container, String uri, Bitmap bitmap,
            BitmapDisplayConfig config, BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            setDrawable(container, new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, BitmapDisplayConfig config,
            BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
        } else if (config.getLoadFailedDrawable() != null) {
            setDrawable(container, config.getLoadFailedDrawable());
        }
    }

    @SuppressWarnings("deprecation")
    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }

    private static Drawable shown(View container) {
        return container instanceof ImageView ? ((ImageView) container).getDrawable()
                : container.getBackground();
    }

    private Drawable loadingDrawable() {
        if (loadingBitmap != null) {
            return new BitmapDrawable(context.getResources(), loadingBitmap);
        }
        return drawable(loadingResId);
    }

    @SuppressWarnings("deprecation")
    private Drawable drawable(int resId) {
        return resId == 0 ? null : context.getResources().getDrawable(resId);
    }

    /** Fetches and decodes the image; null when the answer is not 2xx or not an image. */
    private static Bitmap load(String uri, int maxWidth, int maxHeight) {
        try {
            URLConnection conn = new URL(uri).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn instanceof HttpURLConnection) {
                int status = ((HttpURLConnection) conn).getResponseCode();
                if (status < 200 || status >= 300) {
                    ((HttpURLConnection) conn).disconnect();
                    return null;
                }
            }
            byte[] data;
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                data = out.toByteArray();
            } finally {
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while ((maxWidth > 0 && options.outWidth / (sampleSize * 2) >= maxWidth)
                    || (maxHeight > 0 && options.outHeight / (sampleSize * 2) >= maxHeight)) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        }
    }
}
