// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

/**
 * A contents entry: a title and the paragraph where its text starts. The root has neither.
 */
public class TOCTree extends ZLTree<TOCTree> {
    public static class Reference {
        public final int ParagraphIndex;

        public Reference(int paragraphIndex) {
            ParagraphIndex = paragraphIndex;
        }
    }

    private final String myText;
    private final Reference myReference;

    /** Makes a root. */
    public TOCTree() {
        super();
        myText = null;
        myReference = null;
    }

    public TOCTree(TOCTree parent, String text, int paragraphIndex) {
        super(parent);
        myText = text;
        myReference = new Reference(paragraphIndex);
    }

    public String getText() {
        return myText;
    }

    public Reference getReference() {
        return myReference;
    }
}
