// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.text.view;

/**
 * A position inside a paragraph that knows the paragraph's length.
 */
public final class ZLTextWordCursor extends ZLTextFixedPosition {
    private final int myParagraphLength;

    public ZLTextWordCursor(int paragraphIndex, int elementIndex, int paragraphLength) {
        super(paragraphIndex, elementIndex, 0);
        myParagraphLength = paragraphLength;
    }

    /**
     * @return true when the cursor stands after the last character of its paragraph
     */
    public boolean isEndOfParagraph() {
        return getElementIndex() >= myParagraphLength;
    }
}
