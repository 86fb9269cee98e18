/*
 * Shares a web link to WeChat, either to one chat or to the timeline. The constructor creates the
 * API and registers it under the app id from resources. Both public methods build the same webpage
 * message through toShareMessage and differ only in the scene.
 */
package com.lanvenix.midetec.thirdshare;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.lanvenix.midetec.R;

public class MyWeixinShare {
    private Context mContext;
    private IWXAPI api;

    public MyWeixinShare(Context mContext) {
        this.mContext = mContext;
        api = WXAPIFactory.createWXAPI(this.mContext, this.mContext.getString(R.string.weixin_app_id));
        api.registerApp(this.mContext.getString(R.string.weixin_app_id));
    }

    public void shareLinkWithOne(String shareLink, String shareTitle, String shareContent, Bitmap shareBitmap) {
        toShareMessage(shareLink, shareTitle, shareContent, shareBitmap, false);
    }

    public void shareLinkWithCircle(String shareLink, String shareTitle, String shareContent, Bitmap shareBitmap) {
        toShareMessage(shareLink, shareTitle, shareContent, shareBitmap, true);
    }

    private void toShareMessage(String shareLink, String shareTitle, String shareContent, Bitmap shareBitmap, boolean isCircle) {
        WXWebpageObject msgObj = new WXWebpageObject();
        msgObj.webpageUrl = shareLink;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = msgObj;
        msg.title = shareTitle;
        msg.description = shareContent;
        // The bitmap becomes the thumbnail shown on the shared link card.
        msg.setThumbImage(shareBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond clock keeps transaction strings distinct between requests: "img"
        // followed by the current time.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // isCircle true selects the timeline scene; false selects a one-to-one chat session.
        req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

}
