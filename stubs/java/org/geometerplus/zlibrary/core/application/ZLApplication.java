// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;

/**
 * The one reading application of the process: it holds the named actions, the popup panels and
 * the widget that shows the text.
 */
public abstract class ZLApplication {
    private static ZLApplication ourInstance;

    /**
     * @return the application made last, or null before one was made
     */
    public static ZLApplication Instance() {
        return ourInstance;
    }

    /** Used until a screen sets its own widget: there is nothing to draw on. */
    private static final ZLViewWidget NO_WIDGET = new ZLViewWidget() {
        @Override
        public void reset() {
        }

        @Override
        public void repaint() {
        }
    };

    private final HashMap<String, ZLAction> myActions = new HashMap<String, ZLAction>();
    private final HashMap<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();
    private volatile PopupPanel myActivePopup;
    private volatile ZLViewWidget myViewWidget;

    protected ZLApplication() {
        ourInstance = this;
    }

    public final void setViewWidget(ZLViewWidget widget) {
        myViewWidget = widget;
    }

    /**
     * @return the widget a screen set, or one that draws nothing while no screen shows the text
     */
    public final ZLViewWidget getViewWidget() {
        final ZLViewWidget widget = myViewWidget;
        return widget != null ? widget : NO_WIDGET;
    }

    /**
     * Registers an action under an id; a later action with the same id replaces it.
     */
    public final void addAction(String actionId, ZLAction action) {
        myActions.put(actionId, action);
    }

    /**
     * Runs the action registered under the id.
     *
     * @return false when no action has that id
     */
    public final boolean runAction(String actionId, Object... params) {
        final ZLAction action = myActions.get(actionId);
        if (action == null) {
            return false;
        }
        action.run(params);
        return true;
    }

    /**
     * Shows the popup with the given id, hiding another popup that is shown. An unknown id only
     * hides the shown popup.
     */
    public final void showPopup(String id) {
        final PopupPanel popup = myPopups.get(id);
        if (myActivePopup != null && myActivePopup != popup) {
            hideActivePopup();
        }
        myActivePopup = popup;
        if (popup != null) {
            popup.show_();
        }
    }

    public final void hideActivePopup() {
        final PopupPanel popup = myActivePopup;
        myActivePopup = null;
        if (popup != null) {
            popup.hide_();
        }
    }

    /**
     * @return the popup shown last, or null when none is shown
     */
    public final PopupPanel getActivePopup() {
        return myActivePopup;
    }

    /**
     * A panel over the text. A panel registers itself under its id when it is made; a later
     * panel with the same id replaces it.
     */
    public static abstract class PopupPanel {
        protected final ZLApplication Application;

        protected PopupPanel(ZLApplication application) {
            Application = application;
            final PopupPanel old = application.myPopups.put(getId(), this);
            if (old != null && application.myActivePopup == old) {
                application.myActivePopup = null;
            }
        }

        public abstract String getId();

        protected abstract void update();

        protected abstract void show_();

        protected abstract void hide_();
    }

    /**
     * Something the reader can do, run by id through {@link ZLApplication#runAction}.
     */
    public static abstract class ZLAction {
        protected abstract void run(Object... params);
    }
}
