/*
 * Runs the app's download and sync paths end to end under Robolectric, using helpers it inherits:
 * register, fetch, entry, entries and idleUntil. Services the activity starts are only recorded by
 * the shadow, so runServices pulls the queued start intents and builds each matching service by
 * hand, and syncFromChild starts a sync by handing a result back from the contacts screen. The
 * tests check that the download service writes the book file and its chapters, that a shelf cell
 * follows a download's progress, that two devices of one user end up with the same shelf, which
 * rows go into the sync parameters, that a failed request still reaches its handler, and that a
 * server copy keeps the local file fields.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.DownLoadingFile;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.RecommendBook;
import com.lanvenix.midetec.domain.SyncTime;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.IBookChapterEngine;
import com.lanvenix.midetec.engine.ISyncTimeEngine;
import com.lanvenix.midetec.engine.base.IBaseEngine;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.network.HttpManager;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.receiver.NotifyReceiver;
import com.lanvenix.midetec.receiver.ReceiverAction;
import com.lanvenix.midetec.service.DownManager;
import com.lanvenix.midetec.service.DownSerivce;
import com.lanvenix.midetec.service.MyRequestCallBack;
import com.lanvenix.midetec.service.SyncService;
import com.lanvenix.midetec.ui.CircleProgress;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.SyncDataUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The download service and sync, and the engine rules they rest on. */
public class DownloadSyncTest extends BookCase {

    /**
     * Looked up from the bean factory on each call, like the other services in these tests.
     */
    private static IBaseEngine engine() {
        return HzPlatform.getBeanFactory().getBean(IBaseEngine.class);
    }

    private static List<String> shelf(GridView grid) {
        List<String> names = new ArrayList<String>();
        // Reads names in grid order, unwrapping each ListViewItem's Entry.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Entry) ((ListViewItem) grid.getAdapter().getItem(i)).getValue()).getName());
        }
        return names;
    }

    /** Runs the services of the class the app asked to start (others are dropped); returns how many. */
    private static int runServices(DesktopActivity desktop, Class<? extends android.app.Service> type) {
        int count = 0;
        // getNextStartedService removes each intent it returns, so a later call sees only starts
        // made after this one.
        for (Intent intent; (intent = Shadows.shadowOf(desktop).getNextStartedService()) != null;) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                // ++count gives each start a distinct start id from 1 and counts it in the same
                // step.
                Robolectric.buildService(type, intent).create().startCommand(0, ++count);
            }
        }
        return count;
    }

    /** Returns from the contacts screen with "sync now" (11), as it does after a change. */
    private static void syncFromChild(DesktopActivity desktop) {
        desktop.findViewById(R.id.iv_to_contact).performClick();
        // The started activity's intent is what receiveResult needs to match the result to its
        // request.
        Intent child = Shadows.shadowOf(desktop).getNextStartedActivity();
        Shadows.shadowOf(desktop).receiveResult(child, DesktopActivity.RESULT_SYNC, null);
        // Fails here if the result did not lead to a SyncService start.
        assertTrue(runServices(desktop, SyncService.class) > 0);
    }

    private static long entrySyncTime() {
        // Reads the entry table's stored sync time straight from the database.
        Cursor cursor = HzPlatform.getDatabase().rawQuery("select syncTimeMillis from synctime where tableName='entry'", null);
        try {
            // If there is no synctime row, as before a first sync, this returns 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void downloadServiceFetchesTheBookAndItsContents() throws Exception {
        register();
        // The first recommended book is one the server publishes, so its download can later be
        // compared with a direct fetch.
        RecommendBook published = JsonUtils.getArray(fetch("http://www.reader-service.example/api/recommend/books"),
                RecommendBook.class).get(0);
        Entry known = entry(null, published.getName(), 1, published.getId(), null);
        // nanoTime makes this bid unique, and it is one the server does not publish.
        Entry missing = entry(null, "Missing", 1, "unpublished" + System.nanoTime(), null);
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        syncFromChild(desktop);
        // Waits for the sync to bring the known book's dirty flag to 0 before the update check
        // below.
        assertTrue(idleUntil(() -> entries().get(Entry.class, known.getId()).getDirty() == 0));

        // the check for updated books broadcasts each book to fetch (down_book); the receivers
        // start the service for it
        SyncDataUtils.syncUpdatedBook(desktop);
        runServices(desktop, SyncService.class);
        // Polled, because the DownSerivce start may not be queued yet when the sync service
        // returns.
        assertTrue(idleUntil(() -> runServices(desktop, DownSerivce.class) > 0));
        // a book the server doesn't have, tapped on the shelf
        GridView grid = (GridView) desktop.findViewById(R.id.gv_desktop_bookrack);
        grid.performItemClick(null, shelf(grid).indexOf("Missing"), 0);
        // Tapping the book starts exactly one download service.
        assertEquals(1, runServices(desktop, DownSerivce.class));

        // Both books end up marked downloaded, the missing one too, and chapters have been stored.
        assertTrue(idleUntil(() -> entries().get(Entry.class, known.getId()).getDownloaded() == 1
                && entries().get(Entry.class, missing.getId()).getDownloaded() == 1
                && entries().findAll(BookChapter.class).size() > 0));
        File file = new File(entries().get(Entry.class, known.getId()).getPath());
        // The saved file, read as UTF-8 text, equals what a direct fetch of the same book returns.
        assertEquals(fetch("http://www.shelfapp.example/static/book/" + published.getId()),
                new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The missing book is marked downloaded but has no file path.
        assertNull(entries().get(Entry.class, missing.getId()).getPath());
        for (BookChapter chapter : entries().findAll(BookChapter.class)) {
            // Every stored chapter belongs to the published book, so the missing book added none.
            assertEquals(published.getId(), chapter.getBid());
        }
        // finished downloads are let go, so the same book can be fetched again later
        assertFalse(DownManager.getInstance().contains(known.getBid()));
        assertFalse(DownManager.getInstance().contains(missing.getBid()));

        // on the shelf opened again, that book is offered for download or deletion, not fetched
        DesktopActivity again = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        GridView reopened = (GridView) again.findViewById(R.id.gv_desktop_bookrack);
        reopened.performItemClick(null, shelf(reopened).indexOf("Missing"), 0);
        // No service starts this time; a dialog is offered instead.
        assertEquals(0, runServices(again, DownSerivce.class));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.native_delete), Shadows.shadowOf(offer).getMessage());
        // The negative button deletes the book; once the looper has run, it is gone from the
        // shelf.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shelf(reopened).contains("Missing"));
    }

    @Test
    public void shelfCellShowsTheDownloadProgress() throws Exception {
        // The unique bid keeps this task apart from any other task held by the DownManager
        // singleton.
        Entry entry = entry(null, "Progress", 1, "progress" + System.nanoTime(), null);
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        GridView grid = (GridView) desktop.findViewById(R.id.gv_desktop_bookrack);
        // what HttpManager.downFile does when a download starts
        MyRequestCallBack callBack = new MyRequestCallBack();
        // Registers the task under the entry's bid, so the shelf finds a running download without
        // any network.
        DownManager.getInstance().addTask(entry.getBid(), new DownLoadingFile(callBack));
        try {
            // The notify broadcast makes the shelf redraw, and the cell of a book with a running
            // task shows its progress ring.
            desktop.sendBroadcast(new Intent(ReceiverAction.NOTIFY_ACTION)
                    .putExtra(BundleParamName.NOTIFY_TYPE, NotifyReceiver.NOFITY_DOWN));
            ShadowLooper.idleMainLooper();
            CircleProgress ring = (CircleProgress) grid.getChildAt(0).findViewById(R.id.rp_file_item_rate);
            assertEquals(View.VISIBLE, ring.getVisibility());
            // onLoading with a total of 1000 and a current of 400 sets the ring's maximum to the
            // total.
            callBack.onLoading(1000, 400, false);
            assertEquals(1000, ring.getMax());
            // a newer folder now takes the first cell, where the download was first shown
            entry(null, "Newer", 0, null, null);
            desktop.sendBroadcast(new Intent(ReceiverAction.NOTIFY_ACTION)
                    .putExtra(BundleParamName.NOTIFY_TYPE, NotifyReceiver.NOFITY_DOWN));
            ShadowLooper.idleMainLooper();
            // Newer is now at index 0 and Progress at 1, so the success below must reach the cell
            // at its new position.
            assertEquals(Arrays.asList("Newer", "Progress"), shelf(grid));
            File file = new File(desktop.getCacheDir(), "progress.txt");
            // Success hides the ring and stores the downloaded flag and the file path on the entry
            // the adapter shows.
            callBack.onSuccess(new ResponseInfo<File>(file));
            ring = (CircleProgress) grid.getChildAt(1).findViewById(R.id.rp_file_item_rate);
            assertEquals(View.GONE, ring.getVisibility());
            Entry shown = (Entry) ((ListViewItem) grid.getAdapter().getItem(1)).getValue();
            assertEquals(1, shown.getDownloaded());
            assertEquals(file.getAbsolutePath(), shown.getPath());
        } finally {
            // Removes the task from the shared singleton so later tests do not find it.
            DownManager.getInstance().remove(entry.getBid());
        }
    }

    @Test
    public void twoDevicesOfOneUserEndWithTheSameShelf() throws Exception {
        // The login intent is kept so the second device's desktop can be opened with it below.
        Intent login = register();
        Entry folder = entry(null, "Synced", 0, null, null);
        // Both books sit inside the folder, so the second device has to show the folder first and
        // the books after opening it.
        Entry kept = entry(null, "Kept", 1, "bk" + System.nanoTime(), folder.getId());
        Entry dropped = entry(null, "Dropped", 1, "bd" + System.nanoTime(), folder.getId());
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        syncFromChild(desktop);
        // Waits until the last book has synced and the entry table has a sync time.
        assertTrue(idleUntil(() -> engine().get(Entry.class, dropped.getId()).getDirty() == 0 && entrySyncTime() > 0));

        // a deletion goes up as the row's id, then the row is removed
        entries().deleteBook(engine().get(Entry.class, dropped.getId()));
        // Remembered so the next wait can tell that a newer sync has finished.
        long synced = entrySyncTime();
        syncFromChild(desktop);
        // After that sync the deleted row is gone locally and the sync time has moved on.
        assertTrue(idleUntil(() -> engine().get(Entry.class, dropped.getId()) == null && entrySyncTime() > synced));

        // a second device of the same user: an empty shelf that never synced, opened by the login
        HzPlatform.getDatabase().delete("entry", null, null);
        // Zeroed rather than deleted: a table with no synctime row gives no sync params, as the
        // sync params test below shows.
        HzPlatform.getDatabase().execSQL("update synctime set syncTimeMillis=0");
        // Opened with the login intent, this desktop queues a sync by itself, as the check below
        // requires.
        desktop = Robolectric.buildActivity(DesktopActivity.class, login).setup().get();
        GridView grid = (GridView) desktop.findViewById(R.id.gv_desktop_bookrack);
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(runServices(desktop, SyncService.class) > 0);
        // the shelf reloads on the sync broadcast
        assertTrue(idleUntil(() -> shelf(grid).equals(Arrays.asList("Synced"))));
        // Position 0 is the Synced folder, the only top-level entry.
        grid.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Kept"), shelf(grid));
        Entry copy = engine().get(Entry.class, kept.getId());
        assertEquals(kept.getBid(), copy.getBid());
        // The copy arrives clean, with dirty 0 and the same bid, and the dropped book never comes
        // back.
        assertEquals(0, copy.getDirty().intValue());
        assertNull(engine().get(Entry.class, dropped.getId()));
    }

    @Test
    public void syncParamsHoldDirtyRowsChangedSinceTheLastSyncAndDeletedIds() {
        // The global user id is saved here and restored in the finally block so other tests keep
        // theirs.
        String before = HzPlatform.currentUserID;
        HzPlatform.currentUserID = "me";
        try {
            ISyncTimeEngine times = HzPlatform.getBeanFactory().getBean(ISyncTimeEngine.class);
            // another user logged in on this device before: their sync times stay their own
            User other = new User();
            other.setId("other");
            // Sync time rows are keyed by user and table, as the ids other_entry and me_catalog
            // below show, so each user's times stay separate.
            times.setUserSyncTime(other);
            User user = new User();
            user.setId("me");
            times.setUserSyncTime(user);
            // For "me", the entry table's last sync is now 1000, the cut-off for the rows below.
            times.updateSyncTime(Entry.class, 1000L);
            times.updateSyncUpdateBookTime(2000L);
            assertEquals(2000L, times.getSyncUpdateBookTime());
            assertEquals(0, engine().get(SyncTime.class, "other_entry").getSyncTimeMillis());
            assertEquals(0, engine().get(SyncTime.class, "other_syncbook").getSyncTimeMillis());
            // Saving chapters from the server stamps me's catalog time and leaves the other user's
            // at 0.
            HzPlatform.getBeanFactory().getBean(IBookChapterEngine.class)
                    .saveCatalogsFromServer(Arrays.asList(new BookChapter("b", "Chapter 1", 0)));
            assertEquals(0, engine().get(SyncTime.class, "other_catalog").getSyncTimeMillis());
            assertTrue(engine().get(SyncTime.class, "me_catalog").getSyncTimeMillis() > 0);
            // Rows given as id, dirty, deleted, ut and uid around the cut-off of 1000: only dirty
            // rows with ut above it are sent, and only this user's deleted rows with ut above it.
            row("changed", 1, 0, 1001, "me");
            row("before", 1, 0, 999, "me");
            row("clean", 0, 0, 1001, "me");
            row("gone", 0, 1, 1001, "me");
            row("goneBefore", 0, 1, 999, "me");
            row("othersGone", 0, 1, 1001, "other");

            // table names the table, ut is its last sync time as text, and data holds the dirty
            // rows and the deleted ids as JSON.
            Map<String, String> params = engine().getSyncParams(Entry.class);
            assertEquals("entry", params.get("table"));
            assertEquals("1000", params.get("ut"));
            JsonObject data = JsonParser.parseString(params.get("data")).getAsJsonObject();
            List<String> dirty = new ArrayList<String>();
            for (JsonElement row : data.getAsJsonArray("dirty")) {
                dirty.add(row.getAsJsonObject().get("id").getAsString());
            }
            // Only "changed" is sent: "before" is too old and "clean" is not dirty.
            assertEquals(Arrays.asList("changed"), dirty);
            // Deleted rows are sent as bare ids; goneBefore is too old and othersGone belongs to
            // the other user.
            assertEquals("[\"gone\"]", data.getAsJsonArray("deleted").toString());

            // a table that never synced sends nothing
            HzPlatform.getDatabase().delete("synctime", "tableName='entry'", null);
            // With the entry table's synctime row removed, the params are null rather than empty.
            assertNull(engine().getSyncParams(Entry.class));
        } finally {
            HzPlatform.currentUserID = before;
        }
    }

    @Test
    public void aFailedRequestStillAnswersItsHandler() throws Exception {
        List<Integer> answered = new ArrayList<Integer>();
        // Bound to the main looper, so idling that looper delivers the message.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answered.add(msg.what);
            }
        };
        // a book the server doesn't have: the request fails (404)
        HttpManager.requestAction(app(), "/static/book/none" + System.nanoTime(), new HashMap<String, String>(),
                HttpMethod.GET, handler, 4);
        assertTrue(idleUntil(() -> answered.equals(Arrays.asList(4))));
    }

    private static void row(String id, int dirty, int deleted, long ut, String uid) {
        // Builds a row with a fixed id and sets the sync fields directly, so dirty, deleted, ut
        // and uid take exactly these values.
        Entry entry = new Entry(id);
        entry.setDirty(dirty);
        entry.setDeleted(deleted);
        entry.setUt(ut);
        entry.setUid(uid);
        entry.save();
    }

    @Test
    public void serverCopyKeepsTheLocalFileAndDownloadState() {
        Entry local = entry("local", "Old name", 1, "b1", null);
        // Fields only the device knows: path, downloaded, uploaded and but.
        local.setPath("/sdcard/midetec/download/b1.txt");
        local.setDownloaded(1);
        local.setUploaded(0);
        local.setBut(77L);
        local.save();
        // The server's copy has the same id but sets only name and ut.
        Entry server = new Entry("local");
        server.setName("New name");
        server.setUt(5000L);
        // a server row with no local row yet (a book added on another device) is saved too
        Entry added = new Entry("added");
        added.setName("Added");
        // updateList merges: fields from the server replace the local ones, while path,
        // downloaded, uploaded and but keep their local values.
        engine().updateList(new ArrayList<Entry>(Arrays.asList(server, added)));
        assertEquals("Added", engine().get(Entry.class, "added").getName());

        Entry saved = engine().get(Entry.class, "local");
        assertEquals("New name", saved.getName());
        assertEquals(5000L, saved.getUt());
        assertEquals("/sdcard/midetec/download/b1.txt", saved.getPath());
        assertEquals(1, saved.getDownloaded());
        assertEquals(0, saved.getUploaded());
        assertEquals(77L, saved.getBut());
    }
}
