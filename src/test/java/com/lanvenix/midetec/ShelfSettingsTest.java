/*
 * Drives the shelf's settings screens under Robolectric and checks the database rows behind them.
 * Fixtures are saved straight through entry(), and openShelf() builds the desktop. Each flow then
 * long-presses or clicks a grid cell and builds the screen that was started with started(). It
 * acts on that screen and hands its result back with returnResult(), so the shelf has reloaded
 * before shelf() reads the grid. The grid helpers find cells by name, so names must be unique
 * among the cells shown, and the last two tests call only the entry engine.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.listitem.ListViewItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * From the shelf: new folder, folder settings, move, book settings; and the entry engine's move
 * targets and deletes they rest on.
 */
public class ShelfSettingsTest extends AppTestCase {

    /**
     * Set by openShelf(); every test opens the shelf before it uses a grid helper.
     */
    private DesktopActivity desktop;
    private GridView grid;

    /**
     * Saves a row marked downloaded and returns it, so its id can serve as another entry's pid.
     * The tests use type 0 for folders and 1 for books, and a null pid puts the entry on the
     * desktop.
     */
    private static Entry entry(String name, int type, String pid, long lrt) {
        Entry entry = new Entry();
        entry.setName(name);
        entry.setType(type);
        entry.setPid(pid);
        entry.setLrt(lrt);
        entry.setDownloaded(1);
        entry.save();
        return entry;
    }

    /**
     * Fetched afresh on each call from the bean factory that HzPlatform holds.
     */
    private static IEntryEngine engine() {
        return HzPlatform.getBeanFactory().getBean(IEntryEngine.class);
    }

    /**
     * Reads the row back by id through the engine, so assertions see what was written rather than
     * the object the test still holds.
     */
    private static Entry stored(Entry entry) {
        return engine().get(Entry.class, entry.getId());
    }

    /**
     * setup() takes the desktop through create, start and resume before the book-rack grid is
     * looked up.
     */
    private void openShelf() {
        desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        grid = (GridView) desktop.findViewById(R.id.gv_desktop_bookrack);
    }

    /**
     * Each grid item is a ListViewItem wrapping an Entry, and names are listed in adapter order.
     */
    private List<String> shelf() {
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Entry) ((ListViewItem) adapter.getItem(i)).getValue()).getName());
        }
        return names;
    }

    /**
     * The name must be on the grid, since indexOf returns -1 when it is not.
     */
    private void openFolder(String name) {
        grid.performItemClick(null, shelf().indexOf(name), 0);
    }

    /**
     * Calls the grid's long-click listener directly, asserts that it consumed the press, and
     * builds whatever screen the desktop started in response.
     */
    private <T extends Activity> T longPress(String name, Class<T> screen) {
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, shelf().indexOf(name), 0));
        return started(desktop, screen);
    }

    /** Builds the screen that the activity started last, checking it is the expected one. */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // getNextStartedActivity pops the intent from the shadow's queue, so each started intent
        // can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the caller's own intent, so any extras the caller set reach the
        // new activity.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen has finished: its result goes back to the screen that started it. */
    private static void returnResult(Activity to, Activity screen) {
        // Only a finished screen has a result. receiveResult uses the screen's intent to match the
        // original startActivityForResult request and then calls the starter's onActivityResult.
        assertTrue(screen.isFinishing());
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /**
     * Idling the main looper after the click runs whatever the click posted, such as toasts,
     * dialogs or finish().
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the negative button of the last shown dialog; in the delete flows below, that button
     * carries out the delete.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Unlike the grid's items, the move list's adapter returns Entry objects directly.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Entry) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Add menu, new folder in the current folder, with a chosen colour, dirty for sync. */
    @Test
    public void newFolderFromTheAddMenuShowsOnTheGrid() {
        // Novels is opened first so the new folder lands inside it, which the pid check at the end
        // confirms.
        Entry novels = entry("Novels", 0, null, 0);
        openShelf();
        openFolder("Novels");
        // The desktop's menu button opens a dialog, and its first item starts NewFolderActivity.
        click(desktop, R.id.iv_navigation_menu);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        NewFolderActivity screen = started(desktop, NewFolderActivity.class);

        // Saving with an empty name shows the name_is_empty toast and keeps the screen open.
        click(screen, R.id.iv_navigation_menu);
        assertEquals(screen.getString(R.string.name_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_new_folder_name)).setText(" Essays ");
        ((ViewGroup) screen.findViewById(R.id.rl_new_folder_color)).getChildAt(3).performClick();
        // Clicking the colour row's child at index 3 shows green's check mark, and the saved
        // folder's colour is also 3.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_color_green).getVisibility());
        // The name was typed as " Essays " but the grid shows Essays, so it is trimmed before
        // saving.
        click(screen, R.id.iv_navigation_menu);
        assertEquals(DesktopActivity.RESULT_REFRESH, shadowOf(screen).getResultCode());
        returnResult(desktop, screen);

        // After the refresh result, the grid shows the contents of Novels, which now holds only
        // the new folder.
        assertEquals(Arrays.asList("Essays"), shelf());
        Entry folder = (Entry) ((ListViewItem) grid.getAdapter().getItem(0)).getValue();
        assertEquals(0, folder.getType());
        assertEquals(3, folder.getColor());
        // dirty is 1, which marks the new row for the next sync.
        assertEquals(1, folder.getDirty().intValue());
        assertEquals(novels.getId(), folder.getPid());
    }

    /** A long press on a folder renames and recolours it, then deletes it. */
    @Test
    public void folderSettingsRenameRecolourAndDelete() {
        // Novels is built by hand with colour 1, and its settings screen shows the yellow mark for
        // that colour.
        Entry novels = new Entry();
        novels.setName("Novels");
        novels.setColor(1);
        novels.save();
        // Inside gives the folder a child to take with it on delete, and Poems stays on the
        // desktop as the survivor.
        entry("Inside", 1, novels.getId(), 0);
        entry("Poems", 1, null, 0);
        openShelf();

        FolderActivity settings = longPress("Novels", FolderActivity.class);
        EditText name = (EditText) settings.findViewById(R.id.et_folder_name);
        assertEquals("Novels", name.getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_color_yellow).getVisibility());
        name.setText("Stories");
        ((ViewGroup) settings.findViewById(R.id.rl_folder_color)).getChildAt(4).performClick();
        // Saving stores the new name and colour 4 and sets dirty to 1 on the stored row.
        click(settings, R.id.iv_navigation_menu);
        returnResult(desktop, settings);
        assertTrue(shelf().contains("Stories"));
        assertEquals(4, stored(novels).getColor());
        assertEquals(1, stored(novels).getDirty().intValue());

        // The renamed folder is now found under its new name.
        settings = longPress("Stories", FolderActivity.class);
        click(settings, R.id.tv_folder_delete);
        confirm();
        returnResult(desktop, settings);
        assertEquals(Arrays.asList("Poems"), shelf());
    }

    /** A book moves from its folder to the desktop, a folder into another folder. */
    @Test
    public void moveABookToTheDesktopAndAFolderIntoAFolder() {
        // Novels has lrt 2 and Essays lrt 1, and the move list below expects Novels before Essays,
        // so the larger lrt comes first.
        Entry novels = entry("Novels", 0, null, 2);
        entry("Essays", 0, null, 1);
        // Poems is a book inside Novels, so it is shown once Novels is opened.
        entry("Poems", 1, novels.getId(), 0);
        openShelf();
        openFolder("Novels");

        // A long press on a book opens BookSetActivity, and its move row starts BookMoveActivity.
        BookSetActivity book = longPress("Poems", BookSetActivity.class);
        click(book, R.id.rl_book_move);
        BookMoveActivity move = started(book, BookMoveActivity.class);
        ListView list = (ListView) move.findViewById(R.id.lv_list);
        // For a book, the first row is the desktop and the folders follow, so clicking row 0 moves
        // Poems to the desktop.
        assertEquals(Arrays.asList("桌面", "Novels", "Essays"), rows(list));
        list.performItemClick(null, 0, 0);
        // Results travel back one screen at a time: from the move screen to the book settings,
        // then from the book settings to the desktop.
        returnResult(book, move);
        returnResult(desktop, book);
        // Novels is still open and is now empty.
        assertEquals(0, shelf().size());
        // Back leaves the folder, and the desktop then shows Novels, Essays and Poems.
        desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, shelf().size());

        // A long press on a folder opens FolderActivity, and its content area starts the same move
        // screen.
        FolderActivity folder = longPress("Essays", FolderActivity.class);
        click(folder, R.id.rl_content_area);
        move = started(folder, BookMoveActivity.class);
        list = (ListView) move.findViewById(R.id.lv_list);
        // For the folder Essays, the list has no desktop row and leaves Essays itself out, so
        // Novels is the only target.
        assertEquals(Arrays.asList("Novels"), rows(list));
        View row = list.getAdapter().getView(0, null, list);
        // Each row's summary shows the target's full path from the top.
        assertEquals("/Novels", ((TextView) row.findViewById(R.id.tv_folder_summary)).getText().toString());
        list.performItemClick(null, 0, 0);
        returnResult(folder, move);
        returnResult(desktop, folder);
        assertFalse(shelf().contains("Essays"));
        openFolder("Novels");
        assertEquals(Arrays.asList("Essays"), shelf());
    }

    /** A long press on a book opens its settings: share, rename, delete with its file. */
    @Test
    public void bookSettingsShareRenameAndDelete() throws Exception {
        // With storage reported as mounted and a real temporary file as the book's path, the
        // delete can be seen on disk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = File.createTempFile("book", ".txt");
        Entry poems = entry("Poems", 1, null, 0);
        // A bid unique by nanoTime means no other row shares this book's file, so deleting the
        // book removes the file.
        poems.setBid("b" + System.nanoTime());
        poems.setPath(file.getPath());
        poems.save();
        openShelf();

        BookSetActivity settings = longPress("Poems", BookSetActivity.class);
        // The long press also makes this book the platform's current entry.
        assertEquals(poems.getId(), HzPlatform.getCurrentEntry().getId());
        // Share starts ShareActivity; the test checks only the started intent and does not build
        // that screen.
        click(settings, R.id.rl_book_share);
        assertEquals(ShareActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        ((EditText) settings.findViewById(R.id.et_book_name)).setText(" Odes ");
        // " Odes " is saved trimmed, as Odes.
        click(settings, R.id.iv_navigation_menu);
        returnResult(desktop, settings);
        assertEquals(Arrays.asList("Odes"), shelf());

        settings = longPress("Odes", BookSetActivity.class);
        click(settings, R.id.tv_book_delete);
        confirm();
        returnResult(desktop, settings);
        assertEquals(0, shelf().size());
        // The book's file is removed along with its row.
        assertFalse(file.exists());
    }

    /** Move targets: every folder but the entry and its descendants, each with its full path. */
    @Test
    public void moveDirsLeaveOutTheEntryAndItsDescendants() {
        // The tree is A holding B, B holding C and the book, and D holding E. Gone is deleted
        // first, so it must appear in no target list.
        Entry a = entry("A", 0, null, 1);
        Entry b = entry("B", 0, a.getId(), 2);
        entry("C", 0, b.getId(), 5);
        Entry d = entry("D", 0, null, 4);
        entry("E", 0, d.getId(), 3);
        Entry book = entry("Book", 1, b.getId(), 6);
        engine().deleteFolder(entry("Gone", 0, null, 7));

        // For folder A, A itself and its descendants B and C are left out, which leaves D and E.
        assertEquals(paths("/D", "/D/E"), paths(engine().getMoveDirs(a)));
        // For B, B and C drop out, but B's parent A stays a target.
        assertEquals(paths("/A", "/D", "/D/E"), paths(engine().getMoveDirs(b)));
        // A book excludes no folders, so every live folder is listed, including its own parent B.
        assertEquals(paths("/A", "/A/B", "/A/B/C", "/D", "/D/E"), paths(engine().getMoveDirs(book)));
        // A null entry yields null rather than an empty list.
        assertNull(engine().getMoveDirs(null));
    }

    /**
     * Keys each expected path by its last segment, the folder's name, so /D/E becomes E mapped to
     * /D/E. Comparing maps ignores the order in which the engine returns folders.
     */
    private static Map<String, String> paths(String... paths) {
        Map<String, String> map = new HashMap<String, String>();
        for (String path : paths) {
            map.put(path.substring(path.lastIndexOf('/') + 1), path);
        }
        return map;
    }

    /**
     * Keys the engine's folders by name with the path the engine computed for each, to match the
     * expected map.
     */
    private static Map<String, String> paths(List<Entry> dirs) {
        Map<String, String> map = new HashMap<String, String>();
        for (Entry dir : dirs) {
            map.put(dir.getName(), dir.getPath());
        }
        return map;
    }

    /** deleteFolder takes the whole subtree; deleteBook keeps a file that another row still uses. */
    @Test
    public void deletesTakeChildrenAndKeepASharedFile() throws Exception {
        // A holds B, and B holds the book InB; D and its book InD form a separate tree that must
        // survive.
        Entry a = entry("A", 0, null, 0);
        Entry b = entry("B", 0, a.getId(), 0);
        Entry inB = entry("InB", 1, b.getId(), 0);
        Entry d = entry("D", 0, null, 0);
        Entry inD = entry("InD", 1, d.getId(), 0);
        // stored() still finds all three rows after the delete, with deleted set to 1, so
        // deleteFolder marks the subtree rather than removing it.
        engine().deleteFolder(a);
        for (Entry gone : Arrays.asList(a, b, inB)) {
            assertEquals(1, stored(gone).getDeleted().intValue());
        }
        assertEquals(0, stored(inD).getDeleted().intValue());
        // getEntrys(null, false) now returns D alone.
        assertEquals(Arrays.asList("D"), names(engine().getEntrys(null, false)));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = File.createTempFile("book", ".txt");
        String bid = "b" + System.nanoTime();
        // Two rows share one bid and one file, and each row takes its own id as its tid.
        Entry first = entry("First", 1, null, 0);
        Entry second = entry("Second", 1, d.getId(), 0);
        for (Entry copy : Arrays.asList(first, second)) {
            copy.setBid(bid);
            copy.setTid(copy.getId());
            copy.setPath(file.getPath());
            copy.save();
        }
        // A DynamicMessage linked by tid to Second is saved before the deletes run.
        DynamicMessage message = new DynamicMessage();
        message.setTid(second.getTid());
        message.save();

        // Deleting First returns false and leaves the file in place, because Second still uses it.
        assertFalse(engine().deleteBook(first));
        assertTrue(file.exists());
        // Deleting Second, the last row that uses the file, returns true and removes the file.
        assertTrue(engine().deleteBook(second));
        assertFalse(file.exists());
    }

    /**
     * Names are kept in list order, so the assertion above also checks the order.
     */
    private static List<String> names(List<Entry> entries) {
        List<String> names = new ArrayList<String>();
        for (Entry entry : entries) {
            names.add(entry.getName());
        }
        return names;
    }
}
