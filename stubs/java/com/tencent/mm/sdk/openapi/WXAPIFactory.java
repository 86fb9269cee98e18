// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): written from this app's calls only.
// There is no WeChat client: every sent request is kept in sentRequests for tests to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the stand-in {@link IWXAPI}.
 */
public class WXAPIFactory {

    /** Every request passed to {@link IWXAPI#sendReq}, oldest first. */
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always true; WeChat's SDK fails without a WeChat client.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentRequests.add(req);
                return true;
            }
        };
    }
}
