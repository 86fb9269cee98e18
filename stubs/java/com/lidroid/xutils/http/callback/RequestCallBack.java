// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's calls only.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Receives the outcome of an HttpUtils request. Every method is called on the main thread.
 */
public abstract class RequestCallBack<T> {

    /**
     * Progress of the body being sent (isUploading true) or received (false). total is -1 while
     * the length is unknown. Does nothing by default.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /**
     * xUtils 2 also has onStart and onCancelled; this stub has neither.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is the exception's message. */
    public abstract void onFailure(HttpException error, String msg);
}
