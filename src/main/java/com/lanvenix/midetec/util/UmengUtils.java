/*
 * Runs an update check through UmengUpdateAgent as soon as a subclass is constructed, then reports
 * the result to the user. The check is skipped when the stored "update" flag is set, unless the
 * caller asked for a manual check. A click on either handled dialog button sets that flag.
 * Subclasses supply onCheckFinish, which is called at the start of every result callback.
 */
package com.lanvenix.midetec.util;

import android.content.Context;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.lanvenix.midetec.R;

import org.geometerplus.android.fbreader.Apps;

public abstract class UmengUtils {

	/**
	 * handsUpdate marks a manual check: it bypasses the stored flag, uses forceUpdate instead of
	 * update, and turns on toasts for the no-update, wifi and timeout results.
	 */
	public UmengUtils(Context context,boolean handsUpdate) {
		checkNewVersion(context, handsUpdate);
	}

	private void checkNewVersion(final Context context, final boolean handsUpdate) {
		if (!Apps.userConfig.getBoolean("update") || handsUpdate) {

			// The dialog is shown from the listener instead, and only for status 0.
			UmengUpdateAgent.setUpdateAutoPopup(false);

			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					// Called before the status switch, so it runs for every status, including ones
					// the switch ignores.
					onCheckFinish();
					switch (updateStatus) {

					// new version available
					case 0:

						UmengUpdateAgent.showUpdateDialog(context, updateInfo);

						break;

					// no new version
					case 1:

						if (handsUpdate) {
							ToastUtils.showToast(context, R.string.update_has_no_version);
						}

						break;

					// not on wifi
					case 2:
						if (handsUpdate) {
							ToastUtils.showToast(context, R.string.update_only_wifi);
						}

						break;

					// timed out
					case 3:

						if (handsUpdate) {
							ToastUtils.showToast(context, R.string.update_time_out);
						}

						break;
					}
				}
			});

			UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

				@Override
				public void onClick(int status) {
					switch (status) {

					// update chosen
					case 6:

						// Both handled buttons set the same flag, so after either one automatic
						// checks stop and only manual checks run.
						Apps.userConfig.put("update", true);

						break;

					// ignore chosen
					case 7:

						Apps.userConfig.put("update", true);

						break;
					}
				}
			});

			UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

				@Override
				public void OnDownloadUpdate(int progress) {

				}

				@Override
				public void OnDownloadStart() {
					ToastUtils.showToast(context, R.string.down_new_version);
				}

				@Override
				public void OnDownloadEnd(int result, String file) {

				}
			});
			if (handsUpdate) {
				UmengUpdateAgent.forceUpdate(context);
			} else {
				UmengUpdateAgent.update(context);
			}
		}
	}

	public abstract void onCheckFinish();
}
