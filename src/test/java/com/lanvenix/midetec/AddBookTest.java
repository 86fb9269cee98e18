/*
 * Drives the add-book screen with Robolectric against the server BookCase starts. Each test opens
 * DesktopActivity, clicks the shelf's add button, checks the intent it started and builds
 * AddBookActivity from that intent. Helpers poll the main looper with idleUntil until a list
 * adapter or a search fragment has data, then read book names and titles straight from adapters
 * and views. The tests cover adding a recommended book to a folder and the download it starts,
 * searching by word, by history and by category, the detail and try-read web pages, and how
 * repeated adds of one book are counted per folder.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.midetec.cache.FileCache;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.RecommendBook;
import com.lanvenix.midetec.fragment.SearchBookFragment;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.service.DownSerivce;
import com.lanvenix.midetec.ui.BookClassifiedView;
import com.lanvenix.midetec.ui.MyListView;
import com.lanvenix.midetec.util.AddBookUtils;
import com.lanvenix.midetec.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Recommended books, online search, categories, try-read and detail pages. */
public class AddBookTest extends BookCase {

    /**
     * Set by openAddBook so that a test can later hand the add screen's result back to this same
     * shelf.
     */
    private DesktopActivity desktop;
    /**
     * The intent the shelf started. It builds AddBookActivity, serves as the request in
     * receiveResult, and builds later add screens in the search test.
     */
    private Intent addBook;

    /** Opens the add-book screen with the shelf's add button, in the folder (null: the top). */
    private AddBookActivity openAddBook(Entry folder) {
        // A fresh shelf on every call, so a second openAddBook in one test replaces both desktop
        // and addBook.
        desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        // Position 0 is expected to be the folder the test just saved. Opening it makes the add
        // button target that folder; with null the top level stays open.
        if (folder != null) {
            ((GridView) desktop.findViewById(R.id.gv_desktop_bookrack)).performItemClick(null, 0, 0);
        }
        desktop.findViewById(R.id.tv_add_book).performClick();
        addBook = Shadows.shadowOf(desktop).getNextStartedActivity();
        // Checks that the click started AddBookActivity and passed the folder, or null, as
        // OPEN_ENTRY.
        assertEquals(AddBookActivity.class.getName(), addBook.getComponent().getClassName());
        assertEquals(folder, addBook.getParcelableExtra(BundleParamName.OPEN_ENTRY));
        // setup() runs create, start and resume, so the screen starts loading its recommended list
        // at once.
        return Robolectric.buildActivity(AddBookActivity.class, addBook).setup().get();
    }

    /** The recommended list once its first page (the three catalogue books) is shown. */
    private static MyListView recommended(AddBookActivity add) throws Exception {
        MyListView list = (MyListView) add.findViewById(R.id.list);
        // Waits for at least three items, the catalogue's three books; the adapter can also count
        // a load-more footer, which the first test reads at the last position.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        return list;
    }

    /** Submits a word in the title bar's search field; returns the result list's view. */
    private static View search(AddBookActivity add, String word) throws Exception {
        View searchView = add.findViewById(R.id.navigation_search);
        // Same order as a user: open the search box, type the word, submit.
        searchView.findViewById(R.id.iv_search_btn).performClick();
        ((EditText) searchView.findViewById(R.id.et_content_editor)).setText(word);
        searchView.findViewById(R.id.iv_submit_btn).performClick();
        // Waits for the reply instead of returning at once, because the result fragment fills in
        // asynchronously.
        return results(add);
    }

    /** The newest search result fragment's view once the reply has set its title. */
    private static View results(AddBookActivity add) throws Exception {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the view out.
        View[] view = new View[1];
        assertTrue(idleUntil(() -> {
            // Keeps the last matching fragment in the manager's list order, so after a second
            // search the newer results are returned.
            for (Fragment fragment : add.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SearchBookFragment && fragment.getView() != null) {
                    view[0] = fragment.getView();
                }
            }
            // An empty title means the fragment exists but its reply has not arrived yet.
            return view[0] != null && title(view[0]).length() > 0;
        }));
        return view[0];
    }

    private static String title(View results) {
        return ((TextView) results.findViewById(R.id.tv_book_title)).getText().toString();
    }

    private static List<String> names(View results) {
        // Only RecommendBook items are counted, so footer rows are skipped; a null adapter gives
        // an empty list.
        ListAdapter adapter = ((MyListView) results.findViewById(R.id.list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RecommendBook) {
                names.add(((RecommendBook) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /**
     * Depth-first walk that appends every view of the type, the root included, to found without
     * clearing it first.
     */
    private static <V extends View> void collect(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    @Test
    public void recommendedBookIsAddedToTheFolderAndDownloaded() throws Exception {
        // Saves a top-level folder of type 0; its id is later used as the parent when looking up
        // the added book.
        Entry folder = entry(null, "Recommended", 0, null, null);
        AddBookActivity add = openAddBook(folder);
        MyListView list = recommended(add);
        RecommendBook book = (RecommendBook) list.getAdapter().getItem(0);
        // Tapping the first row's add button should save the book under the folder and start its
        // download.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add_book).performClick();

        Entry added = entries().getBookByBookIdAndParentId(book.getId(), folder.getId());
        assertEquals(book.getName(), added.getName());
        // Downloaded is 0 because no file exists yet; the last test shows that a present file
        // gives 1.
        assertEquals(0, added.getDownloaded());
        Intent down = Shadows.shadowOf(add).getNextStartedService();
        assertEquals(DownSerivce.class.getName(), down.getComponent().getClassName());
        // The download service receives the same entry as its DOWN_BOOK extra.
        assertEquals(added, down.getParcelableExtra(BundleParamName.DOWN_BOOK));

        // "load more" asks from the count shown; the catalogue has no further page
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // The footer's hint text becoming visible shows that the load-more request has ended.
        assertTrue(idleUntil(() -> footer.findViewById(R.id.xlistview_footer_hint_textview).getVisibility() == View.VISIBLE));
        // The wrapped adapter, without header and footer, still holds 3 rows, so the empty next
        // page added nothing.
        assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

        // back on the shelf, the folder shows the book
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Shadows.shadowOf(desktop).receiveResult(addBook, Shadows.shadowOf(add).getResultCode(), null);
        GridView grid = (GridView) desktop.findViewById(R.id.gv_desktop_bookrack);
        // The shelf is still inside the folder, so its grid lists only the folder's contents: the
        // one added book.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(added, ((ListViewItem) grid.getAdapter().getItem(0)).getValue());
    }

    @Test
    public void searchListsMatchesOrSaysNothingWasFound() throws Exception {
        AddBookActivity add = openAddBook(null);
        View found = search(add, "clock");
        assertEquals(Arrays.asList("The Clockmaker's Apprentice"), names(found));
        // search_book_info holds a %c placeholder that the screen fills with the hit count, 1
        // here. The typed word becomes the back button's text.
        assertEquals(add.getString(R.string.search_book_info).replace("%c", "1"), title(found));
        assertEquals("clock", ((TextView) add.findViewById(R.id.navigation_back)).getText().toString());
        // a non-ASCII word, and words with a space
        assertEquals(Arrays.asList("河边笔记 River Notes"), names(search(add, "河边")));
        assertEquals(Arrays.asList("The Clockmaker's Apprentice"), names(search(add, "marlow clock")));
        // the words go into the query string URL-encoded, an "&" among them too
        assertEquals("/api/search/books?q=marlow%20%26%20%E6%B2%B3", new NetWorkManager(add, "", null, 0, null)
                .getParams("/api/search/books", Collections.singletonMap("q", "marlow & 河")));

        // A word with no match still gives a fragment, titled with sorry_not_find and listing no
        // books.
        View none = search(add, "nosuchword");
        assertEquals(add.getString(R.string.sorry_not_find), title(none));
        assertEquals(0, names(none).size());

        // next time, a word picked from the history that the typed letters filter is the one searched
        AddBookActivity again = openAddBook(null);
        again.findViewById(R.id.iv_search_btn).performClick();
        AutoCompleteTextView editor = (AutoCompleteTextView) again.findViewById(R.id.et_content_editor);
        editor.setText("ma");
        assertTrue(idleUntil(() -> editor.getAdapter().getCount() == 1));
        // A ListView carrying the editor's adapter is passed as the parent, so the listener can
        // read row 0 from it.
        ListView dropDown = new ListView(again);
        dropDown.setAdapter(editor.getAdapter());
        editor.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertEquals("marlow clock", ((TextView) again.findViewById(R.id.navigation_back)).getText().toString());
        // leaving the screen before the reply comes drops that reply
        ActivityController<AddBookActivity> left = Robolectric.buildActivity(AddBookActivity.class, addBook).setup();
        View searchView = left.get().findViewById(R.id.navigation_search);
        searchView.findViewById(R.id.iv_search_btn).performClick();
        ((EditText) searchView.findViewById(R.id.et_content_editor)).setText("clock");
        searchView.findViewById(R.id.iv_submit_btn).performClick();
        // Commits the result fragment before the screen is destroyed, so the reply targets a
        // fragment that was attached.
        left.get().getSupportFragmentManager().executePendingTransactions();
        left.pause().stop().destroy();
        // Sleeping lets the request answer in the background; idling then runs whatever it posted
        // after the destroy, and that must not throw.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void categoryListsTheBooksTaggedWithIt() throws Exception {
        AddBookActivity add = openAddBook(null);
        // Opens the category page; its groups are built only after the category request returns,
        // hence the polling.
        add.findViewById(R.id.tv_classify_title).performClick();
        List<BookClassifiedView> groups = new ArrayList<BookClassifiedView>();
        assertTrue(idleUntil(() -> {
            collect(add.getWindow().getDecorView(), BookClassifiedView.class, groups);
            // The catalogue's category page has five groups.
            return groups.size() == 5;
        }));
        // the first group is literature, its first cell "Novel"
        List<android.widget.ImageView> icons = new ArrayList<android.widget.ImageView>();
        collect(groups.get(0), android.widget.ImageView.class, icons);
        // The first ImageView found depth-first in the first group is its first cell, and tapping
        // it starts a category search.
        icons.get(0).performClick();

        View found = results(add);
        // Two books carry the tag. containsAll ignores order, and the size check rules out extra
        // books.
        assertEquals(2, names(found).size());
        assertTrue(names(found).containsAll(Arrays.asList("The Clockmaker's Apprentice", "山间的灯")));
        // The category name becomes the back button's text, just as a search word does.
        assertEquals("Novel", ((TextView) add.findViewById(R.id.navigation_back)).getText().toString());
    }

    @Test
    public void tryReadAndDetailPagesShowTheBookAndAddIt() throws Exception {
        Entry folder = entry(null, "Try", 0, null, null);
        AddBookActivity add = openAddBook(folder);
        MyListView list = recommended(add);
        // The second item of the adapter.
        RecommendBook book = (RecommendBook) list.getAdapter().getItem(1);

        // a row opens the detail page, its "read" button the try-read page
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = Shadows.shadowOf(add).getNextStartedActivity();
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_read_book).performClick();
        Intent tryRead = Shadows.shadowOf(add).getNextStartedActivity();
        // Base address of the app's web pages; both expected URLs are built on it.
        String server = "http://www.shelfapp.example:80/mobile/";
        for (Intent intent : Arrays.asList(detail, tryRead)) {
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            String url = Shadows.shadowOf((WebView) web.findViewById(R.id.wb_try_read)).getLastLoadedUrl();
            // The detail URL passes the id as bid; the try-read URL puts the type and then the id
            // in the path, e.g. type 1 and id 7 give book/1/7.
            assertEquals(intent == detail ? server + "mobile_book_detail?bid=" + book.getId()
                    : server + "book/" + book.getType() + "/" + book.getId(), url);
            // fetch loads the same URL outside the WebView, proving the server really serves a
            // page naming the book.
            assertTrue(fetch(url).contains(book.getName()));
        }

        // the page's add control puts the book into the folder the screen was opened from
        assertNull(entries().getBookByBookIdAndParentId(book.getId(), folder.getId()));
        // A fresh WebActivity from the try-read intent; its menu control adds the book to the
        // folder, so that intent must carry the target folder.
        Robolectric.buildActivity(WebActivity.class, tryRead).setup().get()
                .findViewById(R.id.iv_navigation_menu).performClick();
        assertNotNull(entries().getBookByBookIdAndParentId(book.getId(), folder.getId()));
    }

    @Test
    public void addingTheSameBookTwiceKeepsOneEntryPerFolder() throws Exception {
        Entry one = entry(null, "One", 0, null, null);
        Entry two = entry(null, "Two", 0, null, null);
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        RecommendBook book = new RecommendBook();
        // nanoTime keeps the id unique, so copies counts only the entries made here.
        book.setId("twice" + System.nanoTime());
        book.setName("Twice");
        book.setType(1);
        // Two adds into One and two at the top level (null folder); the repeats are expected to be
        // ignored.
        for (Entry folder : Arrays.asList(one, one, null, null)) {
            AddBookUtils.addRecommendBook(desktop, book, folder);
        }
        assertEquals(1, entries().getEntrys(one, false).size());
        assertNotNull(entries().getBookByBookIdAndParentId(book.getId(), null));
        assertEquals(2, copies(book));
        // No dialog yet: while no file exists, a repeated add is dropped silently.
        assertNull(ShadowDialog.getLatestDialog());

        // once the file is downloaded: the same folder asks first, another gets it as downloaded
        write(new File(FileUtils.getCacheFilePath(FileCache.downloadFile, book.getId(), 1)), 10);
        AddBookUtils.addRecommendBook(desktop, book, one);
        // A repeat into One now shows a dialog instead of adding, so the count stays at 2.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(2, copies(book));
        AddBookUtils.addRecommendBook(desktop, book, two);
        // Into Two the book is added already marked downloaded, making three copies.
        assertEquals(1, entries().getBookByBookIdAndParentId(book.getId(), two.getId()).getDownloaded());
        assertEquals(3, copies(book));
    }

    /**
     * Counts every stored entry, in any folder, whose bid equals the book's id.
     */
    private static int copies(RecommendBook book) {
        int count = 0;
        for (Entry entry : entries().findAll(Entry.class)) {
            count += book.getId().equals(entry.getBid()) ? 1 : 0;
        }
        return count;
    }
}
