// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.ui.android.error;

/**
 * Marks a screen that reports a crash. The app's bug report screen implements it and needs no
 * member of it.
 */
public interface ErrorKeys {
}
