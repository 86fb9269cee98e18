// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.fbreader.bookmodel;

import java.io.IOException;

import org.geometerplus.fbreader.formats.EpubReader;
import org.geometerplus.fbreader.formats.TxtReader;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * An opened book: its text and its contents.
 */
public final class BookModel {
    public final Book Book;
    public final ZLTextModel BookTextModel = new ZLTextModel();
    public final TOCTree TOCTree = new TOCTree();

    private BookModel(Book book) {
        Book = book;
    }

    /**
     * Reads the book's file: an EPUB (a ZIP file) or else a plain text file.
     *
     * @throws IOException when the file can't be read
     */
    public static BookModel createModel(Book book) throws IOException {
        final BookModel model = new BookModel(book);
        // Only EPUB or text; FBReader picks a plugin per format.
        if (EpubReader.isEpub(book.getFile())) {
            EpubReader.read(book.getFile(), model.BookTextModel, model.TOCTree);
        } else {
            TxtReader.read(book.getFile(), model.BookTextModel);
        }
        return model;
    }
}
