// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.core.view;

/**
 * The screen part that shows the current page of the text view.
 */
public interface ZLViewWidget {
    /**
     * Drops whatever the widget keeps of the last drawn page, so that the next repaint starts
     * from the view's current position.
     */
    void reset();

    /**
     * Draws the view's current page again.
     */
    void repaint();
}
