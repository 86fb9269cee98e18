// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;

/**
 * The text of a book as a list of paragraphs of plain text.
 */
public final class ZLTextModel {
    private final ArrayList<String> myParagraphs = new ArrayList<String>();

    public int getParagraphsNumber() {
        return myParagraphs.size();
    }

    public String getParagraph(int index) {
        return myParagraphs.get(index);
    }

    public void addParagraph(String text) {
        myParagraphs.add(text != null ? text : "");
    }
}
