// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.fbreader.fbreader;

import com.lanvenix.midetec.domain.BookChapter;

import java.io.IOException;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * The reading application: the opened book and the view of its text.
 */
public final class FBReaderApp extends ZLApplication {
    /** The opened book, or null before one was opened. */
    public volatile BookModel Model;
    public final FBView BookTextView = new FBView();

    public FBView getTextView() {
        return BookTextView;
    }

    /**
     * Opens a book, unless it is open already, at the position stored for it (or its start);
     * then goes to the bookmark when one is given, shows the text and runs the post action.
     * The position in the book open before is stored first.
     *
     * @return false when the book's file can't be read; the book open before then stays open
     */
    public boolean openBook(Book book, Bookmark bookmark, Runnable postAction) {
        // Runs on the calling thread and returns false on failure; FBReader's openBook returns
        // nothing and loads behind a "loadingBook" wait message.
        if (book == null) {
            return false;
        }
        final BookModel current = Model;
        if (current == null || current.Book != book) {
            final BookModel model;
            try {
                model = BookModel.createModel(book);
            } catch (IOException e) {
                return false;
            }
            storePosition();
            Model = model;
            BookTextView.setModel(model.BookTextModel);
            final ZLTextPosition stored = book.getStoredPosition();
            if (stored != null) {
                gotoPosition(stored);
            }
        }
        if (bookmark != null) {
            gotoPosition(bookmark);
        }
        showBookTextView();
        if (postAction != null) {
            postAction.run();
        }
        return true;
    }

    /**
     * Stores the start of the current page as the open book's position.
     */
    public void storePosition() {
        final BookModel model = Model;
        if (model != null) {
            model.Book.storePosition(BookTextView.getStartCursor());
        }
    }

    /**
     * Makes a bookmark at the start of the current page; its text is the page's first
     * characters. The bookmark is not saved.
     *
     * @param maxLength the most characters of text the bookmark takes
     * @return the bookmark, or null when no book is open
     */
    public Bookmark addBookmark(int maxLength, boolean visible) {
        final BookModel model = Model;
        if (model == null) {
            return null;
        }
        final ZLTextWordCursor cursor = BookTextView.getStartCursor();
        String text = BookTextView.getPageText().replace('\n', ' ');
        int start = 0;
        while (start < text.length() && (Character.isWhitespace(text.charAt(start)) || Character.isSpaceChar(text.charAt(start)))) {
            ++start;
        }
        int end = Math.min(text.length(), start + Math.max(0, maxLength));
        if (end > start && end < text.length() && Character.isHighSurrogate(text.charAt(end - 1))) {
            --end;
        }
        text = text.substring(start, end);
        return new Bookmark(model.Book.getId(), model.Book.getTitle(), text,
                cursor.getParagraphIndex(), cursor.getElementIndex(), visible);
    }

    /**
     * Saves an invisible bookmark at the current page and stores the position, so the place is
     * kept before a jump.
     */
    public void addInvisibleBookmark() {
        final Bookmark bookmark = addBookmark(20, false);
        if (bookmark != null) {
            bookmark.save();
            storePosition();
        }
    }

    public void gotoBookmark(Bookmark bookmark) {
        gotoPosition(bookmark);
        showBookTextView();
    }

    /**
     * Goes to the start of a chapter of the app's chapter list. The chapter's paragraph is its
     * pc field and its offset in that paragraph is po.
     */
    public void gotoChapter(BookChapter chapter) {
        BookTextView.gotoPosition(chapter.getPc(), chapter.getPo(), 0);
        showBookTextView();
    }

    /**
     * @return the last contents entry that starts at or before the current page, or null
     */
    public TOCTree getCurrentTOCElement() {
        final BookModel model = Model;
        if (model == null) {
            return null;
        }
        final int paragraph = BookTextView.getStartCursor().getParagraphIndex();
        return lastEntryBefore(model.TOCTree, paragraph, null);
    }

    private static TOCTree lastEntryBefore(TOCTree tree, int paragraph, TOCTree found) {
        for (TOCTree entry : tree.subTrees()) {
            final TOCTree.Reference reference = entry.getReference();
            if (reference != null && reference.ParagraphIndex <= paragraph) {
                found = entry;
            }
            found = lastEntryBefore(entry, paragraph, found);
        }
        return found;
    }

    /**
     * Forgets the pages worked out for the text, e.g. after the font size changed.
     */
    public void clearTextCaches() {
        BookTextView.clearCaches();
    }

    /**
     * Hides a shown popup and draws the current page.
     */
    public void showBookTextView() {
        hideActivePopup();
        getViewWidget().reset();
        getViewWidget().repaint();
    }

    private void gotoPosition(ZLTextPosition position) {
        BookTextView.gotoPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
    }
}
