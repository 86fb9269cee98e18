package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * Base of the reader's actions: each is run by id through the reading application and works on
 * the reader screen that registered it.
 */
abstract class FBAndroidAction extends ZLApplication.ZLAction {
    /** The reader screen the action belongs to. */
    protected final FBReader BaseActivity;
    /**
     * The reading application the action runs in.
     */
    protected final FBReaderApp Reader;

    /**
     * Package-private; only actions in this package extend it.
     */
    FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
        BaseActivity = baseActivity;
        Reader = fbreader;
    }
}
