/*
 * Shared setup and helpers for the book tests. StandInServer is started before each test; entries
 * reaches the entry engine through the platform's bean factory; and the other helpers save shelf
 * rows, read a URL as text, write text files and register an account.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IEntryEngine;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.geometerplus.android.fbreader.Apps;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Helpers of the book tests: the server, waiting, shelf rows, files, an account. */
public abstract class BookCase extends AppTestCase {

    @Before
    public void startServer() throws Exception {
        // Runs before each test of every subclass; AppTestCase's @After method clears the statics
        // afterwards.
        StandInServer.start();
    }


    static IEntryEngine entries() {
        return HzPlatform.getBeanFactory().getBean(IEntryEngine.class);
    }

    /**
     * Saves a new row marked dirty, with the current time as ut. A null pid puts it at the top
     * level, and the tests use type 0 for folders.
     */
    static Entry entry(String id, String name, int type, String bid, String pid) {
        Entry entry = new Entry(id);
        entry.setName(name);
        entry.setType(type);
        entry.setBid(bid);
        entry.setPid(pid);
        entry.setDirty(1);
        entry.setUt(System.currentTimeMillis());
        entry.save();
        return entry;
    }

    static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // The body is decoded as UTF-8, so Chinese book names compare correctly.
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /** A text file of about size bytes. */
    static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder("Chapter 1 " + file.getName() + "\n\n");
        // Stops at the first sentence that reaches size, so the text is at least size characters
        // long; e.g. size 10 is already met by the header line.
        while (text.length() < size) {
            text.append("The ferry crossed the river again. ");
        }
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        return file;
    }

    /** Registers a new account on the register screen; returns the intent that opens the shelf. */
    static Intent register() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) regist.findViewById(R.id.et_name_editor)).setText("shelf" + System.nanoTime() % 100000);
        ((EditText) regist.findViewById(R.id.et_email_editor)).setText("shelf" + System.nanoTime() + "@shelfapp.example");
        ((EditText) regist.findViewById(R.id.et_pasd_editor)).setText("secret1");
        // Name, email and password are filled in before the click sends the registration; the
        // nanoTime suffixes keep both unique.
        regist.findViewById(R.id.tv_regist).performClick();
        Intent[] shelf = new Intent[1];
        // Polls until the register screen starts its next activity, the shelf; the stored cookie
        // shows the login session was kept.
        assertTrue(idleUntil(() -> (shelf[0] = Shadows.shadowOf(regist).getNextStartedActivity()) != null));
        assertNotNull(Apps.userConfig.getString("cookie"));
        return shelf[0];
    }
}
