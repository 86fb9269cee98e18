/*
 * Drives the reader end to end under Robolectric. Helpers save a downloaded shelf entry with a
 * generated book file, tap it on the shelf grid and build FBReader from the intent the shelf
 * starts. Tests then use menu items, clicks and touches, reading the page text and the page
 * position through the FBReaderApp singleton. They check the kept reading place, font, wall and
 * brightness, bookmark rows and the sync intent, and contents navigation for TXT and EPUB. They
 * also check chapter detection, the bounds on font size and progress, and team membership against
 * the reading service over HTTP. The base font size option persists across tests, so tests that
 * count pages set it first.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.Bookmark;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IBookChapterEngine;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.service.SyncManager;
import com.lanvenix.midetec.service.SyncService;
import com.lanvenix.midetec.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.geometerplus.android.fbreader.Apps;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening and reading a book, adding a bookmark, contents and bookmarks, team reading, from the
 * shelf through the reader; then the rules they rest on: chapter detection in a TXT file, the font
 * size bounds and the progress steps at the ends of the book.
 */
public class ReaderTest extends AppTestCase {


    /** Three chapters of the given number of paragraphs, blank lines between the paragraphs. */
    static byte[] book(int paragraphs) throws Exception {
        // Chapter headings are padded with spaces on both sides, and all paragraphs are separated
        // by blank lines. With 30 lines per chapter, chapter 1's heading is paragraph 0, its lines
        // are 1 to 30 and chapter 2's heading is 31.
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= 3; c++) {
            text.append("  Chapter ").append(c).append(" of the road  \n\n");
            for (int p = 1; p <= paragraphs; p++) {
                text.append("Part ").append(c).append(" line ").append(p)
                        .append(": the walkers went on along the river bank.\n\n");
            }
        }
        return text.toString().getBytes("UTF-8");
    }

    static void write(File file, byte[] bytes) throws Exception {
        // Creates missing parent folders, then writes the bytes, replacing any earlier file.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    /** A downloaded shelf book: its file in the download folder, its row marked downloaded. */
    static Entry shelfBook(String name, int type, byte[] content) throws Exception {
        Entry entry = new Entry();
        entry.setName(name);
        entry.setType(type);
        // Name, type and bid are set before getFilePath is called with the entry. The nanoTime bid
        // keeps books from different tests apart.
        entry.setBid("b" + System.nanoTime());
        entry.setPath(FileUtils.getFilePath(entry));
        write(new File(entry.getPath()), content);
        entry.setDownloaded(1);
        entry.save();
        return entry;
    }

    /** Taps the book on the shelf and builds the reader screen the shelf starts. */
    static ActivityController<FBReader> openFromShelf(Entry entry) {
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        GridView grid = (GridView) desktop.findViewById(R.id.gv_desktop_bookrack);
        // Clicks the cell whose entry id matches. If none matches, no activity starts, and the
        // intent read below is null.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Entry cell = (Entry) ((ListViewItem) grid.getAdapter().getItem(i)).getValue();
            if (entry.getId().equals(cell.getId())) {
                grid.performItemClick(null, i, 0);
            }
        }
        Intent intent = Shadows.shadowOf(desktop).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), intent.getComponent().getClassName());
        ActivityController<FBReader> reader = Robolectric.buildActivity(FBReader.class, intent).setup();
        // Idling runs the work posted during setup, so the first page's text is in place before
        // the caller reads it.
        ShadowLooper.idleMainLooper();
        return reader;
    }

    /** Picks the item with the given title in the reader's menu. */
    static void menu(FBReader reader, int titleRes) {
        // A fresh RoboMenu is filled on each call, and the item is found by its localized title
        // rather than by id.
        Menu menu = new RoboMenu(reader);
        reader.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (reader.getString(titleRes).equals(menu.getItem(i).getTitle().toString())) {
                reader.onOptionsItemSelected(menu.getItem(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no menu item " + reader.getString(titleRes));
    }

    /** Builds the screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String page(FBReader reader) {
        // The reader's main view is a TextView here, so the page is checked as plain text.
        return ((TextView) reader.findViewById(R.id.main_view)).getText().toString();
    }

    static FBReaderApp engine() {
        return (FBReaderApp) FBReaderApp.Instance();
    }

    static ZLTextView.PagePosition position() {
        // Current and Total are page numbers, and the first page counts as 1 (see the progress
        // test).
        return engine().getTextView().pagePosition();
    }

    /** A tap on the page at the given share of its width. */
    static void tap(FBReader reader, float x) {
        View page = reader.findViewById(R.id.main_view);
        long now = SystemClock.uptimeMillis();
        // x is a share of the page width and y is fixed at 50. A DOWN and an UP 50 ms apart form a
        // tap, and in the bookmark test 0.9 turns to page 2.
        float px = page.getWidth() * x;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, 50, 0));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling lets work posted by the click finish before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bookOpensAtTheKeptPlaceWithFontProgressBackgroundAndBrightness() throws Exception {
        // Fixes the base font at 24 before opening, so page counts don't depend on what earlier
        // tests left.
        ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(24);
        Entry entry = shelfBook("Road", 1, book(30));
        // Paragraph 31 is chapter 2's heading, so the book must open there and not show chapter
        // 1's last line.
        entry.setPc(31);
        entry.save();

        ActivityController<FBReader> controller = openFromShelf(entry);
        FBReader reader = controller.get();
        assertTrue(page(reader), page(reader).contains("Chapter 2 of the road") && !page(reader).contains("line 30"));

        menu(reader, R.string.font_size);
        int pages = position().Total;
        // Each press adds 1, so two presses take 24 to 26, and the larger text must give more
        // pages.
        click(reader, R.id.tv_change_font_increaseFont);
        click(reader, R.id.tv_change_font_increaseFont);
        assertEquals(26f, ((TextView) reader.findViewById(R.id.main_view)).getTextSize(), 0f);
        assertTrue(position().Total > pages);
        int current = position().Current;
        // On this short book one right step moves exactly one page. In the progress test it moves
        // max / 100 pages.
        click(reader, R.id.tv_change_rate_right);
        assertEquals(current + 1, position().Current);

        menu(reader, R.string.read_style);
        GridView walls = (GridView) reader.findViewById(R.id.gv_read_gb);
        walls.performItemClick(null, 4, 4);
        TextView main = (TextView) reader.findViewById(R.id.main_view);
        // Picking wall 4 stores 4 under the wall key, sets a bitmap background and changes the
        // text color.
        assertEquals(4, Apps.userConfig.getInt("wall"));
        assertTrue(main.getBackground() instanceof BitmapDrawable);
        assertEquals(0xFFDDDDDD, main.getCurrentTextColor());
        SeekBar brightness = (SeekBar) reader.findViewById(R.id.sb_brightness);
        brightness.setProgress(29);
        // only the user's own move, one step, sets the brightness
        brightness.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Setting progress 29 from code leaves the window alone. The key step takes the bar to 30,
        // and the brightness is 30 / 100 = 0.3.
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // with auto on, a step of the bar turns it off and keeps the bar's level
        reader.findViewById(R.id.cb_read_check).performClick();
        brightness.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(brightness.getProgress() / 100f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        ZLTextWordCursor start = engine().getTextView().getStartCursor();
        // Pausing keeps the place. The entry is read again by bid, and pc and po must match the
        // start cursor's paragraph and element. The rate must lie strictly between 0 and 1 for a
        // place inside the book.
        controller.pause();
        Entry kept = HzPlatform.getBeanFactory().getBean(IEntryEngine.class).getEntryByBid(entry.getBid());
        assertEquals(start.getParagraphIndex(), kept.getPc());
        assertEquals(start.getElementIndex(), kept.getPo());
        assertTrue(kept.getRate() > 0 && kept.getRate() < 1);
        assertEquals(Integer.valueOf(1), kept.getDirty());
    }

    @Test
    public void bookmarkIsAddedToTheEngineAndTheShelfThenSynced() throws Exception {
        Entry entry = shelfBook("Marks", 1, book(30));
        FBReader reader = openFromShelf(entry).get();
        tap(reader, 0.9f);
        // The tap on the right side turned from page 1 to page 2, so the bookmark is not at the
        // book's start.
        assertEquals(2, position().Current);
        ZLTextWordCursor start = engine().getTextView().getStartCursor();

        // This menu item adds a bookmark at once, with no list screen: a toast, one engine
        // bookmark and one stored row that takes the engine's text as its title.
        menu(reader, R.string.book_marks);

        assertEquals(reader.getString(R.string.add_bookmark_success), ShadowToast.getTextOfLatestToast());
        List<org.geometerplus.fbreader.library.Bookmark> marks = engine().Model.Book.bookmarks();
        assertEquals(1, marks.size());
        List<Bookmark> rows = HzPlatform.getBeanFactory().getBean(IBookChapterEngine.class).findBookmarksByEntry(entry);
        assertEquals(1, rows.size());
        assertEquals(marks.get(0).getText(), rows.get(0).getTitle());
        assertEquals(start.getParagraphIndex(), rows.get(0).getPc());
        assertEquals(start.getElementIndex(), rows.get(0).getPo());
        // as a text position, the bookmark stands at its paragraph pc, not at the count tpc
        rows.get(0).setTpc(1000);
        assertEquals(start.getParagraphIndex(), rows.get(0).getParagraphIndex());
        assertEquals(1, rows.get(0).getDirty());
        Intent sync;
        // Pops started services until a SyncService intent turns up or none are left. The loop
        // body is empty because the condition takes each intent.
        while ((sync = Shadows.shadowOf(app()).getNextStartedService()) != null
                && !SyncService.class.getName().equals(sync.getComponent().getClassName())) {
        }
        assertNotNull(sync);
        // sync_table must be SYNC_BOOKMARK, and a missing extra would read as 0.
        assertEquals(SyncManager.SYNC_BOOKMARK, sync.getIntExtra("sync_table", 0));
    }

    @Test
    public void contentsAndBookmarksMoveTheReader() throws Exception {
        Entry entry = shelfBook("Contents", 1, book(30));
        FBReader reader = openFromShelf(entry).get();
        // Adds a bookmark on the first page and keeps that page's text, so the jump back can be
        // compared with it.
        menu(reader, R.string.book_marks);
        String first = page(reader);

        menu(reader, R.string.read_muln);
        BookMarkActivity contents = next(reader, BookMarkActivity.class);
        final ListView chapters = (ListView) contents.findViewById(R.id.lv_chapter_list);
        // Chapters are loaded asynchronously. book(30) has three headings, so three rows are
        // expected.
        assertTrue(idleUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3));
        // Row 2 is chapter 3. Picking it must finish the contents screen and move the reader
        // there.
        chapters.performItemClick(null, 2, 2);
        assertTrue(contents.isFinishing());
        assertTrue(page(reader), page(reader).contains("Chapter 3 of the road"));

        menu(reader, R.string.read_muln);
        contents = next(reader, BookMarkActivity.class);
        // The bookmark tab lists the one bookmark added above, and picking it must bring back the
        // first page's exact text.
        click(contents, R.id.view_bookmark);
        final ListView marks = (ListView) contents.findViewById(R.id.lv_bookmark_list);
        assertTrue(idleUntil(() -> marks.getAdapter() != null && marks.getAdapter().getCount() == 1));
        marks.performItemClick(null, 0, 0);
        assertEquals(first, page(reader));
    }

    /** An EPUB of two parts of 40 paragraphs, each part its own XHTML file. */
    static byte[] epub() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // container.xml points to OPS/book.opf, whose spine orders part a before part b, so the
        // contents list the two parts in that order.
        String[][] files = { { "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>" },
                { "OPS/book.opf", "<package><manifest><item id=\"a\" href=\"a.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"b\" href=\"b.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                        + "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>" },
                { "OPS/a.xhtml", part("First part") }, { "OPS/b.xhtml", part("Second part") } };
        for (String[] file : files) {
            zip.putNextEntry(new ZipEntry(file[0]));
            zip.write(file[1].getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    static String part(String title) {
        StringBuilder html = new StringBuilder("<html><body><h1>" + title + "</h1>");
        for (int p = 1; p <= 40; p++) {
            html.append("<p>").append(title).append(", paragraph ").append(p).append(" of the story.</p>");
        }
        return html.append("</body></html>").toString();
    }

    @Test
    public void epubContentsComeFromTheBookAndMoveTheReader() throws Exception {
        FBReader reader = openFromShelf(shelfBook("Story", 2, epub())).get();
        assertTrue(page(reader).startsWith("First part"));

        menu(reader, R.string.read_muln);
        BookMarkActivity contents = next(reader, BookMarkActivity.class);
        ListView chapters = (ListView) contents.findViewById(R.id.lv_chapter_list);
        // Unlike the TXT contents, these rows are counted without polling: two spine parts give
        // two rows.
        assertEquals(2, chapters.getAdapter().getCount());
        chapters.performItemClick(null, 1, 1);

        assertTrue(contents.isFinishing());
        assertTrue(page(reader), page(reader).contains("Second part, paragraph 1 of"));
    }

    @Test
    public void txtChaptersAreFoundInAGbkFileAtTheReadersParagraphs() throws Exception {
        // A unique name in the app's files folder keeps runs apart. The entry is never saved, only
        // passed to getBookChapter.
        File file = new File(app().getFilesDir(), "gbk" + System.nanoTime() + ".txt");
        write(file, ("目录\n第一章 出发\n第二章 到达\n正文开始。\n\n  第一章 出发  \n他们走了很远的路。\n\n"
                + "河水很清。\n\n第二章 到达\n天黑了。\n").getBytes("GBK"));
        Entry entry = new Entry();
        entry.setType(1);
        entry.setBid("gbk");
        entry.setPath(file.getPath());

        List<BookChapter> chapters = FileUtils.getBookChapter(app(), entry);

        // The contents run at the top (headings one after another) gives no chapter.
        assertEquals(2, chapters.size());
        // Builds the reader's own text model from the same file, so each chapter's pc can be
        // checked against the paragraph it indexes once the padded heading is trimmed.
        ZLTextModel text = BookModel.createModel(Book.getByFile(file, null)).BookTextModel;
        String[] titles = { "第一章 出发", "第二章 到达" };
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], chapters.get(i).getTitle());
            assertEquals("gbk", chapters.get(i).getBid());
            assertEquals(titles[i], text.getParagraph(chapters.get(i).getPc()).trim());
            // as a text position, a chapter stands at its paragraph pc
            assertEquals(chapters.get(i).getPc(), chapters.get(i).getParagraphIndex());
        }

        // A title line right before the first chapter does not hide it.
        write(file, "The Road\nChapter 1\nThey set out.\nChapter 2\nThey came home.\n".getBytes("UTF-8"));
        // The file is rewritten under the same entry, so the chapters are read again from the new
        // text.
        chapters = FileUtils.getBookChapter(app(), entry);
        assertEquals(2, chapters.size());
        assertEquals("Chapter 1", chapters.get(0).getTitle());

        // A contents run of three leaves the chapter before it in place.
        write(file, ("Chapter 0\nA word first.\nContents\nChapter 1\nChapter 2\nChapter 3\nHere it starts.\n"
                + "Chapter 1\nThey set out.\n").getBytes("UTF-8"));
        chapters = FileUtils.getBookChapter(app(), entry);
        assertEquals(2, chapters.size());
        assertEquals("Chapter 0", chapters.get(0).getTitle());
        // With no blank lines each line is a paragraph. Counting from 0 gives Chapter 0, A word
        // first., Contents, Chapter 1, Chapter 2, Chapter 3, Here it starts., and the real Chapter
        // 1 falls at 7.
        assertEquals(7, chapters.get(1).getPc());
    }

    @Test
    public void fontSizeStaysStrictlyBetween20And70() throws Exception {
        FBReader reader = openFromShelf(shelfBook("Sizes", 1, book(3))).get();
        ZLIntegerRangeOption size = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
        menu(reader, R.string.font_size);

        // At 69 an increase is refused and a decrease gives 68. At 21 a decrease is refused and an
        // increase gives 22, so 20 and 70 themselves are never reached.
        size.setValue(69);
        click(reader, R.id.tv_change_font_increaseFont);
        assertEquals(69, size.getValue());
        click(reader, R.id.tv_change_font_decreaseFont);
        assertEquals(68, size.getValue());

        size.setValue(21);
        click(reader, R.id.tv_change_font_decreaseFont);
        assertEquals(21, size.getValue());
        click(reader, R.id.tv_change_font_increaseFont);
        assertEquals(22, size.getValue());
    }

    @Test
    public void progressStepsStopAtTheEndsOfTheBook() throws Exception {
        ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(24);
        // 400 lines per chapter at size 24 give at least 101 pages, so max / 100 is at least 1.
        FBReader reader = openFromShelf(shelfBook("Long", 1, book(400))).get();
        menu(reader, R.string.font_size);
        SeekBar bar = (SeekBar) reader.findViewById(R.id.sb_change_rate);
        TextView rate = (TextView) reader.findViewById(R.id.tv_chnage_rate);
        // The seek bar runs from 0 to Total - 1, so progress p stands for page p + 1.
        int max = position().Total - 1;
        assertTrue(max >= 100);
        assertEquals(max, bar.getMax());

        // Stepping left on page 1 stays on page 1 with the bar at 0.
        click(reader, R.id.tv_change_rate_left);
        assertEquals(1, position().Current);
        assertEquals(0, bar.getProgress());
        click(reader, R.id.tv_change_rate_right);
        // A right step moves max / 100 pages. For example, Total 251 gives max 250 and a step of
        // 2, landing on page 3.
        assertEquals(1 + max / 100, position().Current);

        bar.setProgress(max);
        // Firing onStopTrackingTouch makes the set progress count as a finished drag, which jumps
        // to the last page, max + 1. A right step there does not move, the bar stays at max and
        // the label ends in 100%.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(max + 1, position().Current);
        click(reader, R.id.tv_change_rate_right);
        assertEquals(max + 1, position().Current);
        assertEquals(max, bar.getProgress());
        assertTrue(rate.getText().toString().endsWith("100%"));
    }

    /** POSTs a form straight to the stand-in server; returns the reply and its session cookie. */
    static String[] post(String path, String cookie, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Arguments alternate key and value. Only values are URL-encoded, and pairs are joined
            // with &.
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.reader-service.example" + path).openConnection();
        connection.setDoOutput(true);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The \A delimiter makes Scanner read the whole reply as one token, and an empty reply
        // gives an empty string.
        Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        String text = reply.hasNext() ? reply.next() : "";
        assertFalse(text, text.contains("error_code"));
        // Returns the reply text and the Set-Cookie header; callers use the second item as the
        // session cookie.
        return new String[] { text, connection.getHeaderField("Set-Cookie") };
    }

    static int rows(ListView list) {
        // Gives -1 while no adapter is set, so polls wait for the first load, and leaves footer
        // rows out of the count.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void teamReadingInvitesAReaderToTheBookAndRemovesThem() throws Exception {
        StandInServer.start();
        String friend = "friend" + System.nanoTime() + "@shelfapp.example";
        String cookie = post("/api/register", null, "name", "owner", "email", "owner" + System.nanoTime() + "@shelfapp.example",
                "password", "x1")[1];
        post("/api/register", null, "name", "friend", "email", friend, "password", "x1");
        // The third user's id is taken from the reply's "id" field by regex, to serve as that
        // contact's fid.
        String third = post("/api/register", null, "name", "third", "email", "third" + System.nanoTime() + "@shelfapp.example",
                "password", "x1")[0].replaceAll("(?s).*\"id\":\"([^\"]+)\".*", "$1");
        // The owner's session cookie is stored in userConfig for the app's own requests.
        Apps.userConfig.put("cookie", cookie);
        Entry entry = shelfBook("Together", 1, book(3));
        entry.setTid("t" + System.nanoTime());
        entry.setUploaded(1);
        entry.save();
        // Sends the entry with its tid to the server through the sync endpoint, so the book exists
        // there before the team screen asks for members.
        post("/api/sync", cookie, "table", "entry", "data", "{\"dirty\":[{\"id\":\"" + entry.getId()
                + "\",\"name\":\"Together\",\"type\":1,\"bid\":\"" + entry.getBid() + "\",\"tid\":\"" + entry.getTid() + "\"}]}");

        FBReader reader = openFromShelf(entry).get();
        menu(reader, R.string.invite_title);
        final TeamInviteActivity team = next(reader, TeamInviteActivity.class);
        final ListView members = (ListView) team.findViewById(R.id.lv_invite_list);
        // Members load asynchronously. The owner alone makes one row.
        assertTrue(idleUntil(() -> rows(members) == 1));

        ((TextView) team.findViewById(R.id.sv_add_contact)).setText(friend);
        click(team, R.id.iv_to_add);
        assertTrue(idleUntil(() -> rows(members) == 2));
        // After adding the friend by email the list has two rows, and the stored entry's scount is
        // 2.
        assertEquals(2, HzPlatform.getBeanFactory().getBean(IEntryEngine.class).getEntryByBid(entry.getBid()).getScount());

        // From the app's contacts: a member is not offered again.
        for (String name : new String[] { "friend", "third" }) {
            Contacts contact = new Contacts();
            contact.setName(name);
            // The friend contact gets fid f and the third gets the id the server returned. Only
            // one of the two contacts may be offered.
            contact.setFid(name.equals("third") ? third : "f");
            contact.save();
        }
        click(team, R.id.ll_to_contact);
        // Peeking leaves the intent queued, so next can still pop it, while receiveResult later
        // needs this same intent.
        Intent invite = Shadows.shadowOf(team).peekNextStartedActivity();
        InviteContactActivity contacts = next(team, InviteContactActivity.class);
        ListView offered = (ListView) contacts.findViewById(R.id.lv_contact_list);
        assertEquals(1, offered.getAdapter().getCount());
        offered.performItemClick(null, 0, 0);
        assertTrue(idleUntil(contacts::isFinishing));
        // Delivers the contacts screen's result with request code 10, and the member list must
        // then grow to three.
        Shadows.shadowOf(team).receiveResult(invite, 10, null);
        assertTrue(idleUntil(() -> rows(members) == 3));

        int row = 0;
        // Finds the friend's row by its shown name. Clicking its holder view removes the member.
        while (!((TextView) members.getAdapter().getView(row, null, members).findViewById(R.id.tv_contact_name))
                .getText().toString().equals("friend")) {
            row++;
        }
        members.getAdapter().getView(row, null, members).findViewById(R.id.holder).performClick();
        assertTrue(idleUntil(() -> rows(members) == 2));
        assertEquals(team.getString(R.string.remove_success), ShadowToast.getTextOfLatestToast());
        // Logs in as the friend and asks the server for the thread's members, which must now be an
        // empty array.
        assertEquals("[]", post("/api/thread/members", post("/api/login", null, "email", friend, "password", "x1")[1],
                "tid", entry.getTid())[0].trim());
    }
}
