// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.text.view;

/**
 * A position given by its three numbers. The getters are not final: subclasses may take the
 * numbers from elsewhere.
 */
public class ZLTextFixedPosition extends ZLTextPosition {
    private final int myParagraphIndex;
    private final int myElementIndex;
    private final int myCharIndex;

    public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
        myParagraphIndex = paragraphIndex;
        myElementIndex = elementIndex;
        myCharIndex = charIndex;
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
        return myCharIndex;
    }
}
