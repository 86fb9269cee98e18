/*
 * Action that opens the reading-style panel by calling runReadStyleWindow on the reader activity
 * when run.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ReadStyleAction extends FBAndroidAction {

    ReadStyleAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.runReadStyleWindow();
    }
}
