// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.ui.android.view;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

/**
 * Shows the current page of a text view in a plain {@link TextView}, at the view's font size.
 * A tap on the left third of the text goes back a page, on the right third forward; a swipe to
 * the left goes forward, to the right back; a tap in the middle runs the middle tap action.
 * The text area given to the view for paging is the text view's size less its padding.
 */
public class ZLAndroidWidget implements ZLViewWidget {
    private final TextView myTextView;
    private final ZLTextView myView;
    private Runnable myMiddleTapAction;

    private float myDownX;
    private float myDownY;

    public ZLAndroidWidget(TextView textView, ZLTextView view) {
        myTextView = textView;
        myView = view;
        myTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    updateAreaSize();
                    // Drawing sets the text, which asks for a layout; that waits until this
                    // layout is over.
                    myTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            repaint();
                        }
                    });
                }
            }
        });
        myTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });
        updateAreaSize();
    }

    /**
     * Sets what a tap in the middle third of the text does (nothing when null).
     */
    public void setMiddleTapAction(Runnable action) {
        myMiddleTapAction = action;
    }

    /**
     * The widget keeps no image of the page: every repaint draws the view's current page, so
     * there is nothing to drop.
     */
    @Override
    public void reset() {
    }

    @Override
    public void repaint() {
        myTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, myView.getFontSize());
        myTextView.setText(myView.getPageText());
    }

    private void updateAreaSize() {
        final int width = myTextView.getWidth() - myTextView.getPaddingLeft() - myTextView.getPaddingRight();
        final int height = myTextView.getHeight() - myTextView.getPaddingTop() - myTextView.getPaddingBottom();
        if (width > 0 && height > 0) {
            myView.setAreaSize(width, height);
        }
    }

    private boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                myDownX = event.getX();
                myDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                final float dx = event.getX() - myDownX;
                final float dy = event.getY() - myDownY;
                final int slop = ViewConfiguration.get(myTextView.getContext()).getScaledTouchSlop();
                if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                    turnPage(dx < 0);
                } else if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                    final int width = myTextView.getWidth();
                    if (myDownX < width / 3f) {
                        turnPage(false);
                    } else if (myDownX > width * 2 / 3f) {
                        turnPage(true);
                    } else if (myMiddleTapAction != null) {
                        myMiddleTapAction.run();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void turnPage(boolean forward) {
        if (myView.turnPage(forward)) {
            repaint();
        }
    }
}
