/*
 * Checks the app's start-up. The database must hold a table for each expected name, the registry
 * must map each name to a class, and the bean factory must serve the engines. It also checks that
 * the launcher restores a remembered user from the stored config and goes straight to the shelf.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.midetec.database.TableClassRegist;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.util.MD5Utils;

import java.util.HashSet;
import java.util.Set;

import org.geometerplus.android.fbreader.Apps;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The start from the manifest's Application, and the session restore. */
public class StartTest extends AppTestCase {

    /**
     * Each name must exist both as an SQLite table and in the registry of table classes.
     */
    private static final String[] TABLES = { "user", "contacts", "entry", "activities", "pmessage",
            "searchword", "synctime", "catalog", "bookmark", "threadmessage", "threadcontacts" };

    @Test
    public void startCreatesEveryRegisteredTableAndTheBeanFactory() {
        SQLiteDatabase db = HzPlatform.getDatabase();
        Set<String> tables = new HashSet<String>();
        // sqlite_master lists the tables that actually exist in the database.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        TableClassRegist regist = HzPlatform.getTableClassRegist();
        for (String table : TABLES) {
            // The table name is the assertion message, so a failure names the missing table.
            assertTrue(table, tables.contains(table));
            assertNotNull(table, regist.getClass(table));
        }
        assertNotNull(HzPlatform.getBeanFactory().getBean(IEntryEngine.class));
    }

    @Test
    public void launcherRestoresTheRememberedUserAndOpensTheShelf() {
        User user = new User();
        user.setName("reader");
        user.setEmail("reader@shelfapp.example");
        user.setPassword(MD5Utils.getMD5("secret1"));
        user.save();
        // The launcher restores the session from uid, ue and pw in the user config, which match
        // the user row saved above.
        Apps.userConfig.put("uid", user.getId());
        Apps.userConfig.put("ue", user.getEmail());
        Apps.userConfig.put("pw", user.getPassword());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The restored user is set both on the application object and as HzPlatform.currentUserID.
        assertEquals(user.getId(), app().user.getId());
        assertEquals(user.getId(), HzPlatform.currentUserID);
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DesktopActivity.class.getName(), next.getComponent().getClassName());
        // The shelf is started with is_login set to true, and the launcher finishes itself.
        assertTrue(next.getBooleanExtra("is_login", false));
        assertTrue(home.isFinishing());
        // The user engine can also find the restored user by id.
        assertNotNull(HzPlatform.getBeanFactory().getBean(IUserEngine.class).getUserById(user.getId()));
    }
}
