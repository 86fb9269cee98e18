// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.fbreader.library;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * A book file the engine has been asked for. Books are known by id for as long as the process
 * lives; each keeps the last reading position stored for it and its saved bookmarks.
 */
public final class Book {
    private static final HashMap<Long, Book> ourBooksById = new HashMap<Long, Book>();
    private static final HashMap<String, Book> ourBooksByPath = new HashMap<String, Book>();
    private static long ourNextId = 1;

    /**
     * @return the book with the id, or null when no book has it
     */
    public static synchronized Book getById(long bookId) {
        return ourBooksById.get(bookId);
    }

    /**
     * @param title the title to show; when empty, the file name without its extension
     * @return the book of the file, made on the first call for that file
     */
    public static synchronized Book getByFile(File file, String title) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
        }
        Book book = ourBooksByPath.get(path);
        if (book == null) {
            book = new Book(ourNextId++, new File(path));
            ourBooksByPath.put(path, book);
            ourBooksById.put(book.myId, book);
        }
        if (title != null && title.trim().length() > 0) {
            book.myTitle = title.trim();
        }
        return book;
    }

    private final long myId;
    private final File myFile;
    private volatile String myTitle;
    private volatile ZLTextPosition myStoredPosition;
    private final List<Bookmark> myBookmarks = new ArrayList<Bookmark>();

    private Book(long id, File file) {
        myId = id;
        myFile = file;
        final String name = file.getName();
        myTitle = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public long getId() {
        return myId;
    }

    public String getTitle() {
        return myTitle;
    }

    public File getFile() {
        return myFile;
    }

    /**
     * @return the position stored last, or null when none was stored
     */
    public ZLTextPosition getStoredPosition() {
        return myStoredPosition;
    }

    public void storePosition(ZLTextPosition position) {
        myStoredPosition = position == null ? null : new ZLTextFixedPosition(
                position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
    }

    /**
     * @return the saved bookmarks, in the order they were saved (read-only)
     */
    public List<Bookmark> bookmarks() {
        synchronized (myBookmarks) {
            return Collections.unmodifiableList(new ArrayList<Bookmark>(myBookmarks));
        }
    }

    void addBookmark(Bookmark bookmark) {
        synchronized (myBookmarks) {
            if (!myBookmarks.contains(bookmark)) {
                myBookmarks.add(bookmark);
            }
        }
    }
}
