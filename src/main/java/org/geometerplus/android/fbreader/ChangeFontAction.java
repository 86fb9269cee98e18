/*
 * Action that opens the font-size panel by calling runChangeFontWindow on the reader activity.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ChangeFontAction extends FBAndroidAction {

	ChangeFontAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		BaseActivity.runChangeFontWindow();
	}

}
