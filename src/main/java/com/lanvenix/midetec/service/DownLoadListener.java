/*
 * A single callback that reports download progress as a total and the current amount so far.
 */
package com.lanvenix.midetec.service;

public interface DownLoadListener {
    void onLoading(long total, long current);
}
