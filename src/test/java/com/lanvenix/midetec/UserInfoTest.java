/*
 * Robolectric tests for the user-settings screen opened from the shelf's left-menu button: log
 * out, the name, email, phone and password screens, the Wi-Fi-only switch, About with its update
 * check, feedback, PromptManager's dialogs, and the input checks made before any request. Each
 * test first calls signIn, which registers a fresh account on the server that StandInServer
 * starts, or localUser, which keeps a user on the device only; only then does it open a screen.
 * open clicks a control and builds whichever activity the click started. waitFor polls while
 * advancing the main looper, so network replies and finish() calls delivered there get to run.
 * stored reads the user back from the store, so each check sees what a screen saved.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.MD5Utils;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.UserUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.Apps;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The user-settings screen, opened from the shelf's left menu, and its screens. */
public class UserInfoTest extends AppTestCase {

    /**
     * The plain password: signIn sends and keeps only its MD5, while the password screens type it
     * raw as the current password.
     */
    private static final String PASSWORD = "secret1";

    /**
     * Runs before every test, so each request a test makes has a server to reach.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Checks first, so a condition that already holds returns at once; otherwise it makes up to
     * 200 rounds of a 50 ms sleep plus a 50 ms main-looper advance (about 10 seconds) before the
     * final assertTrue fails the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /** Sends one request through the app's client and waits for its reply. */
    private String post(String path, Map<String, String> params) throws Exception {
        // A one-slot array, because the lambda can capture only effectively final locals yet must
        // store the reply.
        final String[] reply = new String[1];
        // String.valueOf turns a null msg.obj into "null", so even an empty reply ends the wait in
        // post; returning true marks the message handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            reply[0] = String.valueOf(msg.obj);
            return true;
        });
        // The reply comes back only through the handler above, which runs on the main looper, so
        // post waits in waitFor until it has been delivered.
        new NetWorkManager(app(), path, handler, 1, params, NetWorkManager.POST_REQUEST).execute();
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Registers a new account on the server and keeps its session the way LoginActivity does. */
    private User signIn() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "settings");
        // nanoTime makes the email unique, so registering again never collides with an account
        // that already exists on the server.
        params.put("email", "set" + System.nanoTime() + "@shelfapp.example");
        params.put("password", MD5Utils.getMD5(PASSWORD));
        User user = JsonUtils.getObject(post("/api/register", params), User.class);
        // The password is set from the local hash, so the saved session and the database row both
        // hold MD5(PASSWORD), which the password test compares against.
        user.setPassword(MD5Utils.getMD5(PASSWORD));
        app().user = user;
        UserUtils.saveInfo(user.getEmail(), user.getPassword());
        UserUtils.saveUserToDB(user);
        return user;
    }

    /** A user kept on this device only, for the screens that never reach the server. */
    private void localUser() {
        User user = new User();
        user.setName("reader");
        user.save();
        app().user = user;
        app().setCurrentUserId(user.getId());
    }

    /**
     * Reads through IUserEngine by HzPlatform.currentUserID, so assertions check what the screens
     * wrote to the store rather than the in-memory app().user.
     */
    private static User stored() {
        return HzPlatform.getBeanFactory().getBean(IUserEngine.class).getUserById(HzPlatform.currentUserID);
    }

    /** Clicks a control and builds the activity the click started. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int id) throws Exception {
        // getNextStartedActivity takes the intent the click started; if the click started nothing,
        // next is null and the test fails here.
        from.findViewById(id).performClick();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Class<T> clazz = (Class<T>) Class.forName(next.getComponent().getClassName());
        // The activity is built with that same intent, so its extras arrive, and setup() takes it
        // through create, start and resume.
        return Robolectric.buildActivity(clazz, next).setup().get();
    }

    /**
     * A fresh shelf without extras; the return type assumes its left-menu button starts
     * UserInfoActivity.
     */
    private static UserInfoActivity settings() throws Exception {
        return open(Robolectric.buildActivity(DesktopActivity.class).setup().get(), R.id.iv_navigation_left_menu);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * The tests confirm through the negative button; idling afterwards runs whatever the click
     * posted before the next check.
     */
    private static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Wraps the code in the smallest error JSON, giving the same text the app shows for it, e.g.
     * code 114 for the refused unbind below.
     */
    private String error(int code) {
        return JsonUtils.getErrorInfo(app(), "{\"error_code\":\"" + code + "\"}");
    }

    @Test
    public void logOutEndsTheSessionClosesTheSocketAndGoesHome() throws Exception {
        signIn();
        // The shelf starts with the open and socket extras, and the test waits until
        // BaseActivity.socket reports connected, so logging out has a live socket to close.
        Intent shelf = new Intent(app(), DesktopActivity.class).putExtra("open", true).putExtra("socket", true);
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class, shelf).setup().get();
        waitFor(() -> BaseActivity.socket.isConnect());
        UserInfoActivity settings = open(desktop, R.id.iv_navigation_left_menu);

        settings.findViewById(R.id.rl_userset_more_exit).performClick();
        confirmDialog();

        assertEquals(HomeActivity.class.getName(),
                Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(desktop.isFinishing() && settings.isFinishing());
        assertFalse(app().isLogin);
        assertTrue(app().loginOut);
        assertEquals("", Apps.userConfig.getString("uid"));
        // The socket closes asynchronously, so it is polled rather than checked once.
        waitFor(() -> !BaseActivity.socket.isConnect());
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "after");
        // An update sent after logging out comes back with error code 10, showing the server no
        // longer accepts the session.
        assertEquals("10", JsonUtils.getErrorCode(post("/api/user/update", params)));
    }

    @Test
    public void changeName() throws Exception {
        signIn();
        ChangeUserNameActivity screen = open(settings(), R.id.rl_set_user_name);
        type(screen, R.id.et_user_name, "renamed");
        screen.findViewById(R.id.iv_navigation_menu).performClick();
        // The new name goes through the server, so the test waits for the screen to finish rather
        // than checking straight away.
        waitFor(screen::isFinishing);
        assertEquals("renamed", stored().getName());
    }

    @Test
    public void bindAnotherEmailAndTheServerRefusesToUnbindTheOnlySignIn() throws Exception {
        signIn();
        UserInfoActivity settings = settings();
        ChangeUserEmailActivity screen = open(settings, R.id.rl_set_user_email);
        String email = "other" + System.nanoTime() + "@shelfapp.example";
        type(screen, R.id.et_user_email, email);
        screen.findViewById(R.id.iv_navigation_menu).performClick();
        waitFor(screen::isFinishing);
        assertEquals(email, stored().getEmail());
        assertEquals(0, stored().getEmail_vs());

        // Reopened from the same settings screen; the email is now the account's only sign-in, so
        // the unbind is refused with code 114, the screen stays open and the email is kept.
        screen = open(settings, R.id.rl_set_user_email);
        screen.findViewById(R.id.tv_do_unbind).performClick();
        confirmDialog();
        waitFor(() -> error(114).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(email, stored().getEmail());
    }

    @Test
    public void bindPhoneWithTheCodeFromTheServerThenUnbindIt() throws Exception {
        signIn();
        UserInfoActivity settings = settings();
        final ChangeUserPhoneActivity screen = open(settings, R.id.rl_set_user_phone);
        String nanos = String.valueOf(System.nanoTime());
        // "13" plus the last nine digits of nanoTime gives an eleven-digit number that differs on
        // each run, e.g. nanos ending 123456789 gives 13123456789.
        String phone = "13" + nanos.substring(nanos.length() - 9);
        type(screen, R.id.et_user_phone, phone);
        screen.findViewById(R.id.bt_next).performClick();
        waitFor(() -> screen.findViewById(R.id.ll_container_verify_code).getVisibility() == View.VISIBLE);
        // The verification code is taken from the server log: the six-digit group in the SMS line
        // for this phone.
        type(screen, R.id.et_verify_code, StandInServer.lastInLog("SMS to " + phone + ": code (\\d{6})"));
        screen.findViewById(R.id.iv_navigation_menu).performClick();
        waitFor(screen::isFinishing);
        assertEquals(phone, stored().getPhone());

        // Unlike the email, the phone can be unbound, and the stored phone becomes empty.
        ChangeUserPhoneActivity again = open(settings, R.id.rl_set_user_phone);
        again.findViewById(R.id.tv_do_unbind).performClick();
        confirmDialog();
        waitFor(again::isFinishing);
        assertEquals("", stored().getPhone());
    }

    @Test
    public void changePasswordAndTheServerRefusesAWrongOldOne() throws Exception {
        signIn();
        UserInfoActivity settings = settings();
        ChangeUserPwdActivity screen = open(settings, R.id.rl_set_user_password);
        type(screen, R.id.et_now_pasd, PASSWORD);
        type(screen, R.id.et_new_pasd, "changed2");
        type(screen, R.id.et_repeat_pasd, "changed2");
        screen.findViewById(R.id.iv_navigation_menu).performClick();
        waitFor(screen::isFinishing);
        // The store keeps the hash, so the expected value is MD5 of the new password.
        assertEquals(MD5Utils.getMD5("changed2"), stored().getPassword());

        screen = open(settings, R.id.rl_set_user_password);
        // PASSWORD is no longer the current password, so the server answers 113, the screen stays
        // open and the stored hash is still that of changed2.
        type(screen, R.id.et_now_pasd, PASSWORD);
        type(screen, R.id.et_new_pasd, "changed3");
        type(screen, R.id.et_repeat_pasd, "changed3");
        screen.findViewById(R.id.iv_navigation_menu).performClick();
        waitFor(() -> error(113).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(MD5Utils.getMD5("changed2"), stored().getPassword());
    }

    @Test
    public void wifiOnlySwitchIsObeyedByAllowDownload() throws Exception {
        // A local user is enough, since the switch and allowDownload never reach the server.
        localUser();
        UserInfoActivity settings = settings();
        assertTrue(HzPlatform.allowDownload());
        settings.findViewById(R.id.switch_wifi).performClick();
        assertTrue(Apps.userConfig.getBoolean("wifi_download"));
        // With the switch on and no Wi-Fi connection reported, downloads are refused.
        assertFalse(HzPlatform.allowDownload());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed ConnectivityManager now reports a connected Wi-Fi network, and downloads
        // are allowed again.
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(HzPlatform.allowDownload());
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateCheckFindsNone() throws Exception {
        localUser();
        AboutActivity about = open(settings(), R.id.rl_userset_more_about);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        about.findViewById(R.id.rl_check_newversion).performClick();
        // The update check shows a dialog while it runs; once that dialog has closed, the toast
        // holds the result.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app().getString(R.string.update_has_no_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsStoredAndItsIdClosesTheScreen() throws Exception {
        User user = signIn();
        FeedBackActivity screen = open(settings(), R.id.rl_feed_back);
        // nanoTime keeps the title unique, so the log match below can only find this run's entry.
        String title = "Idea " + System.nanoTime();
        type(screen, R.id.et_feedback_name, title);
        type(screen, R.id.et_feedback_content, "More fonts, please.");
        screen.findViewById(R.id.tv_send_feed).performClick();
        waitFor(screen::isFinishing);
        assertEquals(app().getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // Pattern.quote makes the title match literally, and the user id ties the logged feedback
        // to the account that signed in.
        assertNotNull(StandInServer.lastInLog("feedback (\\S+) from " + user.getId() + ": " + Pattern.quote(title)));
    }

    @Test
    public void timeOutDialogIsShownAndTheProgressStaysForItsTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No server is involved; a plain activity hosts the dialogs.
        PromptManager.showTimeOutDialog(activity, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        PromptManager.showAutoDimissProgressDialog(activity, "wait", 3000);
        Dialog progress = ShadowDialog.getLatestDialog();
        // One second into the 3000 ms, the progress dialog must still be showing; waitFor then
        // allows up to about ten seconds for it to close on its own.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    /** The checks on the screens' input, each of which stops before any request is sent. */
    @Test
    public void inputChecksStopBeforeTheRequest() throws Exception {
        // A local user has no server session, so each rejection below must come from the screen's
        // own checks.
        localUser();
        UserInfoActivity settings = settings();
        ChangeUserNameActivity name = open(settings, R.id.rl_set_user_name);
        // A one-letter name is refused with user_name_error_info3.
        type(name, R.id.et_user_name, "r");
        name.findViewById(R.id.iv_navigation_menu).performClick();
        assertEquals(app().getString(R.string.user_name_error_info3), ShadowToast.getTextOfLatestToast());
        // With the spaces trimmed this equals the current name "reader", and the screen finishes
        // at once, with no waiting for a request.
        type(name, R.id.et_user_name, " reader ");
        name.findViewById(R.id.iv_navigation_menu).performClick();
        assertTrue(name.isFinishing());

        ChangeUserPwdActivity pwd = open(settings, R.id.rl_set_user_password);
        type(pwd, R.id.et_now_pasd, "old1");
        type(pwd, R.id.et_new_pasd, "new1");
        // The new password and its repeat differ, so pasd_not_same is shown.
        type(pwd, R.id.et_repeat_pasd, "new2");
        pwd.findViewById(R.id.iv_navigation_menu).performClick();
        assertEquals(app().getString(R.string.pasd_not_same), ShadowToast.getTextOfLatestToast());
        // Now all three fields match, so the new password equals the current one and pasd_is_same
        // is shown.
        type(pwd, R.id.et_now_pasd, "new2");
        type(pwd, R.id.et_new_pasd, "new2");
        pwd.findViewById(R.id.iv_navigation_menu).performClick();
        assertEquals(app().getString(R.string.pasd_is_same), ShadowToast.getTextOfLatestToast());

        ChangeUserPhoneActivity phone = open(settings, R.id.rl_set_user_phone);
        // A five-digit code is refused for its length before any request is made.
        type(phone, R.id.et_verify_code, "12345");
        phone.findViewById(R.id.iv_navigation_menu).performClick();
        assertEquals(app().getString(R.string.verify_code_length_error), ShadowToast.getTextOfLatestToast());
        // Neither rejected screen may have finished.
        assertFalse(pwd.isFinishing() || phone.isFinishing());
    }
}
