// Stand-in for the Umeng update SDK: written from this app's calls only.
// The update check always answers that there is no update.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks for a newer version of the app. As there never is one, no dialog is shown and nothing
 * is downloaded, so the dialog and download listeners are never called.
 */
public class UmengUpdateAgent {
    /** The status {@link UmengUpdateListener#onUpdateReturned} gets when there is no update. */
    private static final int STATUS_NO_UPDATE = 1;

    private static volatile UmengUpdateListener sUpdateListener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
    }

    /** Checks for an update, honouring the user's settings. */
    public static void update(Context context) {
        answerNoUpdate();
    }

    /** Checks for an update whatever the settings. */
    public static void forceUpdate(Context context) {
        answerNoUpdate();
    }

    /** Shows the dialog for an available update; there never is one, so nothing is shown. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }

    private static void answerNoUpdate() {
        final UmengUpdateListener listener = sUpdateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }
}
