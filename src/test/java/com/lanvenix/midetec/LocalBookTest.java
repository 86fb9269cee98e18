/*
 * Tests importing books from the card under Robolectric, with external storage marked mounted
 * before each test. The main flow writes a uniquely named card folder of mixed files and opens the
 * file browser from the shelf's add menu. It then moves through the rows with the listed and click
 * helpers and checks the entry saved in the target folder and what the upload service does with
 * it. Further tests cover the card-wide scan popup, the getAllBook walkers, MyFile equality, the
 * order in which MySingleTask runs its prompt, GMT date text and the format filter behind
 * FileUtils.isBook.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.MyFile;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.service.UploadService;
import com.lanvenix.midetec.util.DateUtils;
import com.lanvenix.midetec.util.FileUtils;
import com.lanvenix.midetec.util.MySingleTask;
import com.lanvenix.midetec.util.TaskCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Import local files (browse, select, scan) and upload them. */
public class LocalBookTest extends BookCase {

    @Before
    public void mountCard() {
        // Runs before each test, so code that checks the card's state sees MEDIA_MOUNTED from the
        // shadowed Environment.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the file names of the rows the browser list shows now, in adapter order. A null
     * adapter, before the first load, gives an empty list, so idleUntil polls can call this at any
     * time.
     */
    private static List<String> listed(Activity browse) {
        ListAdapter adapter = ((ListView) browse.findViewById(R.id.lv_filebrowse_item)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row item wraps a MyFile in a ListViewItem, and the name is read from that
            // MyFile.
            names.add(((MyFile) ((ListViewItem) adapter.getItem(i)).getValue()).getFileName());
        }
        return names;
    }

    /**
     * The name must be among the listed rows. The row's view is built through the adapter because
     * performItemClick takes a view, and the position is also passed as the id.
     */
    private static void click(Activity browse, String name) {
        ListView list = (ListView) browse.findViewById(R.id.lv_filebrowse_item);
        int position = listed(browse).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void browsedFileIsImportedIntoTheFolderAndUploaded() throws Exception {
        register();
        // A nanoTime suffix keeps folders from separate runs apart. The folder gets two TXT books,
        // a PDF, a file with no suffix and a subfolder holding one book.
        File dir = new File(Environment.getExternalStorageDirectory(), "Books" + System.nanoTime());
        write(new File(dir, "alpha.txt"), 200);
        File gamma = write(new File(dir, "Gamma.txt"), 300);
        write(new File(dir, "notes.pdf"), 100);
        write(new File(dir, "readme"), 100);
        write(new File(dir, "sub/inner.txt"), 100);
        // The shelf grid is expected to show this folder at position 0, so the tap below opens it
        // before the menu is used.
        Entry folder = entry(null, "Imported", 0, null, null);

        // the shelf's add menu, item 1, inside the folder
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        ((GridView) desktop.findViewById(R.id.gv_desktop_bookrack)).performItemClick(null, 0, 0);
        desktop.findViewById(R.id.iv_navigation_menu).performClick();
        // Menu item 1 must start FileBrowseActivity and pass the open folder as OPEN_ENTRY, equal
        // to the saved folder entry.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent next = Shadows.shadowOf(desktop).getNextStartedActivity();
        assertEquals(FileBrowseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(folder, next.getParcelableExtra(BundleParamName.OPEN_ENTRY));
        // The browser is built from the captured intent so that it receives the OPEN_ENTRY extra.
        FileBrowseActivity browse = Robolectric.buildActivity(FileBrowseActivity.class, next).setup().get();

        // Listing the card root is polled until the new folder appears, and then the folder is
        // opened.
        assertTrue(idleUntil(() -> listed(browse).contains(dir.getName())));
        click(browse, dir.getName());
        // folders and books only, by name
        assertTrue(idleUntil(() -> listed(browse).equals(Arrays.asList("alpha", "Gamma", "sub"))));
        // a file row shows its type and its size each in its own view
        ListAdapter files = ((ListView) browse.findViewById(R.id.lv_filebrowse_item)).getAdapter();
        // Row 0 is alpha. Its type and the size text from FileUtils.getFileSize must appear in the
        // row's own views.
        MyFile alpha = (MyFile) ((ListViewItem) files.getItem(0)).getValue();
        View row = files.getView(0, null, null);
        assertEquals(alpha.getFileType(), ((TextView) row.findViewById(R.id.tv_filebrowse_type)).getText().toString());
        assertEquals(FileUtils.getFileSize(browse, alpha.getFileSize()),
                ((TextView) row.findViewById(R.id.tv_filebrowse_file_size)).getText().toString());
        // select all, invert (nothing), pick alpha, invert: Gamma and the folder, which isn't added
        browse.findViewById(R.id.tv_filebrowse_all).performClick();
        browse.findViewById(R.id.tv_filebrowse_delete).performClick();
        click(browse, "alpha");
        browse.findViewById(R.id.tv_filebrowse_delete).performClick();
        // Put imports the current selection into the folder given by OPEN_ENTRY.
        browse.findViewById(R.id.tv_filebrowse_put).performClick();

        // The import finishes off the main thread, so the folder's child count is polled. The
        // entry keeps the source file's absolute path. Type 1 is the TXT type (getSuffix(1) gives
        // .txt below). Downloaded is 1 because the file is already local, and uploaded stays 0
        // until the service runs.
        assertTrue(idleUntil(() -> entries().getEntrys(folder, false).size() == 1));
        Entry imported = entries().getEntrys(folder, false).get(0);
        assertEquals("Gamma", imported.getName());
        assertEquals(gamma.getAbsolutePath(), imported.getPath());
        assertEquals(1, imported.getType());
        assertEquals(1, imported.getDownloaded());
        assertEquals(0, imported.getUploaded());

        // the upload service sends it and takes the server's book id
        Intent upload = Shadows.shadowOf(browse).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // The service is created and given the captured intent with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> entries().get(Entry.class, imported.getId()).getUploaded() == 1));
        Entry uploaded = entries().get(Entry.class, imported.getId());
        // The bid before and after must differ because the upload replaces it with the server's
        // value. Dirty is 1 after that change.
        assertFalse(imported.getBid().equals(uploaded.getBid()));
        assertEquals(1, uploaded.getDirty().intValue());
        // The book is read back from the server under its new bid, and the text must equal the
        // file read as UTF-8.
        assertEquals(new String(Files.readAllBytes(gamma.toPath()), "UTF-8"),
                fetch("http://www.shelfapp.example/static/book/" + uploaded.getBid()));

        // a tap while the next folder is read, before it is shown, picks from the rows on screen
        click(browse, "sub");
        // The 300 ms pause lets the read of sub begin while the old rows are still on screen. The
        // Gamma tap then hits those rows, and the list must still end at sub's single book.
        Thread.sleep(300);
        click(browse, "Gamma");
        assertTrue(idleUntil(() -> listed(browse).equals(Arrays.asList("inner"))));
    }

    @Test
    public void scanListsTheBooksOnTheCard() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Scan" + System.nanoTime());
        write(new File(dir, "deep/long.txt"), 20 * 1024);
        write(new File(dir, "short.txt"), 100);
        write(new File(dir, "long.pdf"), 20 * 1024);
        // Built without an intent, so there is no OPEN_ENTRY folder. The menu icon opens a popup
        // whose ListView holds the scan types.
        FileBrowseActivity browse = Robolectric.buildActivity(FileBrowseActivity.class).setup().get();
        browse.findViewById(R.id.iv_navigation_menu).performClick();
        // scan type 0: all formats; books over 10 KB anywhere on the card
        ((ListView) Shadows.shadowOf(browse.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0);
        assertTrue(idleUntil(() -> listed(browse).contains("long")));
        // Exactly one long row, because only deep/long.txt counts: the PDF is not a book format
        // and short.txt is under the size bound.
        assertEquals(1, java.util.Collections.frequency(listed(browse), "long"));
        assertFalse(listed(browse).contains("short"));

        // the helpers that list every book walk the subfolders too
        File deep = new File(dir, "deep/long.txt");
        // The overload taking a list of roots finds 2 books under dir: deep/long.txt and
        // short.txt. Size does not matter there, and the PDF is left out.
        assertTrue(FileUtils.getAllBook().contains(deep));
        List<File> books = FileUtils.getAllBook(Arrays.asList(dir.getPath()));
        assertEquals(2, books.size());
        assertTrue(books.contains(deep));
        // a listed file equals another file of its name, and nothing else
        MyFile file = new MyFile(dir.getPath(), "long", 0, false);
        assertTrue(file.equals(new MyFile(dir.getPath() + "/deep", "long", 0, false)));
        // Null and a plain String holding the same name both give false.
        assertFalse(file.equals(null));
        assertFalse(file.equals("long"));
    }

    @Test
    public void addTaskShowsItsPromptBeforeItStartsAndTimesAreKeptInGmt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the anonymous callback record a value and refer to its own task,
        // which is assigned only after the callback is built.
        final Thread.State[] atPreRun = new Thread.State[1];
        final MySingleTask<?>[] task = new MySingleTask<?>[1];
        task[0] = new MySingleTask<Object>(new TaskCallback<Object>(activity) {
            @Override
            public void preRun() {
                atPreRun[0] = task[0].getState();
            }

            @Override
            public Object run() {
                return null;
            }
        });
        task[0].start();
        task[0].join();
        // NEW shows that preRun ran inside start before the thread began. The join first makes run
        // finish.
        assertEquals(Thread.State.NEW, atPreRun[0]);

        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
            // 24 h after the epoch under a GMT+08:00 default still reads 1970-01-02T00:00:00.000,
            // not 08:00 local time. The finally block restores the zone for later tests.
            assertEquals("1970-01-02T00:00:00.000", DateUtils.getGMTString(24 * 3600 * 1000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void isBookAcceptsTheChosenFormats() {
        // Format 0 accepts .txt and .epub in any letter case and checks only the final suffix, so
        // a bare txt name and d.txt.bak are rejected.
        assertTrue(FileUtils.isBook(new File("a.txt")));
        assertTrue(FileUtils.isBook(new File("b.EPUB")));
        assertFalse(FileUtils.isBook(new File("c.pdf")));
        assertFalse(FileUtils.isBook(new File("txt")));
        assertFalse(FileUtils.isBook(new File("d.txt.bak")));
        try {
            // Format 2 accepts EPUB but not TXT. The format is set through a static call, so the
            // finally block resets it to 0.
            FileUtils.setBookFormat(2);
            assertFalse(FileUtils.isBook(new File("a.txt")));
            assertTrue(FileUtils.isBook(new File("b.epub")));
            // a book's name keeps its own type's suffix
            assertEquals("b1.txt", FileUtils.getBookName("b1", 1));
            assertEquals(".txt", FileUtils.getSuffix(1));
        } finally {
            FileUtils.setBookFormat(0);
        }
    }
}
