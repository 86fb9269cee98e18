// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.text.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Pages a text model and keeps the reading position.
 * <p>
 * Pages are worked out from the text area's size in pixels and the font size: a character of
 * the CJK scripts (and a full-width form) takes one font size of width, any other character
 * {@link #NARROW_WIDTH} of it; words of the other scripts are not split unless longer than a
 * line; every paragraph starts a new line; a line takes {@link #LINE_HEIGHT} font sizes of
 * height. The estimate is on the wide side, so a page drawn by a text view at that font size
 * fits the area.
 * <p>
 * The position is kept as a place in the text, not as a page number: after the font size or
 * the area changes, the current page is the one that holds that place.
 */
public abstract class ZLTextView {
    /** Height of a line, in font sizes. */
    private static final float LINE_HEIGHT = 1.5f;
    /** Width of a character outside the CJK scripts, in font sizes. */
    private static final float NARROW_WIDTH = 0.6f;

    /**
     * Page number (from 1) and page count.
     */
    public static class PagePosition {
        public final int Current;
        public final int Total;

        public PagePosition(int current, int total) {
            Current = current;
            Total = total;
        }
    }

    private ZLTextModel myModel;
    private int myAreaWidth;
    private int myAreaHeight;

    /** The reading position: paragraph and character offset. */
    private int myParagraph;
    private int myOffset;

    /** Page starts (paragraph, offset), valid for the size and font size below. */
    private int[] myPageParagraphs;
    private int[] myPageOffsets;
    private int myPageCount;
    private int myPagedWidth;
    private int myPagedHeight;
    private int myPagedFontSize;

    /**
     * @return the font size in pixels the text is paged and drawn with
     */
    public abstract int getFontSize();

    /**
     * Shows another text, from its start.
     */
    public synchronized void setModel(ZLTextModel model) {
        myModel = model;
        myParagraph = 0;
        myOffset = 0;
        clearCaches();
    }

    public synchronized ZLTextModel getModel() {
        return myModel;
    }

    /**
     * Sets the size in pixels of the area the page is drawn in. Until it is set, the screen's
     * size is used.
     */
    public synchronized void setAreaSize(int width, int height) {
        myAreaWidth = width;
        myAreaHeight = height;
    }

    /**
     * Forgets the pages, so they are worked out again on the next use. Pages are also worked out
     * again by themselves when the area or the font size changed.
     */
    public synchronized void clearCaches() {
        myPageParagraphs = null;
        myPageOffsets = null;
        myPageCount = 0;
    }

    public synchronized void gotoHome() {
        myParagraph = 0;
        myOffset = 0;
    }

    /**
     * Goes to the start of a page; pages count from 1, a number out of range goes to the first or
     * the last page.
     */
    public synchronized void gotoPage(int page) {
        preparePages();
        final int index = Math.max(0, Math.min(myPageCount - 1, page - 1));
        myParagraph = myPageParagraphs[index];
        myOffset = myPageOffsets[index];
    }

    /**
     * Goes to the page that holds the given place; values out of range are moved into the text.
     */
    public synchronized void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
        final int count = myModel != null ? myModel.getParagraphsNumber() : 0;
        if (count == 0) {
            myParagraph = 0;
            myOffset = 0;
            return;
        }
        myParagraph = Math.max(0, Math.min(count - 1, paragraphIndex));
        // charIndex is ignored here, because positions in this stub are character offsets and
        // their char index is always 0. The engine's real view also moves to that character within
        // the element.
        myOffset = Math.max(0, Math.min(myModel.getParagraph(myParagraph).length(), elementIndex));
    }

    /**
     * Goes to the next or the previous page.
     *
     * @return false when there is no page that way
     */
    public synchronized boolean turnPage(boolean forward) {
        preparePages();
        final int index = currentPageIndex() + (forward ? 1 : -1);
        if (index < 0 || index >= myPageCount) {
            return false;
        }
        myParagraph = myPageParagraphs[index];
        myOffset = myPageOffsets[index];
        return true;
    }

    public synchronized PagePosition pagePosition() {
        preparePages();
        return new PagePosition(currentPageIndex() + 1, myPageCount);
    }

    /**
     * @return the start of the current page
     */
    public synchronized ZLTextWordCursor getStartCursor() {
        preparePages();
        final int index = currentPageIndex();
        final int paragraph = myPageParagraphs[index];
        return new ZLTextWordCursor(paragraph, myPageOffsets[index], paragraphLength(paragraph));
    }

    /**
     * @return the text of the current page, paragraphs separated by line breaks
     */
    public synchronized String getPageText() {
        preparePages();
        if (myModel == null || myModel.getParagraphsNumber() == 0) {
            return "";
        }
        final int index = currentPageIndex();
        final int startParagraph = myPageParagraphs[index];
        final int startOffset = myPageOffsets[index];
        final int endParagraph;
        final int endOffset;
        if (index + 1 < myPageCount) {
            endParagraph = myPageParagraphs[index + 1];
            endOffset = myPageOffsets[index + 1];
        } else {
            endParagraph = myModel.getParagraphsNumber();
            endOffset = 0;
        }
        final StringBuilder text = new StringBuilder();
        for (int p = startParagraph; p < endParagraph || (p == endParagraph && endOffset > 0); ++p) {
            final String paragraph = myModel.getParagraph(p);
            final int from = p == startParagraph ? startOffset : 0;
            final int to = p == endParagraph ? endOffset : paragraph.length();
            if (p > startParagraph) {
                text.append('\n');
            }
            text.append(paragraph, from, to);
        }
        return text.toString();
    }

    private int paragraphLength(int paragraph) {
        if (myModel == null || paragraph >= myModel.getParagraphsNumber()) {
            return 0;
        }
        return myModel.getParagraph(paragraph).length();
    }

    /**
     * @return the index of the last page that starts at or before the reading position
     */
    private int currentPageIndex() {
        int low = 0;
        int high = myPageCount - 1;
        while (low < high) {
            final int middle = (low + high + 1) / 2;
            final int p = myPageParagraphs[middle];
            if (p < myParagraph || (p == myParagraph && myPageOffsets[middle] <= myOffset)) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return low;
    }

    private void preparePages() {
        final int fontSize = Math.max(1, getFontSize());
        int width = myAreaWidth;
        int height = myAreaHeight;
        if (width <= 0 || height <= 0) {
            final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        if (myPageParagraphs != null && width == myPagedWidth && height == myPagedHeight
                && fontSize == myPagedFontSize) {
            return;
        }
        myPagedWidth = width;
        myPagedHeight = height;
        myPagedFontSize = fontSize;

        final int linesPerPage = Math.max(1, (int) (height / (fontSize * LINE_HEIGHT)));
        final IntList paragraphs = new IntList();
        final IntList offsets = new IntList();
        paragraphs.add(0);
        offsets.add(0);
        final int count = myModel != null ? myModel.getParagraphsNumber() : 0;
        int lines = 0;
        final IntList lineStarts = new IntList();
        for (int p = 0; p < count; ++p) {
            lineStarts.clear();
            breakLines(myModel.getParagraph(p), width, fontSize, lineStarts);
            for (int i = 0; i < lineStarts.size(); ++i) {
                if (lines == linesPerPage) {
                    paragraphs.add(p);
                    offsets.add(lineStarts.get(i));
                    lines = 0;
                }
                ++lines;
            }
        }
        myPageParagraphs = paragraphs.toArray();
        myPageOffsets = offsets.toArray();
        myPageCount = myPageParagraphs.length;
    }

    /**
     * Adds the offsets at which the lines of a paragraph start (at least one, 0).
     */
    private static void breakLines(String text, int width, int fontSize, IntList lineStarts) {
        lineStarts.add(0);
        final int length = text.length();
        float lineWidth = 0;
        int i = 0;
        while (i < length) {
            final char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                // Spaces may hang over the end of a line.
                lineWidth += fontSize * NARROW_WIDTH;
                ++i;
                continue;
            }
            int end = i + 1;
            if (!isWide(c)) {
                while (end < length && !Character.isWhitespace(text.charAt(end)) && !isWide(text.charAt(end))) {
                    ++end;
                }
            }
            float wordWidth = 0;
            for (int k = i; k < end; ++k) {
                wordWidth += charWidth(text.charAt(k), fontSize);
            }
            if (lineWidth > 0 && lineWidth + wordWidth > width) {
                lineStarts.add(i);
                lineWidth = 0;
            }
            if (wordWidth <= width) {
                lineWidth += wordWidth;
            } else {
                // A word longer than a line is split where the line is full.
                for (int k = i; k < end; ++k) {
                    final float w = charWidth(text.charAt(k), fontSize);
                    if (lineWidth > 0 && lineWidth + w > width) {
                        lineStarts.add(k);
                        lineWidth = 0;
                    }
                    lineWidth += w;
                }
            }
            i = end;
        }
    }

    private static float charWidth(char c, int fontSize) {
        return isWide(c) ? fontSize : fontSize * NARROW_WIDTH;
    }

    /**
     * @return true for characters of the CJK scripts and full-width forms
     */
    private static boolean isWide(char c) {
        return (c >= 0x1100 && c <= 0x115F)
                || (c >= 0x2E80 && c <= 0xA4CF)
                || (c >= 0xAC00 && c <= 0xD7A3)
                || (c >= 0xF900 && c <= 0xFAFF)
                || (c >= 0xFE30 && c <= 0xFE4F)
                || (c >= 0xFF00 && c <= 0xFF60)
                || (c >= 0xFFE0 && c <= 0xFFE6);
    }

    /** A growing list of ints. */
    private static final class IntList {
        private int[] myValues = new int[16];
        private int mySize;

        void add(int value) {
            if (mySize == myValues.length) {
                final int[] values = new int[mySize * 2];
                System.arraycopy(myValues, 0, values, 0, mySize);
                myValues = values;
            }
            myValues[mySize++] = value;
        }

        int get(int index) {
            return myValues[index];
        }

        int size() {
            return mySize;
        }

        void clear() {
            mySize = 0;
        }

        int[] toArray() {
            final int[] values = new int[mySize];
            System.arraycopy(myValues, 0, values, 0, mySize);
            return values;
        }
    }
}
