// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

/**
 * The application class the reading engine runs in. The engine needs no set-up at start: the
 * reading application is made by the reader screen.
 */
public abstract class ZLAndroidApplication extends Application {
}
