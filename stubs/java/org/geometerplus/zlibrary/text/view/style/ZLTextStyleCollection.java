// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.text.view.style;

import android.content.res.Resources;

/**
 * The text styles of the process; there is only the base style.
 */
public final class ZLTextStyleCollection {
    private static final int MIN_FONT_SIZE = 10;
    private static final int MAX_FONT_SIZE = 100;
    /** Default font size in scaled pixels, turned into pixels for the screen. */
    private static final float DEFAULT_FONT_SIZE_SP = 18;
    /** The default stays inside the sizes the reader's font popup accepts (21 to 69). */
    private static final int DEFAULT_MIN = 21;
    private static final int DEFAULT_MAX = 69;

    private static ZLTextStyleCollection ourInstance;

    public static synchronized ZLTextStyleCollection Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLTextStyleCollection();
        }
        return ourInstance;
    }

    private final ZLTextBaseStyle myBaseStyle;

    private ZLTextStyleCollection() {
        final float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        final int fontSize = Math.round(DEFAULT_FONT_SIZE_SP * scaledDensity);
        myBaseStyle = new ZLTextBaseStyle(MIN_FONT_SIZE, MAX_FONT_SIZE,
                Math.max(DEFAULT_MIN, Math.min(DEFAULT_MAX, fontSize)));
    }

    public ZLTextBaseStyle getBaseStyle() {
        return myBaseStyle;
    }
}
