// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.text.view;

/**
 * A position inside a paragraph that knows the paragraph's length.
 */
public final class ZLTextWordCursor extends ZLTextPosition {
    private final int myParagraphIndex;
    private final int myElementIndex;
    private final int myParagraphLength;

    public ZLTextWordCursor(int paragraphIndex, int elementIndex, int paragraphLength) {
        myParagraphIndex = paragraphIndex;
        myElementIndex = elementIndex;
        myParagraphLength = paragraphLength;
    }

    @Override
    public int getParagraphIndex() {
        return myParagraphIndex;
    }

    @Override
    public int getElementIndex() {
        return myElementIndex;
    }

    @Override
    public int getCharIndex() {
        return 0;
    }

    /**
     * @return true when the cursor stands after the last character of its paragraph
     */
    public boolean isEndOfParagraph() {
        return myElementIndex >= myParagraphLength;
    }
}
