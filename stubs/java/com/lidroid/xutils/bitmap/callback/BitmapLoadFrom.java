// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's calls only.
package com.lidroid.xutils.bitmap.callback;

/**
 * Where BitmapUtils got a bitmap: its in-memory cache, or a fresh load of the URI.
 */
public enum BitmapLoadFrom {
    MEMORY_CACHE, URI
}
