package com.lanvenix.midetec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.lanvenix.midetec.swipe.XListViewFooter;

/**
 * ListView with a load-more footer. Once {@link #setPullLoadEnable(boolean)} shows the footer,
 * pulling up at the end of the list or clicking the footer asks the
 * {@link IXListViewListener} for more rows; {@link #stopLoadMore()} ends the loading state.
 */
public class MyListView extends ListView {

	private static final int PULL_LOAD_MORE_DELTA = 50; // pull up more than 50px at the
														// bottom to load more
	private static final float OFFSET_RADIO = 1.8f; // damping of the pull distance
	private static final int SCROLL_DURATION = 300; // footer spring back, ms

	private IXListViewListener mListViewListener;
	private XListViewFooter mFooterView;
	private Scroller mScroller; // springs the footer margin back to 0
	/**
	 * -1 means no gesture is being tracked. It is reset on up and cancel.
	 */
	private float mLastY = -1;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mFooterAdded;

	public MyListView(Context context) {
		super(context);
		init();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mFooterView = new XListViewFooter(getContext());
		mScroller = new Scroller(getContext(), new DecelerateInterpolator());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mFooterAdded) {
			super.setAdapter(adapter);
		} else {
			// Adding the footer before setAdapter makes the list wrap the adapter for footers,
			// so the footer can be shown later; it stays hidden until setPullLoadEnable(true).
			addFooterView(mFooterView);
			super.setAdapter(adapter);
			removeFooterView(mFooterView);
		}
	}

	/**
	 * Shows (true) or hides (false) the load-more footer. Showing it also ends a pending load.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			if (mFooterAdded) {
				removeFooterView(mFooterView);
				mFooterAdded = false;
			}
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears a pending load so a new one can start.
			mPullLoading = false;
			if (!mFooterAdded) {
				addFooterView(mFooterView);
				mFooterAdded = true;
			}
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			// both "pull up" and "click" load more
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Ends the loading state started by a pull or a footer click.
	 */
	public void stopLoadMore() {
		// Acts only while loading. Until this is called, further pulls and clicks start nothing.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down event went elsewhere: the first event seen becomes the
		// reference point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Upward moves (negative delta) start stretching the footer. Once it is stretched,
			// downward moves shrink it again.
			if (isLastItemShown()
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// pulling up at the end of the list stretches the footer
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
			mLastY = -1;
			// released far enough at the end of the list: load more
			if (isLastItemShown()
					&& mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
				// The state becomes loading before the spring back, so updateFooterHeight leaves
				// it alone afterwards.
				startLoadMore();
			}
			resetFooterHeight();
			break;
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			resetFooterHeight();
			break;
		default:
			break;
		}
		// The event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Runs on each draw and steps the footer margin toward 0 until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			mFooterView.setBottomMargin(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	private boolean isLastItemShown() {
		// Since setAdapter always wraps the adapter for footers, the count includes the footer,
		// and count - 1 is the footer itself.
		return mFooterAdded && getAdapter() != null
				&& getLastVisiblePosition() == getAdapter().getCount() - 1;
	}

	private void updateFooterHeight(float delta) {
		// The pull distance is damped by 1.8 and truncated toward zero. A 9 px move up adds 5 px.
		int height = mFooterView.getBottomMargin() + (int) delta;
		// the margin stays fixed while loading or when load more is off
		if (mEnablePullLoad && !mPullLoading) {
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
			// A negative height is ignored by setBottomMargin, leaving the old margin.
			mFooterView.setBottomMargin(height);
		}
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			// Springs from the current margin back to 0 over 300 ms.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// a load already running is not started twice
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		// The listener is optional; the footer still shows loading without it.
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * Notified when more rows should be loaded.
	 */
	public interface IXListViewListener {
		public void onLoadMore();
	}
}
