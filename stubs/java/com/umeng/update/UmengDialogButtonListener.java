// Stand-in for the Umeng update SDK: written from this app's calls only.
package com.umeng.update;

/**
 * Receives the button chosen in the update dialog (6 update, 7 ignore).
 */
public interface UmengDialogButtonListener {

    void onClick(int status);
}
