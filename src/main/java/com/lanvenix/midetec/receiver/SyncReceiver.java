/*
 * Routes each broadcast either to a SyncListener or, when it carries a single book, to DownSerivce
 * as a download request.
 */
package com.lanvenix.midetec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.listener.SyncListener;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.service.DownSerivce;

public class SyncReceiver extends BroadcastReceiver {
	private static final String TAG = "SyncReceiver";

	public static final String SYNC_DATA="sync_datas";
	private SyncListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A non-zero SYNC_TABLE reaches the listener only when one is set. With no listener, the
		// broadcast falls to the else branch and starts a download if it also carries an Entry.
		if (listener != null
				&& intent.getIntExtra(BundleParamName.SYNC_TABLE, 0) != 0){
			listener.syncReceiver(context,intent);
		}else {
			Entry entry=intent.getParcelableExtra(BundleParamName.DOWN_BOOK);
			if(entry != null){
				Intent downService=new Intent(context,DownSerivce.class);
				downService.putExtra(BundleParamName.DOWN_BOOK, entry);
				// The flag is copied only when true, because DownSerivce reads it with false as
				// the default anyway.
				if(intent.getBooleanExtra(BundleParamName.LAST_SYNC_BOOK, false)){
					downService.putExtra(BundleParamName.LAST_SYNC_BOOK, true);
				}
				context.startService(downService);
			}
		}
	}

	public void setSyncListener(SyncListener listener) {
		this.listener = listener;
	}
}
