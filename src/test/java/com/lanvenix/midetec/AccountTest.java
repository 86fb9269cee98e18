/*
 * Drives the app's account activities end to end under Robolectric against StandInServer, which is
 * started before each test and whose log is read back with regular expressions to learn SMS codes,
 * mailed passwords and received bug reports. Helpers type into views, poll the main looper through
 * idleUntil until a screen opens or a toast, error text or flag appears, post forms straight to
 * the server to create the accounts a test starts from, and switch the shadowed connectivity to
 * simulate offline use or a returning network. The first tests follow whole flows from the
 * screens; the later ones check input validation, mapping of server error codes, offline login and
 * the forced logout.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvenix.midetec.cache.FileCache;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.network.ResponseCode;
import com.lanvenix.midetec.thirdshare.MySinaOauth;
import com.lanvenix.midetec.util.IOUtils;
import com.lanvenix.midetec.util.MD5Utils;
import com.lanvenix.midetec.util.UncaughtExceptionHandler;
import com.lanvenix.midetec.util.UserUtils;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.Apps;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens against the stand-in server: crash report, register by e-mail and by
 * phone, log in online and offline, silent re-login and forced logout, QQ login, reset password;
 * then the rules they rest on.
 */
public class AccountTest extends AppTestCase {

    /**
     * Plain password used throughout; it passes the client checks, and accounts made directly by
     * this class hold its MD5 digest rather than the plain text.
     */
    private static final String PASSWORD = "secret1";

    @Before
    public void setUp() throws Exception {
        // Runs before every test; tests keep their accounts apart through unique addresses rather
        // than by clearing server state.
        StandInServer.start();
    }


    /** The next activity the given one starts, waiting for the server's reply. */
    private static Intent next(final Activity activity) throws Exception {
        // One-element array lets the anonymous Callable hand the found intent back, since captured
        // locals must be effectively final.
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so it is kept
                // on the first hit instead of being asked for again.
                next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // If the wait ends with no activity started, the test fails here with a readable message
        // instead of a null pointer later.
        assertNotNull("no screen was opened", next[0]);
        return next[0];
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Only the target class name is compared; extras and flags of the intent are not checked.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static boolean toastIs(final int resId) throws Exception {
        return idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast that a later one replaced
                // does not count; the static method reaches strings through Apps.getAppContext.
                return Apps.getAppContext().getString(resId).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Sets the text directly, with no focus change or key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String string(int resId) {
        return app().getString(resId);
    }

    /**
     * nanoTime makes every address new, so registering on a server that keeps earlier accounts
     * never collides with an existing one.
     */
    private static String uniqueEmail(String prefix) {
        return prefix + System.nanoTime() + "@shelfapp.example";
    }

    /** POSTs a form straight to the server (to make an account a test starts from). */
    private static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://www.reader-service.example" + path).openConnection();
        // With output enabled HttpURLConnection sends the request as a POST.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // getInputStream throws an IOException for an HTTP error status, so such a reply fails the
        // calling test instead of being returned.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            bytes.write(buf, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the reply declares.
        return bytes.toString("UTF-8");
    }

    private static String registerOnServer(String email) throws Exception {
        // The password field carries the MD5 digest of PASSWORD, matching what tests later compare
        // against the stored user.
        String reply = post("/api/register", "name", "reader", "email", email, "password", MD5Utils.getMD5(PASSWORD));
        // The server signals failures with an error_code field; the reply itself becomes the
        // failure message.
        assertFalse(reply, reply.contains("error_code"));
        return reply;
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network is marked connected or disconnected to match the flag.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Wi-Fi is cleared so mobile is the only network the app can see, and its state alone
        // decides whether it is online.
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /** The network goes away and comes back, as NetStatusReceiver hears it. */
    private void networkReturns() {
        // Sends a disconnect and then a connect broadcast, idling the main looper after each so
        // receivers run while the shadowed state matches the broadcast they handle.
        setNetwork(false);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        setNetwork(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static User storedUser(String id) {
        // Looks the user up through the IUserEngine bean from HzPlatform's bean factory, so the
        // test sees what the app itself stored under that id.
        return HzPlatform.getBeanFactory().getBean(IUserEngine.class).getUserById(id);
    }

    // ----- the screens -----

    @Test
    public void crashIsLoggedReportedAndUploadedAtTheNextStart() throws Exception {
        // In a JVM's first test AppTestCase's static block runs after Apps.onCreate and replaces
        // the app's handler; install it again as Apps.onCreate does.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionHandler)) {
            // UncaughtExceptionHandler is given the application so it can write the log and start
            // the report screen.
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(app()));
        }
        // Deleting the log first means its content comes from this crash alone, and the file's
        // later absence shows it was uploaded.
        final File bugs = new File(FileCache.logFile, "bugs.txt");
        bugs.delete();
        // nanoTime makes the message unique, so the contains check below cannot match an entry
        // from an earlier run.
        String message = "shelf crashed " + System.nanoTime();
        // The handler is called directly instead of throwing, so the test thread survives the
        // simulated crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException(message));

        final String log = IOUtils.getFileContent(bugs);
        assertTrue(log, log.contains(message));
        // The report screen is started from the application context, so its intent is read from
        // the application's shadow.
        Intent toReport = Shadows.shadowOf(app()).getNextStartedActivity();
        // The crash opens BugReportActivity, which the test builds itself from the recorded
        // intent.
        assertOpens(BugReportActivity.class, toReport);
        BugReportActivity screen = Robolectric.buildActivity(BugReportActivity.class, toReport).setup().get();
        assertEquals(string(R.string.bug_report), text(screen, R.id.report_text));

        // The server logs the trimmed length of each report it receives.
        final String report = "bug report (\\w+) from \\S+: " + log.trim().length() + " characters";
        // The last matching entry before startup is remembered, so a report of the same length
        // from an earlier run is not taken for this one.
        final String before = StandInServer.lastInLog(report);
        // Building HomeActivity stands in for the next start of the app, which uploads the pending
        // log.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String last = StandInServer.lastInLog(report);
                // Both must hold: the log file is gone and the server has logged a report newer
                // than the one seen before.
                return !bugs.exists() && last != null && !last.equals(before);
            }
        }));
    }

    @Test
    public void registerByEmailOpensTheShelf() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric only records started activities, so each click is followed by building the
        // next screen from its intent.
        home.findViewById(R.id.tv_home_regist).performClick();
        Intent toRegist = Shadows.shadowOf(home).getNextStartedActivity();
        assertOpens(RegistActivity.class, toRegist);
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, toRegist).setup().get();

        regist.findViewById(R.id.tv_agrin_service).performClick();
        Intent terms = Shadows.shadowOf(regist).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, terms).setup().get();
        // The terms screen's WebView is asked, through its shadow, which URL it last loaded.
        String termsUrl = Shadows.shadowOf((WebView) web.findViewById(R.id.wb_try_read)).getLastLoadedUrl();
        assertEquals(string(R.string.service_link), termsUrl);
        // The terms link must also answer with HTTP 200, not just be configured.
        assertEquals(200, ((HttpURLConnection) new URL(termsUrl).openConnection()).getResponseCode());

        String email = uniqueEmail("regist");
        type(regist, R.id.et_name_editor, "reader");
        type(regist, R.id.et_email_editor, email);
        type(regist, R.id.et_pasd_editor, PASSWORD);
        regist.findViewById(R.id.tv_regist).performClick();

        // Registration replies asynchronously, so next waits for the shelf to be opened.
        assertOpens(DesktopActivity.class, next(regist));
        // After registration app().user holds the new account, and the stored copy carries the
        // typed address.
        assertEquals(email, storedUser(app().user.getId()).getEmail());
        // The session cookie from the server's reply is kept in userConfig under the key cookie.
        assertTrue(Apps.userConfig.getString("cookie").contains("connect.sid"));
    }

    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        // The remainder has at most eight digits and %08d pads it, so the number always has eleven
        // digits, e.g. a remainder of 4567 gives 13900004567.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.et_name_editor, "phoner");
        // The phone number goes into the same field as an e-mail address; with a number there the
        // flow continues to SMS activation.
        type(regist, R.id.et_email_editor, phone);
        type(regist, R.id.et_pasd_editor, PASSWORD);
        regist.findViewById(R.id.tv_regist).performClick();

        Intent toActivate = next(regist);
        assertOpens(ActivatedActivity.class, toActivate);
        // The six-digit code is captured from the server's log entry for the SMS sent to this
        // number.
        String code = StandInServer.lastInLog("SMS to " + phone + ": code (\\d{6})");
        assertNotNull(code);
        ActivityController<ActivatedActivity> controller = Robolectric.buildActivity(ActivatedActivity.class, toActivate).setup();
        ActivatedActivity activate = controller.get();
        type(activate, R.id.et_sms_editor, code);
        activate.findViewById(R.id.tv_regist).performClick();

        assertOpens(DesktopActivity.class, next(activate));
        // Once activated, the stored user carries the phone number instead of an e-mail address.
        assertEquals(phone, storedUser(app().user.getId()).getPhone());
        controller.pause().stop().destroy(); // its countdown ends with it
    }

    @Test
    public void logInStoresTheCookieAndTheUser() throws Exception {
        String email = uniqueEmail("login");
        // The account exists on the server only, so the login must go through the network.
        registerOnServer(email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email_editor, email);
        type(login, R.id.et_pasd_editor, PASSWORD);
        login.findViewById(R.id.tv_login).performClick();

        Intent toDesktop = next(login);
        assertOpens(DesktopActivity.class, toDesktop);
        assertTrue(Apps.userConfig.getString("cookie").contains("connect.sid"));
        // The desktop is started from the login's intent before the stored user is read back by
        // the uid kept in userConfig.
        Robolectric.buildActivity(DesktopActivity.class, toDesktop).setup();
        User stored = storedUser(Apps.userConfig.getString("uid"));
        assertEquals(email, stored.getEmail());
        // The stored password is the MD5 digest, the same value registerOnServer sent.
        assertEquals(MD5Utils.getMD5(PASSWORD), stored.getPassword());
    }

    @Test
    public void logInOfflineAgainstTheStoredUser() throws Exception {
        User user = new User();
        user.setName("offline");
        user.setEmail(uniqueEmail("offline"));
        user.setPassword(MD5Utils.getMD5(PASSWORD));
        // Saved only in the app's store and never sent to the server, so just the offline path can
        // accept this account.
        user.save();
        // The network is down before the screen is built, so the click takes the offline branch.
        setNetwork(false);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email_editor, user.getEmail());
        type(login, R.id.et_pasd_editor, PASSWORD);
        login.findViewById(R.id.tv_login).performClick();

        // No wait is needed: offline login opens the desktop during the click itself.
        assertOpens(DesktopActivity.class, Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(user.getId(), app().user.getId());
        assertEquals(user.getId(), Apps.userConfig.getString("uid"));
        assertEquals(string(R.string.no_network_login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkReturnLogsInSilently() throws Exception {
        String email = uniqueEmail("relogin");
        registerOnServer(email);
        // The ue and pw keys give the app the address and password digest it uses to log in again
        // without the screens.
        Apps.userConfig.put("ue", email);
        Apps.userConfig.put("pw", MD5Utils.getMD5(PASSWORD));
        Robolectric.buildActivity(DesktopActivity.class).setup();

        networkReturns();

        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The app's isLogin flag turning true shows the background login finished.
                return app().isLogin;
            }
        }));
        assertTrue(Apps.userConfig.getString("cookie").contains("connect.sid"));

        // a failed login is tried again with the full address it was sent to
        final String[] reply = new String[1];
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", MD5Utils.getMD5(PASSWORD));
        // The URL names port 80 explicitly; the reply body arrives as msg.obj on the main looper's
        // handler.
        new NetWorkManager(app(), "http://www.reader-service.example:80/api/login", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = (String) msg.obj;
            }
        }, 1, params, NetWorkManager.POST_REQUEST).execute();
        // Waits until the handler has stored the reply body.
        assertTrue(idleUntil(() -> reply[0] != null));
        assertTrue(reply[0], reply[0].contains(email));
    }

    @Test
    public void qqLoginIsCancelledWithoutAnIdentityAndOpensTheShelfWithOne() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without a test identity the QQ click ends in a cancel toast and opens no screen.
        home.findViewById(R.id.tv_home_qq_login).performClick();
        assertTrue(toastIs(R.string.oauth_cancel));
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
        // a Weibo authorization without a token is reported as failed
        new MySinaOauth(app()) {}.onComplete(new Bundle());
        assertTrue(toastIs(R.string.oauth_error));

        // A unique openId keeps each run's third-party account new.
        String openId = "QQ" + System.nanoTime();
        // With a test identity the authorization succeeds and the app logs in with it.
        Tencent.setTestIdentity(openId, "token-" + openId, "QQ reader", "http://qzapp.example/figure.png");
        home.findViewById(R.id.tv_home_qq_login).performClick();

        Intent desktop = next(home);
        assertOpens(DesktopActivity.class, desktop);
        // The logged-in user travels to the desktop as a serializable extra under valid_success.
        User user = (User) desktop.getSerializableExtra("valid_success");
        assertEquals("QQ reader", user.getName());
        assertTrue(app().isThird);
        // The third-party id is kept in userConfig next to the app's own uid.
        assertEquals(openId, Apps.userConfig.getString("third_uid_value"));
        assertEquals(user.getId(), Apps.userConfig.getString("uid"));
    }

    @Test
    public void resetPasswordMailsANewPasswordThatLogsIn() throws Exception {
        String email = uniqueEmail("reset");
        registerOnServer(email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pasd).performClick();
        Intent toFind = Shadows.shadowOf(login).getNextStartedActivity();
        assertOpens(FindPasdActivity.class, toFind);
        // The reset screen is built from the intent the forgot-password link recorded.
        FindPasdActivity find = Robolectric.buildActivity(FindPasdActivity.class, toFind).setup().get();
        type(find, R.id.et_email_editor, email);
        find.findViewById(R.id.tv_send_email).performClick();

        assertTrue(toastIs(R.string.email_send_success));
        // Pattern.quote keeps the dots in the address literal; the group captures the password
        // mailed by the server.
        String newPassword = StandInServer.lastInLog("MAIL to " + Pattern.quote(email) + ": .*New password: (\\w+)");
        // Logging in with the digest of the mailed password proves the server replaced the old
        // one.
        String reply = post("/api/login", "email", email, "password", MD5Utils.getMD5(newPassword));
        assertFalse(reply, reply.contains("error_code"));
    }

    // ----- the rules -----

    @Test
    public void loginAndRegisterChecksRejectBadInput() {
        // A detached TextView receives the error text the checks write.
        TextView error = new TextView(app());
        String[][] loginCases = {
                { "", PASSWORD, string(R.string.user_name_error_info1) },
                { "a@b.cn", "", string(R.string.user_pasd_error_info1) },
                { "a", PASSWORD, string(R.string.user_name_error_info3) },
                { "a@b.cn", "s", string(R.string.user_pasd_error_info3) },
                { "reader@shelfapp", PASSWORD, string(R.string.user_name_error_info2) },
                { "139-1234", PASSWORD, string(R.string.user_name_error_info2) },
                { "a@b.cn", "sec ret", string(R.string.user_pasd_error_info2) },
        };
        for (String[] c : loginCases) {
            // Clearing the text first means each asserted message comes from this case's call
            // alone.
            error.setText(null);
            assertFalse(c[0] + "/" + c[1], UserUtils.checkInfo(error, c[0], c[1]));
            assertEquals(c[0] + "/" + c[1], c[2], error.getText().toString());
        }
        // An eleven-digit phone number with a valid password passes as a login name.
        assertTrue(UserUtils.checkInfo(error, "13912345678", PASSWORD));

        String md5 = MD5Utils.getMD5(PASSWORD);
        // Each row holds a name, an e-mail address and the message expected for them.
        String[][] registCases = {
                { "reader", "", string(R.string.user_email_eeror_info1) },
                { "", "a@b.cn", string(R.string.user_name_error_info1) },
                { "r", "a@b.cn", string(R.string.user_name_error_info3) },
                { "my reader", "a@b.cn", string(R.string.user_name_error_info2) },
                { "reader", "a@@b.cn", string(R.string.user_name_error_info2) },
        };
        for (String[] c : registCases) {
            error.setText(null);
            // Only the message is asserted; the return value is not checked.
            UserUtils.checkRegistInfo(app(), null, 1, error, c[0], md5, c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], error.getText().toString());
        }
    }

    @Test
    public void serverErrorCodesAreShownAsTheirMessages() throws Exception {
        final String email = uniqueEmail("errors");
        registerOnServer(email);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email_editor, email);
        // A wrong password on an existing account must show the text of server_error_code_105.
        type(login, R.id.et_pasd_editor, "wrong1");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return string(R.string.server_error_code_105).equals(text(login, R.id.tv_error_info));
            }
        }));

        // Registering the same address again must show the text of server_error_code_101.
        final RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.et_name_editor, "again");
        type(regist, R.id.et_email_editor, email);
        type(regist, R.id.et_pasd_editor, PASSWORD);
        regist.findViewById(R.id.tv_regist).performClick();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return string(R.string.server_error_code_101).equals(text(regist, R.id.tv_error_info));
            }
        }));

        // A code with no message of its own falls back to the generic server_error_code_0 text.
        assertEquals(string(R.string.server_error_code_0), ResponseCode.getResponseCode(app()).getValue(999));

        // a reply that isn't JSON, as when no server answers, shows the generic error
        String noCode = string(R.string.server_error_code_0);
        // Replies are fed to handleMessage directly, so no server is involved for these cases.
        login.handleMessage(Message.obtain(null, LoginActivity.USER_LOGIN, ""));
        assertEquals(noCode, text(login, R.id.tv_error_info));
        // An HTML body, as a gateway error would return, must also map to the generic message.
        regist.handleMessage(Message.obtain(null, RegistActivity.USER_REGIST, "<html>Bad Gateway</html>"));
        assertEquals(noCode, text(regist, R.id.tv_error_info));
        ActivityController<ActivatedActivity> activate = Robolectric.buildActivity(ActivatedActivity.class).setup();
        activate.get().handleMessage(Message.obtain(null, 3, "")); // its register reply
        assertEquals(noCode, ShadowToast.getTextOfLatestToast());
        // The screen is taken through to destroy so it stops its countdown before the next test.
        activate.pause().stop().destroy();
    }

    @Test
    public void offlineLoginRejectsAWrongPasswordAndAnUnknownAccount() {
        User user = new User();
        user.setEmail(uniqueEmail("known"));
        user.setPassword(MD5Utils.getMD5(PASSWORD));
        // The account exists only in the app's store, so only the offline path can check it.
        user.save();
        setNetwork(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.et_email_editor, user.getEmail());
        type(login, R.id.et_pasd_editor, "wrong1");
        login.findViewById(R.id.tv_login).performClick();
        // Offline checks run during the click, so the error is asserted with no waiting.
        assertEquals(string(R.string.user_password_error), text(login, R.id.tv_error_info));

        type(login, R.id.et_email_editor, uniqueEmail("stranger"));
        type(login, R.id.et_pasd_editor, PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        // An address the app does not hold cannot be checked offline and is reported as no
        // network.
        assertEquals(string(R.string.no_netwrok), text(login, R.id.tv_error_info));
        // Neither failed attempt opens the desktop.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusedBackgroundLoginForcesTheLogout() throws Exception {
        String email = uniqueEmail("refused");
        registerOnServer(email);
        Apps.userConfig.put("ue", email);
        // The stored digest no longer matches the registered password, so the server refuses the
        // background login.
        Apps.userConfig.put("pw", MD5Utils.getMD5("changed1"));
        // A uid is stored so the test can see it cleared by the logout.
        Apps.userConfig.put("uid", "old-id");
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();

        networkReturns();

        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog appears after the asynchronous refusal, so the test waits for it to
                // be showing.
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.user_info_has_change), Shadows.shadowOf(dialog).getMessage().toString());
        // Confirming the dialog starts the logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posts to the main looper before the checks below.
        ShadowLooper.idleMainLooper();

        // Logout sets loginOut and clears the stored address and uid.
        assertTrue(app().loginOut);
        assertTrue(TextUtils.isEmpty(Apps.userConfig.getString("ue")));
        assertTrue(TextUtils.isEmpty(Apps.userConfig.getString("uid")));
        // The desktop finishes and the home screen is opened in its place.
        assertTrue(desktop.isFinishing());
        assertOpens(HomeActivity.class, Shadows.shadowOf(desktop).getNextStartedActivity());
    }
}
