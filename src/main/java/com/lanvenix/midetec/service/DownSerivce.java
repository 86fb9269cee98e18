/*
 * Downloads a book file for each Entry handed to it, then fetches and stores that book's chapter
 * list. onHandleIntent reads the Entry and passes it to HttpManager.downFile with a listener. On
 * success, updateLocal records the saved file's path and requestCatalog sends a GET for the
 * catalog by bid. The reply arrives as a CATALOG_BACK message on a new HandlerThread, where
 * ServiceHandler parses and saves the chapters. On a 404 the Entry is marked as failed.
 */
package com.lanvenix.midetec.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IBookChapterEngine;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.listener.RequestListener;
import com.lanvenix.midetec.network.HttpManager;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownSerivce extends IntentService {
    private static final String TAG = "DownSerivce";
    /**
     * The message code the catalog request replies with and ServiceHandler switches on; both uses
     * must share this value.
     */
    private final static int CATALOG_BACK = 20;

    public DownSerivce() {
        super("DownService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Entry entry = intent.getParcelableExtra(BundleParamName.DOWN_BOOK);
        // An intent with no Entry under DOWN_BOOK is dropped without logging.
        if(entry != null){
            Logger.i(TAG, "downService:接收文件:" + entry.getName());
            HttpManager.downFile(getBaseContext(), entry, intent.getBooleanExtra(BundleParamName.LAST_SYNC_BOOK, false), new RequestListener<ResponseInfo<File>>() {
                @Override
                public void downSuccess(Entry entry, ResponseInfo<File> fileInfo) {
                    // The download is recorded before the catalog request is sent.
                    updateLocal(entry, fileInfo);
                    requestCatalog(entry);
                }

                @Override
                public void downFail(Exception exception, Entry entry) {
                    Logger.i(TAG,entry.getName() + "下载失败...");
                    if(exception != null){
                        if(exception instanceof HttpException){
                            HttpException temp= (HttpException) exception;
                            // Only an HTTP 404 marks the Entry as failed; other codes and non-HTTP
                            // exceptions are only logged above.
                            if(temp.getExceptionCode() == 404){
                                //未发布
                                setEntryDownFail(entry);
                            }
                        }
                    }
                }
            });

        }
    }

    private void setEntryDownFail(Entry entry){
        if(entry !=null){
            HzPlatform.getBeanFactory().getBean(IEntryEngine.class).setBookDownFailed(entry);
        }
    }

    private void updateLocal(Entry entry, ResponseInfo<File> fileInfo){
        // A null fileInfo or an empty path leaves the Entry untouched.
        if(fileInfo != null){
            String filePath = fileInfo.result.getAbsolutePath();
            if (!TextUtils.isEmpty(filePath)) {
                entry.setPath(filePath);
                HzPlatform.getBeanFactory().getBean(IEntryEngine.class).updateDownloaded(entry);
            }
        }
    }

    private void requestCatalog(Entry entry){
        Map<String,String> params = new HashMap<>();
        params.put("bid",entry.getBid());

        // Each call starts its own HandlerThread, and the reply is handled on that thread's
        // Looper. handleMessage quits the Looper afterwards so the thread can end.
        HandlerThread thread=new HandlerThread("IntentService[downService]");
        thread.start();
        Handler mHandler=new ServiceHandler(thread.getLooper());

        HttpManager.requestAction(getBaseContext(), NetWorkConfig.BOOK_CATALOG, params, HttpRequest.HttpMethod.GET, mHandler, CATALOG_BACK);
        Logger.i(TAG, entry.getName()+"--> 请求目录");
    }



    private final class ServiceHandler extends Handler{
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CATALOG_BACK:
                    // String.valueOf turns a null obj into "null", and that string is what
                    // JsonUtils.isSuccess then receives.
                    String result=String.valueOf(msg.obj);
                    if(JsonUtils.isSuccess(result)){
                        // A reply that is not judged a success stores nothing and is not retried.
                        List<BookChapter> catalogs = JsonUtils.getArray(result, BookChapter.class);
                        HzPlatform.getBeanFactory().getBean(IBookChapterEngine.class).saveCatalogsFromServer(catalogs);

                    }
                    break;
            }
            // the handler thread is only needed for this single response
            getLooper().quit();
        }
    }
}
