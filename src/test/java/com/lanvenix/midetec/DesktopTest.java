/*
 * Drives DesktopActivity under Robolectric over entries saved straight to the database. The first
 * test checks that the shelf grid lists only the open folder's entries, that tapping a folder
 * shows its contents, and that back first returns to the top and then, at the top, brings up a
 * dialog. The second covers the cover caches: ImageFileCache saves a file named by the MD5 of its
 * URL, FileCache.deleteCache removes it given the number that built the URL, and SoftHashMap
 * behaves like a map for put, size, entrySet and remove.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lanvenix.midetec.cache.FileCache;
import com.lanvenix.midetec.cache.ImageFileCache;
import com.lanvenix.midetec.cache.db.SoftHashMap;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.util.MD5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shelf shows the current folder's entries; a folder opens and back returns; the covers'
 * caches.
 */
public class DesktopTest extends AppTestCase {

    private static Entry entry(String name, int type, String pid) {
        Entry entry = new Entry();
        entry.setName(name);
        entry.setType(type);
        entry.setPid(pid);
        entry.setDownloaded(1);
        entry.save();
        return entry;
    }

    private static List<String> names(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item wraps an Entry in a ListViewItem, so two casts are needed to reach
            // the name.
            names.add(((Entry) ((com.lanvenix.midetec.listitem.ListViewItem) adapter.getItem(i)).getValue()).getName());
        }
        return names;
    }

    @Test
    public void folderOpensAndBackReturnsToTheTop() {
        Entry folder = entry("Novels", 0, null);
        entry("Poems", 1, null);
        entry("Inside", 1, folder.getId());

        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        GridView grid = (GridView) desktop.findViewById(R.id.gv_desktop_bookrack);
        // Only top-level entries show: Novels and Poems, not Inside, whose pid is the folder's id.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(true, names(grid).contains("Novels"));

        // The position is looked up by name because this test does not fix the shelf's order.
        grid.performItemClick(null, names(grid).indexOf("Novels"), 0);
        // Inside the folder only its child is listed.
        assertEquals(java.util.Arrays.asList("Inside"), names(grid));

        desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back leaves the folder, so both top-level entries show again.
        assertEquals(2, names(grid).size());

        // A second back at the top has no folder to close; once the main looper has run, a dialog
        // is showing.
        desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void coverCachesDeleteCountAndRemoveTheirCovers() {
        // a cover in the file cache is deleted by its number
        String url = NetWorkConfig.getMaxImageUrl(7);
        new ImageFileCache().saveBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565), url);
        // The cached file is named by the MD5 of the URL plus .jpg and kept in the image cache
        // folder.
        File cached = new File(FileCache.imageCacheFile, MD5Utils.getMD5(url) + ".jpg");
        assertTrue(cached.exists());
        // Deletion takes the number that built the URL, 7, not the URL itself.
        FileCache.getInstance(app()).deleteCache(7);
        assertFalse(cached.exists());

        // the memory cache's soft map counts, replaces, lists and removes its values
        String first = "first";
        String second = "second";
        SoftHashMap<String, String> map = new SoftHashMap<String, String>();
        map.put(url, first);
        // put returns the value it replaces, as Map.put does, and the key still counts once.
        assertEquals(first, map.put(url, second));
        assertEquals(1, map.size());
        assertEquals(second, map.entrySet().iterator().next().getValue());
        assertEquals(second, map.remove(url));
        assertTrue(map.isEmpty());
    }
}
