// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

/**
 * The style all text is drawn with.
 */
public final class ZLTextBaseStyle {
    /** Font size in pixels. */
    public final ZLIntegerRangeOption FontSizeOption;

    ZLTextBaseStyle(int minFontSize, int maxFontSize, int fontSize) {
        FontSizeOption = new ZLIntegerRangeOption(minFontSize, maxFontSize, fontSize);
    }
}
