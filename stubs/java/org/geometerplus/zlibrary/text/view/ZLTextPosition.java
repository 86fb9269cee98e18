// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.text.view;

/**
 * A place in the text. In this engine the element index is the offset of a character inside
 * its paragraph, and the char index is always 0.
 */
public abstract class ZLTextPosition {
    public abstract int getParagraphIndex();

    public abstract int getElementIndex();

    public abstract int getCharIndex();
}
