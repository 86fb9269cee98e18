// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Helpers for building share messages.
 */
public class Utility {

    private Utility() {
    }

    /** A new random identifier for a media object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
