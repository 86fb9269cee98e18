/*
 * Activity registered as an IWXAPIEventHandler whose onReq and onResp callbacks take no action on
 * the requests and responses they receive.
 */
package com.lanvenix.midetec.wxapi;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

}
