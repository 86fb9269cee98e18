package com.lanvenix.midetec.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lanvenix.midetec.R;

/**
 * Download progress ring: a ring in {@code roundColor}, the done part from 12 o'clock clockwise
 * in {@code roundProgressColor} (an arc, or a pie when {@code style} is FILL) and, when
 * {@code textIsDisplayable}, the percentage in the middle. Attributes come from the
 * {@code RoundProgressBar} styleable; {@code max} defaults to 100.
 */
public class CircleProgress extends View {
	/** {@code style} value: progress drawn as an arc on the ring. */
	public static final int STROKE = 0;
	/** {@code style} value: progress drawn as a filled pie. */
	public static final int FILL = 1;

	private static final int DEFAULT_ROUND_COLOR = 0xFFD1D1D1;
	private static final int DEFAULT_PROGRESS_COLOR = 0xFF2E8BE6;
	private static final int DEFAULT_MAX = 100;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mRoundColor;
	private int mRoundProgressColor;
	private float mRoundWidth;
	private int mTextColor;
	private float mTextSize;
	private boolean mTextIsDisplayable;
	private int mStyle;
	private int mMax;
	private int mProgress;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Defaults: 3 dp ring, 12 sp text.
		float defaultRoundWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				context.getResources().getDisplayMetrics());
		float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar,
				defStyle, 0);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, DEFAULT_ROUND_COLOR);
		mRoundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor,
				DEFAULT_PROGRESS_COLOR);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, defaultRoundWidth);
		// Without textColor the text uses the progress colour.
		mTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, mRoundProgressColor);
		mTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, defaultTextSize);
		// A negative max becomes 0. With 0 no progress is drawn and the text shows 0%.
		mMax = Math.max(0, a.getInt(R.styleable.RoundProgressBar_max, DEFAULT_MAX));
		mTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		mStyle = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	/**
	 * The accessors are synchronized because setters may run on any thread while onDraw reads the
	 * same fields.
	 */
	public synchronized int getMax() {
		return mMax;
	}

	/**
	 * Negative values are ignored. The progress is cut down to the new maximum.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			return;
		}
		mMax = max;
		if (mProgress > max) {
			mProgress = max;
		}
		// postInvalidate rather than invalidate, so this may be called off the UI thread.
		postInvalidate();
	}

	/**
	 * Kept between 0 and the maximum. May be called from any thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > mMax) {
			progress = mMax;
		}
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = left + width / 2f;
		float cy = top + height / 2f;
		// Half the ring width is taken off because the stroke is centred on the radius. A 100 px
		// view with a 6 px ring gives radius 47.
		float radius = Math.min(width, height) / 2f - mRoundWidth / 2f;
		if (radius <= 0) {
			return;
		}

		// ring
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);

		// done part, from 12 o'clock clockwise
		float sweep = mMax > 0 ? 360f * mProgress / mMax : 0f;
		// Sweep example: progress 25 of max 100 gives 90 degrees. Progress never exceeds max, so
		// the sweep stays within 360.
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(mRoundProgressColor);
		if (mStyle == FILL) {
			if (sweep > 0) {
				mPaint.setStyle(Paint.Style.FILL);
				// -90 starts at 12 o'clock, since Canvas angles begin at 3 o'clock. useCenter true
				// draws a pie.
				canvas.drawArc(mOval, -90, sweep, true, mPaint);
			}
		} else if (sweep > 0) {
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		}

		// percentage
		if (mTextIsDisplayable && mStyle == STROKE) {
			// long arithmetic keeps 100 * progress from overflowing int. The result truncates: 999
			// of 1000 shows 99%.
			int percent = mMax > 0 ? (int) (100L * mProgress / mMax) : 0;
			String text = percent + "%";
			mPaint.setStyle(Paint.Style.FILL);
			// The paint is shared and was last set up for the ring stroke, so its stroke width is
			// reset before drawing text.
			mPaint.setStrokeWidth(0);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// ascent is negative and descent positive. With ascent -30 and descent 8 the baseline
			// goes to cy + 11, which centres the glyphs vertically.
			canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, mPaint);
		}
	}
}
