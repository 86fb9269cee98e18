/*
 * Extends SlidingDrawer so that touches in a fixed square near the top right of the screen are
 * never intercepted and reach the children. Other touches go through the drawer's own intercept
 * logic, and their down events are also fed to a gesture detector that scrolls the content by the
 * vertical distance. computeScroll moves the view to the Scroller's current position while it
 * animates.
 */
package com.lanvenix.midetec.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Scroller;
import android.widget.SlidingDrawer;

import com.lanvenix.midetec.util.UnitUtils;

public class MySlidingDrawer extends SlidingDrawer{

	private Rect contactRect;
	private static final int VIEW_WIDTH = 50;
	private static final int VIEW_HEIGHT = 50;
	private static final int STATUS_BAR_HEIGHT = 50;
	float lastX;
	float lastY;
	private Scroller myScroller;
	private GestureDetector detector;

	public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels; the rect below runs from 50dp left of the right edge to the edge, and
		// from 50dp to 100dp down, in the raw screen coordinates returned by getRawX and getRawY.
		int width = wm.getDefaultDisplay().getWidth();
		// touches inside this area at the top right are not intercepted
		contactRect = new Rect(width - UnitUtils.dip2px(context, VIEW_WIDTH),
				UnitUtils.dip2px(context, STATUS_BAR_HEIGHT),
				width,
				UnitUtils.dip2px(context, STATUS_BAR_HEIGHT + VIEW_HEIGHT));
		myScroller = new Scroller(context);

		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {

				// distanceY is the previous position minus the current one, so an upward drag
				// gives a positive value and scrolls the content up.
				scrollBy(0, (int) distanceY);

				return true;
			}
		});

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		// Raw coordinates keep the excluded area fixed on screen, wherever the drawer itself sits.
		if (contactRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
			intercept = false;
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:

				break;
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				// Of all the touch events, the detector is given only this down event.
				detector.onTouchEvent(ev);
				break;

			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(lastX - ev.getX());
				float dy = Math.abs(lastY - ev.getY());
				break;
			}
			intercept = super.onInterceptTouchEvent(ev);
		}
		return intercept;
	}

	@Override
	public void computeScroll() {
		if (myScroller.computeScrollOffset()) {
			scrollTo(0, myScroller.getCurrY());
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

}
