/*
 * Gives the contacts and chat tests real network round trips. Before each test it makes sure
 * StandInServer answers and starts counting finished syncs per table from the app's sync
 * broadcasts. Accounts are made with register() and driven over HTTP with post(), and their
 * session cookies let socket() open separate socket.io clients for the other side of a chat.
 * waitFor() paces every wait: each round it moves the main looper on, runs each SyncService start
 * on one shared service instance, and polls a condition. next(), logIn(), socket() and
 * appSocketUp() all depend on it.
 */
package com.lanvenix.midetec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.lanvenix.midetec.network.websocket.WebSocket;
import com.lanvenix.midetec.service.SyncManager;
import com.lanvenix.midetec.service.SyncService;
import com.lanvenix.midetec.util.MD5Utils;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the contacts and chat tests: accounts on the stand-in server, the log-in screen, the
 * sync service run as the app starts it, and plain socket.io clients for the other side.
 */
public abstract class SocialCase extends AppTestCase {

    /** An account made on the server, with its session cookie. */
    static final class Account {
        /**
         * cookie holds only the name=value part of Set-Cookie, ready to send as a Cookie header;
         * id is the account id from the register response.
         */
        String id, name, email, cookie;
    }

    /**
     * Every socket opened through socket() is kept here so that closeSockets can disconnect it.
     */
    private final List<Socket> sockets = new ArrayList<Socket>();
    /**
     * Created at the first SyncService start that waitFor sees and reused for later starts within
     * the same test.
     */
    private ServiceController<SyncService> syncService;
    /** Finished syncs (status 20 or 30) by table. */
    private final int[] synced = new int[8];

    @Before
    public void setUpSocial() throws Exception {
        // start() returns at once when a server already answers, so the server is launched at most
        // once per JVM.
        StandInServer.start();
        // frames only as the clock moves on: the chat's load row spins for ever
        ShadowChoreographer.setPaused(true);
        // A table is counted only when sync_status is one of the two complete statuses. The
        // sync_table index must lie in 0..7, or the array write throws.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra("sync_status", 0);
                if (status == SyncManager.SYNC_STATUS_COMPLETE_HAS_RESULT || status == SyncManager.SYNC_STATUS_COMPLETE_NO_RESULT) {
                    synced[intent.getIntExtra("sync_table", 0)]++;
                }
            }
        }, new IntentFilter("com.midetec.sync"));
    }

    /**
     * JUnit builds a fresh instance for each test, so this list holds only the current test's
     * sockets.
     */
    @After
    public void closeSockets() throws Exception {
        for (Socket socket : sockets) {
            socket.disconnect();
        }
    }

    /**
     * Tests poll this to wait until a given table has finished syncing at least once.
     */
    int synced(int table) {
        return synced[table];
    }

    /**
     * The e-mail is unique by nanoTime, so each test registers new accounts. The password is sent
     * as the MD5 of secret1, and logIn later types secret1 itself.
     */
    static Account register(String name) throws Exception {
        Account account = new Account();
        account.name = name;
        account.email = "social" + System.nanoTime() + "@shelfapp.example";
        HttpURLConnection connection = request(null, "/api/register", "name", name, "email", account.email,
                "password", MD5Utils.getMD5("secret1"));
        String cookie = connection.getHeaderField("Set-Cookie");
        // For a header such as "sid=abc; Path=/", everything before the first ';' is kept, giving
        // sid=abc; a header with no ';' throws here.
        account.cookie = cookie.substring(0, cookie.indexOf(';'));
        account.id = new JSONObject(body(connection)).getString("id");
        return account;
    }

    /**
     * Sends the form with the account's cookie and returns the response body as text.
     */
    static String post(Account account, String path, String... params) throws Exception {
        return body(request(account, path, params));
    }

    /**
     * params alternate names and values, and each value is URL-encoded: ("email", "a b") gives
     * email=a+b, with pairs joined by '&'. An odd count throws on the missing value.
     */
    private static HttpURLConnection request(Account account, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // setDoOutput turns the request into a POST, and writing the body sends it; the response
        // is read later by body() or getHeaderField().
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.reader-service.example" + path).openConnection();
        connection.setDoOutput(true);
        if (account != null) {
            connection.setRequestProperty("Cookie", account.cookie);
        }
        connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return connection;
    }

    /**
     * Copies the response in 4 KB chunks until read() reports the end, then decodes it as UTF-8.
     */
    private static String body(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /** Logs in on the login screen and opens the shelf it starts, which syncs. */
    DesktopActivity logIn(Account account) throws Exception {
        // The login click does not start the next screen at once, so next() keeps the looper and
        // syncs running until the shelf's intent appears, then builds it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email_editor)).setText(account.email);
        ((EditText) login.findViewById(R.id.et_pasd_editor)).setText("secret1");
        login.findViewById(R.id.tv_login).performClick();
        return Robolectric.buildActivity(DesktopActivity.class, next(login)).setup().get();
    }

    /** The intent of the next activity this one starts (waits at most 10 s). */
    Intent next(Activity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it polled, because captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the main looper a frame on and the sync service for each start the app asked for,
     * until the condition holds (at most 10 s); other services are left out.
     */
    boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms of looper time plus a 20 ms sleep give about 10 s. The sleep lets
        // network threads deliver, and a timeout returns false for the caller to assert.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Intent started;
            // Each round drains the queue of started services, but only SyncService starts run,
            // through onStartCommand with the round number as the start id.
            while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (SyncService.class.getName().equals(started.getComponent().getClassName())) {
                    if (syncService == null) {
                        syncService = Robolectric.buildService(SyncService.class).create();
                    }
                    syncService.get().onStartCommand(started, 0, i);
                }
            }
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A socket.io client carrying the account's cookie, connected. */
    Socket socket(Account account) throws Exception {
        // forceNew gives each call its own connection rather than one shared per URL, so two
        // accounts never share a session.
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.extraHeaders = Collections.singletonMap("Cookie", Collections.singletonList(account.cookie));
        Socket socket = IO.socket("http://socket.example:80", options);
        sockets.add(socket);
        socket.connect();
        // The connection is awaited through waitFor, so the looper and syncs keep running
        // meanwhile.
        waitFor(() -> socket.connected());
        return socket;
    }

    /**
     * True once the app's own WebSocket singleton reports a connection within waitFor's limit.
     */
    boolean appSocketUp() throws Exception {
        return waitFor(() -> WebSocket.getInstance(RuntimeEnvironment.getApplication()).isConnect());
    }
}
