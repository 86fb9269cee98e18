// Stand-in for the Sina Weibo Android SDK: written from this app's calls only.
// It plays an installed Weibo client that supports multi-object messages; every sent request is
// kept in sentRequests for tests to read, and no answer ever comes back.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the stand-in {@link IWeiboShareAPI}.
 */
public class WeiboShareSDK {

    /** The support level of the stand-in client; multi-object messages need 10351 or more. */
    private static final int SUPPORT_API = 10351;

    /** Every request passed to {@link IWeiboShareAPI#sendRequest}, oldest first. */
    public static final List<BaseRequest> sentRequests = Collections.synchronizedList(new ArrayList<BaseRequest>());

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean checkEnvironment(boolean showDownloadDialog) {
                return true;
            }

            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                // This is a fixed true here; the SDK answers from the installed Weibo client.
                return true;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return SUPPORT_API;
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                sentRequests.add(request);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }
        };
    }
}
