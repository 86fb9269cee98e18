/*
 * Base class for a task: subclasses implement run, and postRun gets its result on the UI thread.
 * preRun shows a progress dialog when the flag is set, and startTask dismisses it before calling
 * postRun. preRun must be called first, from the UI thread, so that the dialog startTask dismisses
 * is the one on screen.
 */
package com.lanvenix.midetec.util;

import android.app.Activity;
import android.text.TextUtils;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.ui.MyProgressDialog;

/**
 * 任务执行后回调结果接口抽象类
 */
public abstract class TaskCallback<E> {
	
	/**
	 * Decides both whether preRun shows a dialog and whether startTask dismisses one.
	 */
	private boolean showProgressDialog;
    private String msg = null;
    private MyProgressDialog progressDialog = null;
    private Activity activity;

	public TaskCallback(Activity context, boolean isDialogShow) {
		this(context,isDialogShow,null);
	}
	
	public TaskCallback(Activity context) {
		this(context,false,null);
	}
	public TaskCallback(Activity ctx, boolean isDialogShow,String msg) {
		this.activity = ctx;
		this.showProgressDialog=isDialogShow;
		this.msg=TextUtils.isEmpty(msg)?ctx.getString(R.string.third_loading):msg;
		this.progressDialog=new MyProgressDialog(ctx,msg);
	}
   
   
    /**
	 * 当 任务执行完毕 就会回调此方法
	 * @param e 执行后的结果数据
	 */
	public void postRun(E e) {

	};



    /**
     * 运行任务的抽象方法
     */
    public abstract E run();
    
    
    
    /**
     * 运行前对话框状态
     */
    public void preRun() {
    	if (showProgressDialog) {
            // Replaces the dialog made in the constructor, so startTask later dismisses this one.
            progressDialog=new MyProgressDialog(activity,msg);
            progressDialog.show();
        }
    }
    
    /**
     * 开始执行任务、并回调postRun方法
     */
    public void startTask(){
    	// run executes on the thread that calls startTask and blocks it. Only the dismiss and
    	// postRun are moved to the UI thread.
    	final E e = run();
    	if (activity != null) {
	        activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	if(showProgressDialog && progressDialog != null){
	            		progressDialog.dismiss();
	            	}
	            	postRun(e);
	            }
	        });
    	}
    }

}
