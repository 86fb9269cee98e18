package com.lanvenix.midetec.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.midetec.R;

/**
 * Load-more footer of a list: a hint text and a progress indicator. Its bottom margin grows while
 * the user pulls up at the end of the list.
 */
public class XListViewFooter extends LinearLayout {
	/** Hint "load more" shown. */
	public static final int STATE_NORMAL = 0;
	/** Pulled far enough: releasing starts loading. */
	public static final int STATE_READY = 1;
	/** Loading: only the progress indicator is shown. */
	public static final int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		init(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, true);
		mContentView = findViewById(R.id.xlistview_footer_content);
		mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		// Starts in the normal state so the hint is visible before any pull.
		setState(STATE_NORMAL);
	}

	/**
	 * 0 = normal, 1 = release to load, 2 = loading; other values are ignored.
	 */
	public void setState(int state) {
		switch (state) {
		case STATE_NORMAL:
			mProgressBar.setVisibility(View.GONE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		case STATE_READY:
			mProgressBar.setVisibility(View.GONE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			mProgressBar.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the hint's space, so the footer does not change
			// height while loading. The hint text is left as it was.
			mHintView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Negative values are ignored.
	 */
	public void setBottomMargin(int height) {
		// A negative value is not clamped to 0; the previous margin stays. Drag and spring-back
		// code can pass values below zero.
		if (height < 0) {
			return;
		}
		// Assumes the content view's layout params are MarginLayoutParams; any other type throws
		// ClassCastException here and in getBottomMargin.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mContentView
				.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mContentView
				.getLayoutParams();
		return lp.bottomMargin;
	}
}
