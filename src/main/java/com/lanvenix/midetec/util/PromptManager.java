/*
 * Shows the app's toasts, progress dialogs and alert dialogs through static helpers that callers
 * invoke with a Context or Activity. Progress dialogs are tracked in two separate ways.
 * showProgressDialog keeps only the newest dialog in one static field, which closeProgressDialog
 * dismisses. showNotitleProgressDialog adds each dialog to a static list, which
 * closeAllProgressDialog dismisses and empties. The timeout and warning dialogs share one static
 * builder field. The other alert dialogs use local builders. The showOnThreadToast variants post
 * to the main looper, so they can be called from worker threads.
 */
package com.lanvenix.midetec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.ui.MyProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PromptManager {
	public final static String TAG="PromptManager";
	private static final boolean isShow =false;
	/**
	 * Holds only the dialog from the latest showProgressDialog call. Each call overwrites it, so
	 * an earlier dialog still on screen can no longer be reached through closeProgressDialog.
	 */
	private static ProgressDialog dialog;
	/**
	 * Shared by showTimeOutDialog and showWarnDialog, and replaced with a new Builder on every
	 * call.
	 */
	private static Builder builder;
	/**
	 * Collects every dialog from showNotitleProgressDialog until closeAllProgressDialog dismisses
	 * and removes them.
	 */
	private static List<ProgressDialog> dialogs=new ArrayList<ProgressDialog>();
	public static void showToast(final Context context, final int msgResId) {
		Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(final Context context, final String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Posting to the main looper's Handler moves Toast creation onto the UI thread, whichever
	 * thread the caller is on.
	 */
	public static void showOnThreadToast(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showToast(context, msg);
			}
		});
	}

	/**
	 * The resource id is turned into text on the caller's thread before the post.
	 */
	public static void showOnThreadToast(final Context context, final int msgResId) {
		showOnThreadToast(context, context.getString(msgResId));
	}

	/**
	 * Uses a fixed loading message and no title. It replaces the static dialog that
	 * closeProgressDialog acts on.
	 */
	public static void showProgressDialog(final Context context) {
		Logger.i(TAG, "显示progressDialog对话框");
		dialog=new MyProgressDialog(context);
		dialog.setMessage("请等候，数据加载中...");
		dialog.setCancelable(true);//设置成false 之后 无法取消对话框
		dialog.show();
	}
	
	/**
	 * Same as the no-message overload, but adds the app icon and app name as the title.
	 */
	public static void showProgressDialog(final Context context,String msg) {
		Logger.i(TAG, "显示progressDialog对话框");
		dialog=new MyProgressDialog(context);
		dialog.setIcon(R.drawable.default_icon);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(msg);
		dialog.setCancelable(true);//设置成false 之后 无法取消对话框
		dialog.show();
	}
	
	public static void showAutoDimissProgressDialog(final Context context, String msg,long showTime) {
		// This local variable hides the static field, so closeProgressDialog never reaches this
		// dialog.
		ProgressDialog dialog;
		// A non-positive showTime uses the plain constructor. A positive one is the dialog's
		// minimum show time, so the dismiss below closes it only after showTime ms.
		if(showTime <=0 )
			dialog=new MyProgressDialog(context);
		else 
			dialog=new MyProgressDialog(context,showTime);
		dialog.setMessage(TextUtils.isEmpty(msg)?context.getString(R.string.pull_to_refresh_refreshing_label):msg);
		dialog.show();
		dialog.dismiss();
	}

	/**
	 * Resolves the string resource and delegates, so this dialog also becomes the one tracked in
	 * the static field.
	 */
	public static void showProgressDialog(final Context context, int resId) {
		showProgressDialog(context, context.getString(resId));
		
	}
	
	/**
	 * Each call adds one more dialog to the list. Three calls leave three dialogs open until
	 * closeAllProgressDialog runs.
	 */
	public static void showNotitleProgressDialog(final Context context, String msg) {
		ProgressDialog dialog=new MyProgressDialog(context);
		dialogs.add(dialog);
		dialog.setMessage(TextUtils.isEmpty(msg)?context.getString(R.string.pull_to_refresh_refreshing_label):msg);
		dialog.setCancelable(true);//设置成false 之后 无法取消对话框
		dialog.show();
	}
	
	/**
	 * Removing through the iterator while looping avoids a ConcurrentModificationException. It
	 * leaves the list empty afterwards.
	 */
	public static void closeAllProgressDialog(){
		if(dialogs.size()>0){
			Iterator<ProgressDialog> iterator=dialogs.iterator();
			while (iterator.hasNext()) {
				ProgressDialog dialog=iterator.next();
				if(dialog!=null){
					dialog.dismiss();
				}
				iterator.remove();
			}
		}
	}
	
	/**
	 * Fills the shared builder and shows it. The negative button, labelled as confirm, calls
	 * manager.execute() to retry.
	 */
	public static void showTimeOutDialog(final Activity context, final NetWorkManager manager) {
		builder = new Builder(context);
		builder.setIcon(R.drawable.default_icon);
		builder.setTitle(R.string.app_name);
		builder.setMessage("网络连接超时,是否重新连接?");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				manager.execute();
			}
		});
		// The button labelled cancel only closes the dialog, and no retry is made.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * A resid of -1 means no icon is set. An empty msg is replaced in the view by the
	 * operate_success string.
	 */
	public static void showSuccessToast(final Activity activity,int resid,String msg) {
		final Toast toast=Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		// Centres the toast on screen, offset by 1 on x and 16 on y.
		toast.setGravity(Gravity.CENTER, 1, 16);
		View view = View.inflate(activity, R.layout.prompt_item, null);
		AnimationUtils.startAlphaAnimation(view, 0.5F, 1.0F, 10);
		if(resid!=-1){
			ImageView image=(ImageView) view.findViewById(R.id.iv_icon);
			image.setBackgroundResource(resid);
		}
		TextView text=(TextView) view.findViewById(R.id.tv_text);
		text.setText(msg);
		if(TextUtils.isEmpty(msg))
			text.setText(R.string.operate_success);
		toast.setView(view);
		toast.show();	
		// A background thread sleeps 1000 ms and then cancels the toast on the UI thread. This
		// shortens it below the LENGTH_SHORT duration.
		new Thread(){  
            public void run() {  
                SystemClock.sleep(1000);  
                  
                activity.runOnUiThread(new Runnable() {  
                    public void run() {  
                        toast.cancel();  
                    }  
                });  
            };  
        }.start(); 
	}
	
	public static void showSuccessToast(final Activity activity,String msg) {
		showSuccessToast(activity, -1, msg);
	}

	/**
	 * The caller's listener is attached to the negative slot under the ok label. The positive slot
	 * carries a cancel-labelled button that just dismisses.
	 */
	public static void showDialog(final Context context, String msg,OnClickListener listener){
		Builder builder = new Builder(context);
		builder.setIcon(R.drawable.default_icon);
		builder.setTitle(R.string.app_name);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.filebrowse_scan_cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.ok, listener).show();
	}
	
	public static void showDialog(final Context context, int resId, OnClickListener listener) {
		showDialog(context, context.getResources().getString(resId), listener);
	}
	
	public static void showWarnDialog(Activity context, String message, OnClickListener listener) {
		// Locking on the class keeps two threads from interleaving their setup of the shared
		// builder field.
		synchronized (PromptManager.class) {
			builder = new Builder(context);
			builder.setIcon(R.drawable.default_icon);
			builder.setTitle(R.string.app_name);
			builder.setMessage(message);
			// With cancel disabled, back and outside taps do nothing, so the dialog closes only
			// through its single ok button.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, listener);
			builder.show();
		}
	}
	public static void showWarnDialog(Activity context,int resId, OnClickListener listener) {
		showWarnDialog(context, context.getResources().getString(resId), listener);
	}
	/**
	 * Three buttons: delete runs delListener, the neutral cancel dismisses, and ok runs listener.
	 */
	public static void showBookDownDialog(Activity activity, OnClickListener listener,OnClickListener delListener) {
		AlertDialog alertDialog =new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(R.string.prompt_download_book_without_wifi)
				.setNegativeButton(R.string.delete,delListener)
				.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.ok,listener).create();
		alertDialog.show();
	}
	/**
	 * Here cancel sits in the positive slot and dismisses, delete runs delListener, and the
	 * neutral download button runs listener.
	 */
	public static void showBookDeleteOrDownDialog(Activity activity, OnClickListener listener,OnClickListener delListener) {
		AlertDialog alertDialog =new AlertDialog.Builder(activity).setTitle(R.string.qoodr_alter)
				.setMessage(R.string.native_delete)
				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
					}
				})
				.setNegativeButton(R.string.delete, delListener)
				.setNeutralButton(R.string.download, listener)
				.create();
		alertDialog.show();
	}
	/**
	 * Dismisses only the dialog held in the static field. The field is not cleared, so a second
	 * call dismisses the same dialog again.
	 */
	public static void closeProgressDialog() {
		if (dialog != null) { 
			dialog.dismiss();
		}
	}
	public static void showNoNetWork(final Context context){	
		new AlertDialog.Builder(context).setIcon(R.drawable.default_icon)
        .setTitle(R.string.app_name)
        .setMessage("当前无网络")
        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens the system wireless settings screen. The other button has a null listener,
                // so it only closes the dialog.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(intent);
            }  
        })
        .setNegativeButton("知道了", null)
        .show();
	}
	/**
	 * The dialog is built on context, but confirming finishes activity. These can be two different
	 * objects.
	 */
	public static void showExitSystem(final Context context, final Activity activity) {
		new AlertDialog.Builder(context).setIcon(R.drawable.default_icon)
        .setTitle(R.string.app_name)
        .setMessage("是否退出应用")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                activity.finish();
            }  
        })
        .setNegativeButton("取消", null)
        .show();		
	}

}
