// Stand-in for the Umeng update SDK: written from this app's calls only.
package com.umeng.update;

/**
 * Receives the result of an update check on the main thread.
 */
public interface UmengUpdateListener {

    /**
     * {@code updateStatus}: 0 update available, 1 no update, 2 not on Wi-Fi, 3 timed out;
     * {@code updateInfo} is null unless an update is available.
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
