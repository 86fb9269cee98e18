/*
 * Adds a bookmark at the current reading position when the action runs. The reader's own bookmark
 * is created and saved first. It is then copied into an app-side Bookmark record tied to the
 * entry's bid and marked dirty, and a bookmark sync is started. A success toast is shown
 * afterwards.
 */
package org.geometerplus.android.fbreader;

import android.widget.Toast;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.util.SyncDataUtils;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.Bookmark;

public class AddBookMarkAction extends FBAndroidAction {

    private FBReaderApp fbreader;

    private Entry mEntry;

    AddBookMarkAction(FBReader baseActivity, FBReaderApp fbreader, Entry entry) {
        super(baseActivity, fbreader);
        this.fbreader = fbreader;
        this.mEntry = entry;
    }

    @Override
    protected void run(Object... params) {
        final Bookmark bookmark = fbreader.addBookmark(20, true);
        bookmark.save();
        addMyBookmark(bookmark);
        Toast.makeText(BaseActivity, R.string.add_bookmark_success, Toast.LENGTH_SHORT).show();
    }

    private void addMyBookmark(Bookmark uBookmark) {
        // With no reader bookmark or no entry, only the app record and the sync are skipped; the
        // reader bookmark saved in run stays.
        if (uBookmark == null || mEntry == null) {
            return;
        }
        com.lanvenix.midetec.domain.Bookmark bookmark = new com.lanvenix.midetec.domain.Bookmark();
        bookmark.setBid(mEntry.getBid());
        bookmark.setTitle(uBookmark.getText());
        // Both pc and tpc take the paragraph index, while po takes the element index within that
        // paragraph.
        bookmark.setPc(uBookmark.getParagraphIndex());
        bookmark.setTpc(uBookmark.getParagraphIndex());
        bookmark.setPo(uBookmark.getElementIndex());
        bookmark.setUt(System.currentTimeMillis());
        // The record is stored with dirty set to 1 and a millisecond timestamp before syncBookmark
        // is called.
        bookmark.setDirty(1);
        bookmark.save();
        SyncDataUtils.syncBookmark(FBReader.application);
    }
}
