/*
 * Bridges xUtils download callbacks to a DownListener: success passes on the ResponseInfo,
 * progress passes on total and current, and failure is not passed on.
 */
package com.lanvenix.midetec.service;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvenix.midetec.listener.DownListener;

import java.io.File;

public class MyRequestCallBack extends RequestCallBack<File> {
    private DownListener listener;

    @Override
    public void onFailure(HttpException exception,String msg) {

    }

    @Override
    public void onSuccess(ResponseInfo<File> info) {
        if(listener != null){
            listener.onSuccess(info);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        // isUploading is dropped, so DownListener.down receives upload and download progress
        // alike. With no listener set, the events go nowhere.
        super.onLoading(total, current, isUploading);
        if(listener !=null){
            listener.down(total,current);
        }
    }

    public void setDownListener(DownListener listener){
        this.listener=listener;
    }
}
