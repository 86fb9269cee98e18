// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.fbreader.library;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

/**
 * A place in a book with the text found there. An invisible bookmark only records where the
 * reader was.
 */
public final class Bookmark extends ZLTextFixedPosition {
    private final long myBookId;
    private final String myBookTitle;
    private final String myText;
    private final boolean myIsVisible;
    private volatile long myAccessTime;

    /**
     * Makes a visible bookmark.
     */
    public Bookmark(long bookId, String bookTitle, String text, int paragraphIndex, int elementIndex) {
        this(bookId, bookTitle, text, paragraphIndex, elementIndex, true);
    }

    public Bookmark(long bookId, String bookTitle, String text, int paragraphIndex, int elementIndex, boolean visible) {
        super(paragraphIndex, elementIndex, 0);
        myBookId = bookId;
        myBookTitle = bookTitle;
        myText = text;
        myIsVisible = visible;
        myAccessTime = System.currentTimeMillis();
    }

    public long getBookId() {
        return myBookId;
    }

    public String getBookTitle() {
        return myBookTitle;
    }

    public String getText() {
        return myText;
    }

    public boolean isVisible() {
        return myIsVisible;
    }

    /**
     * @return when the bookmark was made or last opened (milliseconds since 1970)
     */
    public long getAccessTime() {
        return myAccessTime;
    }

    /**
     * Records that the reader goes to this bookmark now.
     */
    public void onOpen() {
        myAccessTime = System.currentTimeMillis();
    }

    /**
     * Keeps the bookmark with its book (once); nothing is kept when no book has its book id.
     */
    public void save() {
        final Book book = Book.getById(myBookId);
        if (book != null) {
            book.addBookmark(this);
        }
    }
}
