/*
 * A ListView whose rows can be swiped sideways to reveal a hidden view, and whose bottom can be
 * pulled up to ask a listener for more items. On a down event the row under the finger is looked
 * up through its MySwipeListViewItem, and that row's slideView then gets the horizontal moves
 * while the list cancels its own scrolling. Vertical moves at the last row change the footer's
 * bottom margin. On release, a margin over 50 starts loading, and a Scroller animates the margin
 * back to zero through computeScroll. A pull down while the first row is fully visible lets the
 * parent take the touch.
 */
package com.lanvenix.midetec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.lanvenix.midetec.swipe.XListViewFooter;

public class MySwipeListView extends ListView {
	private static final String TAG = MySwipeListView.class.getSimpleName();

	private IXListViewListener mListViewListener;
	private Scroller mScroller; // used for scroll back
	private float mLastX;
	private float mLastY;
	private XListViewFooter mFooterView;

	private static final int PULL_LOAD_MORE_DELTA = 50; // when pull up more than
														// 50px at bottom, trigger
														// load more.
	private static final float OFFSET_RADIO = 1.8f; // damping of the pull
													// distance.
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	/**
	 * Row picked on the last down event; set to null when a down lands outside every row.
	 */
	@SuppressWarnings("rawtypes")
	private MySwipeSlideView mFocusedItemView;
	private MySwipeListListener mListener;
	private GestureDetector detector;
	/**
	 * True once the focused row is open or being swiped, so later moves and the up event go to
	 * that row.
	 */
	private boolean mIsShowDelView = false;
	private int firstItemTop = -1;

	@SuppressWarnings("rawtypes")
	public MySwipeListView(Context context) {
		super(context);
		init();
	}

	@SuppressWarnings("rawtypes")
	public MySwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressWarnings("rawtypes")
	public MySwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mFooterView = new XListViewFooter(getContext());
		mScroller = new Scroller(getContext(), new DecelerateInterpolator());
		detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		});
	}

	/**
	 * shrink a selected list view item
	 * 
	 * @param position
	 *            the selected item
	 */
	@SuppressWarnings("rawtypes")
	public void shrinkListItem(int position) {
		// getChildAt counts visible children, so position is read as an index among them, not as
		// an adapter position.
		View item = getChildAt(position);

		if (item != null) {
			try {
				((MySwipeSlideView) item).smoothShrink();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no items the event is replaced by a cancel, so the list neither scrolls nor clicks.
		if (getCount() <= 0) {
			ev = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
					MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(),
					ev.getDeviceId());

			return super.onTouchEvent(ev);
		}
		// -1 means no move has been seen since the last up, so a move without a down still gets a
		// starting Y.
		if (mLastYForLoad == -1) {
			mLastYForLoad = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastYForLoad = ev.getRawY();
			// Parents may not intercept until the gesture is judged; a pull down at the top lifts
			// this later.
			requestEvent(true);
			mLastX = ev.getX();
			mLastY = ev.getY();
			int oldPos = pointToPosition((int) mLastX, (int) mLastY);
			if (oldPos != AdapterView.INVALID_POSITION) {
				// Each adapter item must be a MySwipeListViewItem, since this cast is unchecked.
				MySwipeListViewItem data = (MySwipeListViewItem) getItemAtPosition(oldPos);
				if (null != data) {
					mFocusedItemView = data.slideView;
				} else {
					mFocusedItemView = null;
				}
				// A row that is already open keeps the gesture even if it turns vertical, so the
				// same drag can close it.
				mIsShowDelView = mFocusedItemView != null && mFocusedItemView.isOpen();

			} else {
				// is not press on list view
				if (mFocusedItemView != null) {
					mFocusedItemView.smoothShrink();
					mFocusedItemView = null;
					mIsShowDelView = false;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			float deltaX = ev.getX() - mLastX;
			float deltaY = ev.getY() - mLastY;
			// A downward move of over 10px with row 0 fully shown and no row open lets the parent
			// intercept, and the list itself sees a cancel.
			if (isFirstItemCompleteShow() && deltaY > 10 && !mIsShowDelView) {
				requestEvent(false);
				ev = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
						MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(),
						ev.getDeviceId());
				return super.onTouchEvent(ev);
			}
			// isSwipeLeft is true when horizontal travel beats vertical and exceeds 10px, in
			// either direction; dx -30 with dy 5 qualifies.
			if (isSwipeLeft(deltaX, deltaY) || mIsShowDelView) {
				if (null != mFocusedItemView) {
				} else {
					break;
				}
				// is swipe left and no scrolling down or pulling down
				requestEvent(true);
				mIsShowDelView = true;
				mFocusedItemView.dispatchTouchEvent(ev);
				// The list gets a cancel so its own scrolling and pressed state stop while the row
				// follows the finger.
				ev = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
						MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(),
						ev.getDeviceId());
				super.onTouchEvent(ev);
				return true;
			} else {
				// kill touch event, and invoke pulling down
				float oldY = mLastYForLoad;
				mLastYForLoad = ev.getRawY();
				// Raw movement since the last move, damped by 1.8: a 36px drag upward gives dis
				// -20, and updateFooterHeight(20) grows the margin by 20.
				float dis = (mLastYForLoad - oldY) / OFFSET_RADIO;
				// The footer changes only at the last row, and it grows only on upward drags
				// unless it is already stretched, so a later downward drag shrinks it.
				if (getAdapter() != null
						&& getLastVisiblePosition() == getAdapter().getCount() - 1
						&& (mFooterView.getBottomMargin() > 0 || dis < 0)) {
					updateFooterHeight(-dis);
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			// The open row and the list both get the up event, and then it is consumed.
			if (mIsShowDelView && null != mFocusedItemView) {
				mFocusedItemView.dispatchTouchEvent(ev);
				super.onTouchEvent(ev);
				return true;
			} else {
				mLastYForLoad = -1;
				if (getAdapter() != null
						&& getLastVisiblePosition() == getAdapter().getCount() - 1) {
					// Loading starts only when enabled and the margin is over 50px; either way the
					// margin animates back.
					if (mEnablePullLoad
							&& mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
						startLoadMore();
					}
					resetFooterHeight();
				}
			}

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isSwipeLeft(float deltaX, float deltaY) {
		if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 10)
			return true;
		else
			return false;
	}

	private void requestEvent(boolean requested) {
		// true keeps ancestors from taking the gesture, and false lets them intercept again.
		ViewParent v = getParent();
		if (v != null) {
			v.requestDisallowInterceptTouchEvent(requested);
		}
	}

	public void dimiss(int position) {
		if (mListener != null) {
			mListener.onDimiss(position);
		}
	}

	public void setMySwipeListViewListener(MySwipeListListener l) {
		mListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adding the footer before setAdapter makes the list wrap the adapter so footers can be
		// added later, and the footer stays out until setPullLoadEnable(true) adds it.
		addFooterView(mFooterView); // set footer view in adapter
		super.setAdapter(adapter);
		removeFooterView(mFooterView); // but hide it
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			// getFooterViewsCount decides whether the footer is present, so it is added or removed
			// only when its presence must change.
			if (getFooterViewsCount() > 0) {
				removeFooterView(mFooterView);
				mFooterView.setOnClickListener(null);
			}
		} else {
			mPullLoading = false;
			if (getFooterViewsCount() <= 0) {
				addFooterView(mFooterView);
			}
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			// both "pull up" and "click" will invoke load more.
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Raw Y of the last move, used for the pull distance; -1 means no gesture is in progress.
	 */
	private float mLastYForLoad = -1;

	public interface MySwipeListListener {

		public void onDimiss(int position);
	}

	private void startLoadMore() {
		// mPullLoading stops updateFooterHeight from resizing the footer until stopLoadMore is
		// called.
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		// Does nothing unless a load is in progress.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// A margin of 40 plus a delta of 15 gives 55, which is over 50, so the footer shows
			// its ready state; while loading or disabled, the margin is left alone.
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to
				// invoke load
				// more.

				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
			mFooterView.setBottomMargin(height);
		}
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			// Animates the margin from its value down to 0 over 300 ms, and computeScroll applies
			// each step.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, 300);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame sets the margin to the scroller's Y and asks for another frame until the
			// animation ends.
			mFooterView.setBottomMargin(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * set interface
	 */
	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Notified when more items should be loaded.
	 */
	public interface IXListViewListener {
		public void onLoadMore();
	}

	private boolean isFirstItemCompleteShow() {
		// True only when row 0 is the first visible child and its top is not cut off.
		if (getFirstVisiblePosition() == 0 && getChildAt(0) != null
				&& getChildAt(0).getTop() >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Adapter items must be of this type so onTouchEvent can reach each row's slide view.
	 */
	public static class MySwipeListViewItem<T> {
		public T itemValue;
		public MySwipeSlideView slideView;

		public MySwipeListViewItem(T itemValue, MySwipeSlideView slideView) {
			super();
			this.itemValue = itemValue;
			this.slideView = slideView;
		}

	}

}
