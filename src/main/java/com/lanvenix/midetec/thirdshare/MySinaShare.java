/*
 * Shares content to the Weibo client through a caller-supplied IWeiboShareAPI. share checks that
 * the client is installed and supports the SDK, registers the app, then uses the client's support
 * level to pick a multi-part message (text, image and web page) or a single text message. Each
 * send builds a request whose transaction id comes from the current time.
 */
package com.lanvenix.midetec.thirdshare;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.lanvenix.midetec.util.ToastUtils;

/**
 * @title Sina第三方分享
 */
public class MySinaShare {
    private Context mContext;
    private IWeiboShareAPI mWeiboShareAPI;

    public MySinaShare(IWeiboShareAPI mWeiboShareAPI, Context mContext) {
        super();
        this.mContext = mContext;
        this.mWeiboShareAPI = mWeiboShareAPI;
    }

    /**
     * 分享数据
     * 
     * @param shareContent
     *            内容
     */
    public void share(String shareContent, Bitmap shareImage, String shareTitle, String shareLink) {
        // checkEnvironment(boolean)检查微博客户端是否已安装并符合当前 WeiboSDK 的基本要求，不符合时直接提示。
        if (!mWeiboShareAPI.checkEnvironment(true)) {
            ToastUtils.showToast(mContext, "您尚未安装微博客户端");
            return;
        }
        // Registration has to come before sendRequest so that the client accepts the request.
        mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

        // isWeiboAppSupportAPI()将检测微博客户端是否支持 SDK 。如果返回true，则表示当前微博客户端支持，否则返回为false。
        // getWeiboAppSupportAPI()
        // 获取当前客户端版本信息，据此决定发送多条消息还是单条消息。
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            // For example, a support level of 10351 or above sends text, image and web page. A
            // lower level falls back to text only, and the image and title are dropped.
            if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351 // 此版本及以上支持多条消息分享
            ) {
                sendMultiMessage(shareContent, shareImage, shareTitle, shareLink);
            } else {
                sendSingleMessage(shareContent, shareLink);
            }
        } else {
            ToastUtils.showToast(mContext,
                    "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本");
        }
    }

    /**
     * 通过多媒体消息的方式发送
     * 
     * @param shareContent
     */
    private void sendMultiMessage(String shareContent, Bitmap shareImage, String shareTitle, String shareLink) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = shareContent;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(shareImage);

        WebpageObject webpage = new WebpageObject();
        // A fresh GUID for each share gives every web page object its own identifier.
        webpage.identify = Utility.generateGUID();
        webpage.title = shareTitle;
        webpage.description = shareContent;
        // The same bitmap serves as both the shared image and the page thumbnail.
        webpage.setThumbImage(shareImage);
        webpage.actionUrl = shareLink;
        
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        weiboMessage.mediaObject = webpage;

        // 发送请求消息到微博，唤起微博分享界面
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Two requests built in the same millisecond would get the same transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(request);
    }

    /**
     * 通过发送单条消息
     * 
     * @param shareContent
     */
    private void sendSingleMessage(String shareContent, String shareLink) {
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        TextObject textObj = new TextObject();
        // The link is appended with no separator, so "abc" plus a link starting "http" reads
        // "abchttp…".
        textObj.text = shareContent+ shareLink;
        weiboMessage.mediaObject = textObj;

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }
}
