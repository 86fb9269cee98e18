package com.lanvenix.midetec.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvenix.midetec.R;

/**
 * ImageView drawn as a circle (the largest one that fits inside the padding) with a ring of
 * {@code border_width} in {@code border_color} around it. The image is drawn the way ImageView
 * draws it (scale type, colour filter), then cut to the circle. Without a scale type in the
 * layout the image is centre-cropped.
 */
public class CircleImageView extends ImageView {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final int DEFAULT_BORDER_WIDTH_DP = 2;
	private static final int DEFAULT_BORDER_COLOR = Color.TRANSPARENT;

	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mMaskPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBorderWidth;
	private int mBorderColor;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 2 dp to px, rounded to nearest. Example: density 1.5 gives (int) (3.0 + 0.5) = 3 px.
		int defaultWidth = (int) (DEFAULT_BORDER_WIDTH_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView,
				defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width,
				defaultWidth);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color,
				DEFAULT_BORDER_COLOR);
		a.recycle();
		// Centre-crop is only the default; a scaleType set in the layout's android namespace is
		// kept.
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		// DST_OUT erases the layer wherever the mask path is drawn.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setColor(mBorderColor);
	}

	/**
	 * Colour of the ring around the image; 0 (transparent) hides it.
	 */
	public void setBorderColor(int borderColor) {
		// Setting the same colour again skips the redraw.
		if (borderColor == mBorderColor) {
			return;
		}
		mBorderColor = borderColor;
		mBorderPaint.setColor(borderColor);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = left + width / 2f;
		float cy = top + height / 2f;
		float radius = Math.min(width, height) / 2f;
		// The image circle sits inside the ring. A 100 px view with a 4 px border gives radius 50
		// and image radius 46.
		float imageRadius = radius - mBorderWidth;

		if (getDrawable() != null && imageRadius > 0) {
			// the image goes into a layer, then everything outside the circle is erased
			int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
					Canvas.ALL_SAVE_FLAG);
			super.onDraw(canvas);
			mMaskPath.reset();
			// EVEN_ODD turns the path into the whole view minus the circle, so only the area
			// outside the circle is erased.
			mMaskPath.setFillType(Path.FillType.EVEN_ODD);
			mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			mMaskPath.addCircle(cx, cy, imageRadius, Path.Direction.CW);
			canvas.drawPath(mMaskPath, mMaskPaint);
			canvas.restoreToCount(saveCount);
		}
		// No ring when the width is 0 or the colour is fully transparent.
		if (mBorderWidth > 0 && Color.alpha(mBorderColor) != 0) {
			// A stroke is centred on its path. Radius 50 and width 4 draw at 48, covering 46 to
			// 50, so the ring stays inside the view.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
