// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * The view of a book's text, drawn at the base style's font size.
 */
public final class FBView extends ZLTextView {
    @Override
    public int getFontSize() {
        return ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
    }
}
