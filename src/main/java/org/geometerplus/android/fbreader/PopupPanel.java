package org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * Base of the reader's bottom panels. The reader screen gives each panel itself and its root
 * layout (setPanelInfo); showing the panel first lets the subclass build its window for that
 * screen (createControlPanel), then slides the window in.
 */
public abstract class PopupPanel extends ZLApplication.PopupPanel {
    /** The panel's window, made by the subclass in createControlPanel. */
    protected volatile MyPopupWindow myWindow;
    /** The reader screen the panel is shown on. */
    protected volatile FBReader myActivity;
    /**
     * Layout passed to createControlPanel; null until setPanelInfo runs.
     */
    private volatile RelativeLayout myRoot;

    PopupPanel(FBReaderApp fbReader) {
        super(fbReader);
    }

    protected final FBReaderApp getReader() {
        return (FBReaderApp) Application;
    }

    /**
     * Sets the screen and the layout the window goes into. A window made for an earlier screen
     * is rebuilt by the subclass the next time the panel is shown.
     */
    public void setPanelInfo(FBReader activity, RelativeLayout root) {
        myActivity = activity;
        myRoot = root;
    }

    /**
     * Builds the panel's window for the screen unless it is built for it already.
     */
    public abstract void createControlPanel(FBReader activity, RelativeLayout root);

    /**
     * Stores the reading position, e.g. after the panel moved to another page.
     */
    public final void storePosition() {
        getReader().storePosition();
    }

    @Override
    protected void show_() {
        // Before setPanelInfo there is no screen to build for, so nothing is built, but a window
        // built earlier is still shown below.
        if (myActivity != null) {
            createControlPanel(myActivity, myRoot);
        }
        // The window stays null if no screen was ever set or the subclass built none, and showing
        // then does nothing.
        if (myWindow != null) {
            myWindow.show();
        }
    }

    @Override
    protected void hide_() {
        // Hiding a panel that never got a window does nothing.
        if (myWindow != null) {
            myWindow.hide();
        }
    }
}
