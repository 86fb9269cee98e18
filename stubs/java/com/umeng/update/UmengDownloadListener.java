// Stand-in for the Umeng update SDK: written from this app's calls only.
package com.umeng.update;

/**
 * Follows the download of an update.
 */
public interface UmengDownloadListener {

    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
