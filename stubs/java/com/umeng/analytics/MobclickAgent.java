// Stand-in for the Umeng analytics SDK: written from this app's calls only. It records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page-time reporting; every call does nothing.
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
