package com.lanvenix.midetec;

import android.os.Looper;

import com.lanvenix.midetec.network.websocket.WebSocket;
import com.lanvenix.midetec.preference.ConfigManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.geometerplus.android.fbreader.Apps;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: Robolectric creates Apps from the manifest before each test; the
 * process-wide statics the app keeps are cleared after it, so the next test starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Stands for the platform's handler, which the app's crash handler hands on to. */
    private static final Thread.UncaughtExceptionHandler PLATFORM_HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // The exception is printed instead of ending the test process.
            ex.printStackTrace();
        }
    };

    static {
        // The handler is installed in a static block, before Apps is created, so the app's crash
        // handler finds this one as the handler to pass errors on to.
        Thread.setDefaultUncaughtExceptionHandler(PLATFORM_HANDLER);
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    protected static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms give the 10 s limit.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            // The condition is checked after idling, so work the last step posted has already run.
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    protected Apps app() {
        return (Apps) RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the requests and image loads still running end and their answers reach the main
     * looper now (at most 10 s): posted later, they would touch this test's views in the next
     * test's setup.
     */
    protected static void finishBackgroundWork() throws Exception {
        ThreadPoolExecutor[] pools = new ThreadPoolExecutor[2];
        Class<?>[] owners = { HttpUtils.class, BitmapUtils.class };
        for (int i = 0; i < owners.length; i++) {
            // The executors sit in private static EXECUTOR fields, read by reflection in the same
            // order as owners.
            Field executor = owners[i].getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            pools[i] = (ThreadPoolExecutor) executor.get(null);
        }
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            boolean busy = false;
            for (ThreadPoolExecutor pool : pools) {
                // A pool counts as busy while a task is running or still queued.
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            // This returns once both pools and the main looper are idle. On timeout it simply
            // returns, without failing the test.
            if (!busy && Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @After
    public void resetStatics() throws Exception {
        // Background work is finished first, so late answers meet this test's state before it is
        // cleared.
        finishBackgroundWork();
        // The app replaces the default handler, so it is put back for the next test.
        Thread.setDefaultUncaughtExceptionHandler(PLATFORM_HANDLER);
        BaseActivity.INIT = false;
        BaseActivity.socket = null;
        // The app's WebSocket is a process-wide singleton: each test starts without the last one's.
        Field webSocket = WebSocket.class.getDeclaredField("socket");
        webSocket.setAccessible(true);
        // The old socket is destroyed before its reference is dropped, so it does not linger into
        // the next test.
        if (webSocket.get(null) != null) {
            ((WebSocket) webSocket.get(null)).destroy();
        }
        webSocket.set(null, null);
        BaseActivity.network_status = 0;
        BaseActivity.network_change = false;
        HzPlatform.setCurrentEntry(null);
        com.tencent.tauth.Tencent.clearTestIdentity();
        Field context = ConfigManager.class.getDeclaredField("context");
        context.setAccessible(true);
        // The static context would otherwise point at this test's application.
        context.set(null, null);
        // The cached managers belong to the old context, so they are cleared with it.
        Field managers = ConfigManager.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
    }
}
