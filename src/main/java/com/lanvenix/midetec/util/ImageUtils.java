package com.lanvenix.midetec.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片处理工具类
 */
public class ImageUtils {

	/** Duration of the fade-in of {@link #setImageBitmap(boolean, ImageView, Bitmap...)}. */
	private static final int FADE_MILLIS = 500;

	/** Colour of the online mark drawn by {@link #drawStatus(Bitmap, boolean)}. */
	private static final int ONLINE_COLOR = 0xFF4CD964;

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private ImageUtils() {
	}

	/**
	 * 获取圆形图片（取中间的正方形部分）
	 * 
	 * @return a new round bitmap; null for null
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// A zero-sized bitmap is returned unchanged, because createBitmap rejects a width or
		// height of 0.
		if (size <= 0) {
			return bitmap;
		}
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColor(Color.BLACK);
		canvas.drawARGB(0, 0, 0, 0);
		// The oval goes in first as a mask. SRC_IN then keeps the picture only where the oval is,
		// so drawing the bitmap first would leave a square.
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The square is taken from the centre. For example, 200x100 gives size 100, left 50 and
		// top 0.
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0,
				size, size), paint);
		return output;
	}

	/**
	 * 在头像上画出在线状态：在线时右下角画一个小圆点，不在线时图片不变
	 * 
	 * @return the marked copy, or the bitmap itself when offline; null for null
	 */
	public static Bitmap drawStatus(Bitmap bitmap, boolean isOnline) {
		if (bitmap == null || !isOnline) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, 0, 0, null);
		// The mark's radius is an eighth of the shorter side, so an 80x80 avatar gets a radius of
		// 10.
		float radius = Math.min(width, height) / 8f;
		// The mark sits on the circle's edge at the lower right (45 degrees).
		float centerX = width / 2f + (float) (Math.min(width, height) / 2f * Math.cos(Math.PI / 4))
				- radius / 2f;
		// With 80x80 and radius 10, both centre coordinates are 40 + 40 * 0.7071 - 5, about 63.3.
		float centerY = height / 2f + (float) (Math.min(width, height) / 2f * Math.sin(Math.PI / 4))
				- radius / 2f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// The white ring is drawn first and is wider by a quarter of the radius, at least 1px.
		// Radius 10 gives an outer radius of 12.5; the green dot then covers its middle.
		canvas.drawCircle(centerX, centerY, radius + Math.max(1f, radius / 4f), paint);
		paint.setColor(ONLINE_COLOR);
		canvas.drawCircle(centerX, centerY, radius, paint);
		return output;
	}

	/**
	 * 设置ImageView图片的颜色：白色(-1)为原色，其他颜色与图片相乘（例如不在线时的灰色0xFF888888）
	 */
	public static void setDrawableColor(ImageView imageView, int color) {
		if (imageView == null) {
			return;
		}
		// White clears the filter, so a grey set earlier is removed rather than multiplied by
		// white.
		if (color == Color.WHITE) {
			imageView.clearColorFilter();
		} else {
			imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Drawable转Bitmap
	 * 
	 * @return a BitmapDrawable's own bitmap, otherwise the drawable drawn at its intrinsic size
	 *         (1x1 when it has none); null for null
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable without a bitmap falls through and is drawn like any other drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, for example ColorDrawable. Clamping to 1
		// keeps createBitmap from failing.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds are restored after drawing so that the caller's drawable keeps its own
		// layout.
		Rect oldBounds = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return bitmap;
	}

	/**
	 * Bitmap转Drawable
	 * 
	 * @return a BitmapDrawable at the system display density; null for null
	 */
	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * 设置图片；多张图片时并排合成一张
	 */
	public static void setImageBitmap(ImageView imageView, Bitmap... bitmaps) {
		if (imageView == null) {
			return;
		}
		Bitmap bitmap = compose(bitmaps);
		// When there is nothing to show, the view keeps its current image.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 设置图片；多张图片时并排合成一张
	 * 
	 * @param isAnimation
	 *            true: the image fades in
	 */
	public static void setImageBitmap(boolean isAnimation, ImageView imageView,
			Bitmap... bitmaps) {
		if (!isAnimation) {
			setImageBitmap(imageView, bitmaps);
			return;
		}
		if (imageView == null) {
			return;
		}
		Bitmap bitmap = compose(bitmaps);
		if (bitmap != null) {
			// The fade runs from transparent to the image over FADE_MILLIS.
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(imageView.getResources(), bitmap) });
			imageView.setImageDrawable(transition);
			transition.startTransition(FADE_MILLIS);
		}
	}

	/**
	 * One bitmap as it is; several side by side, each scaled to the height of the first, with a
	 * small transparent gap between them.
	 */
	private static Bitmap compose(Bitmap... bitmaps) {
		if (bitmaps == null) {
			return null;
		}
		List<Bitmap> list = new ArrayList<Bitmap>();
		for (Bitmap b : bitmaps) {
			// Null and zero-sized bitmaps are dropped, so the scaling below never divides by 0.
			if (b != null && b.getWidth() > 0 && b.getHeight() > 0) {
				list.add(b);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		if (list.size() == 1) {
			// A single bitmap is handed back itself and is not copied.
			return list.get(0);
		}
		int height = list.get(0).getHeight();
		// The gap is a twentieth of the height, at least 1px. A height of 100 gives a gap of 5.
		int gap = Math.max(1, height / 20);
		int[] widths = new int[list.size()];
		int totalWidth = gap * (list.size() - 1);
		for (int i = 0; i < list.size(); i++) {
			Bitmap b = list.get(i);
			// Each width is scaled to keep the aspect ratio at the first bitmap's height. At
			// height 100, a 50x200 bitmap gets width 25.
			widths[i] = Math.max(1, Math.round(b.getWidth() * (float) height / b.getHeight()));
			totalWidth += widths[i];
		}
		// For example, two 100x100 bitmaps give 100 + 5 + 100 = 205 x 100.
		Bitmap output = Bitmap.createBitmap(totalWidth, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		int left = 0;
		for (int i = 0; i < list.size(); i++) {
			canvas.drawBitmap(list.get(i), null, new Rect(left, 0, left + widths[i], height),
					paint);
			left += widths[i] + gap;
		}
		return output;
	}
}
