/*
 * Base action that opens a given activity class from the reader activity. When the first run
 * parameter is an Entry, it goes into the bundle under BundleParamName.OPEN_BOOK. Missing or other
 * parameters give an empty bundle.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;

import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.preference.BundleParamName;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

abstract class RunActivityAction<C extends Activity> extends FBAndroidAction {
	private final Class<C> myActivityClass;

	RunActivityAction(
		FBReader baseActivity, FBReaderApp fbreader,
		Class<C> activityClass
	) {
		super(baseActivity, fbreader);
		myActivityClass = activityClass;
	}

	@Override
	protected void run(Object ... params) {
		//跳转到目标界面，并携带参数进入
		Bundle bundle=new Bundle();
		if(params!=null&&params.length>0){
			Object obj=params[0];
			if(obj instanceof Entry){
				bundle.putParcelable(BundleParamName.OPEN_BOOK,(Entry)obj);
			}
		}
		BaseActivity.toActivity(BaseActivity,myActivityClass,bundle,false);
	}
}
