package com.lanvenix.midetec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lanvenix.midetec.R;

/**
 * List row that slides left to uncover a delete area ({@code R.id.holder}) on its right. The row
 * layout goes in with {@link #setContentView(View)}. The owning {@link MySwipeListView} passes
 * the move and up events of a horizontal swipe to {@link #dispatchTouchEvent(MotionEvent)}; a
 * down event is never taken here, so the list keeps its item clicks.
 */
public class MySwipeSlideView extends LinearLayout {
	/** Closed. */
	public static final int SLIDE_STATUS_OFF = 0;
	/** The user has started to slide the row. */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** Slid open: the delete area is shown. */
	public static final int SLIDE_STATUS_ON = 2;

	private static final int SCROLL_DURATION = 250; // ms

	private ViewGroup mViewContent;
	private View mHolder;
	private View mContentView;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mStatus = SLIDE_STATUS_OFF;
	private boolean mSliding;
	private float mLastX;

	public MySwipeSlideView(Context context) {
		this(context, null);
	}

	public MySwipeSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this, true);
		mViewContent = (ViewGroup) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	/**
	 * Puts the row layout into the content area, replacing any earlier one.
	 */
	public void setContentView(View view) {
		mViewContent.removeAllViews();
		mContentView = view;
		if (view != null) {
			mViewContent.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The view given to {@link #setContentView(View)}, or null.
	 */
	public View getContentView() {
		return mContentView;
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * True once the row has settled open.
	 */
	public boolean isOpen() {
		return mStatus == SLIDE_STATUS_ON;
	}

	/**
	 * Slides the row closed. The listener is not told.
	 */
	public void smoothShrink() {
		// Clears mSliding so a later up event does not settle the row again.
		mSliding = false;
		mStatus = SLIDE_STATUS_OFF;
		smoothScrollTo(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Resets so the first move of the next gesture becomes the reference point. The list
			// may not pass down events here, so up and cancel also clear it.
			mSliding = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			float x = event.getX();
			if (!mSliding) {
				// the first move only sets the reference point
				mSliding = true;
				mLastX = x;
				// A settle animation still running is stopped, so the finger takes over from the
				// current position.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mStatus = SLIDE_STATUS_START_SCROLL;
				notifySlide(SLIDE_STATUS_START_SCROLL);
				return true;
			}
			// A finger moving left raises scrollX and uncovers the delete area. Example: scrollX
			// 20 and a finger going from 100 to 70 gives 50.
			int newScrollX = getScrollX() - (int) (x - mLastX);
			mLastX = x;
			// Kept between 0 and the delete area's width.
			if (newScrollX < 0) {
				newScrollX = 0;
			} else if (newScrollX > getHolderWidth()) {
				newScrollX = getHolderWidth();
			}
			scrollTo(newScrollX, 0);
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSliding) {
				mSliding = false;
				// settles open when more than half of the delete area shows
				boolean open = getScrollX() > getHolderWidth() / 2;
				smoothScrollTo(open ? getHolderWidth() : 0);
				// The status changes on release, before the settle animation ends.
				mStatus = open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF;
				notifySlide(mStatus);
				return true;
			}
			break;
		default:
			break;
		}
		// An up or cancel without a slide goes to LinearLayout unchanged.
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each draw step moves the row to the Scroller's position until the animation ends.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	private void smoothScrollTo(int destX) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		if (delta != 0) {
			mScroller.startScroll(scrollX, 0, delta, 0, SCROLL_DURATION);
			invalidate();
		}
	}

	private int getHolderWidth() {
		if (mHolder == null) {
			return 0;
		}
		// Before the first layout getWidth() is 0, so the measured width is used.
		return mHolder.getWidth() > 0 ? mHolder.getWidth() : mHolder.getMeasuredWidth();
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	/**
	 * Told when the user slides a row: status 1 = sliding started, 2 = settled open, 0 = settled
	 * closed.
	 */
	public interface OnSlideListener {
		public void onSlide(View view, int status);
	}
}
