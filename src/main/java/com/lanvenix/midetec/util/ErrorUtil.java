/*
 * Returns the app version as "name (code)", or an empty string if the package lookup throws.
 */
package com.lanvenix.midetec.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ErrorUtil {
	private final Context myContext;

	public ErrorUtil(Context context) {
		myContext = context;
	}

	public String getVersionName() {
		String version = "";
		try {
			PackageInfo pi = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0);
			// For example, versionName 2.1 with versionCode 21 gives "2.1 (21)".
			version = pi.versionName + " (" + pi.versionCode + ")";
		} catch (Exception e) {
		}
		return version;
	}
}
