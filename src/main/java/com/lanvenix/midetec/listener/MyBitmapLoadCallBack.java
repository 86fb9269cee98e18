/*
 * Acts as the xUtils bitmap callback for an ImageView. On a successful load it rounds the bitmap
 * with ImageUtils.getRoundedBitmap and passes the result to ImageUtils.drawStatus with the
 * isOnline flag. It then either fades that result in from transparent or sets it directly. On
 * failure it shows the rounded user_default_icon resource.
 */
package com.lanvenix.midetec.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.util.ImageUtils;

/**
 * @ClassName: MyBitmapLoadCallBack
 * @Description: 自定义读取网络图片加载回调
 */
public class MyBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {

	/**
	 * Static, so one transparent layer is shared by every instance as the starting layer of the
	 * fade-in.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			Color.TRANSPARENT);
	private boolean showAnimation;
	private Context context;
	private boolean isOnline;

	public MyBitmapLoadCallBack(Context context, boolean isOnline) {
		this.context = context;
		this.isOnline = isOnline;
		// With this constructor the fade-in is on by default.
		this.showAnimation = true;
	}

	public MyBitmapLoadCallBack(Context context, boolean isOnline,
			boolean showAnimation) {
		// Delegates to the two-argument constructor first, then overrides its default of true.
		this(context, isOnline);
		this.showAnimation = showAnimation;
	}

	@Override
	public void onLoadFailed(ImageView container, String uri,
			Drawable drawable) {
		// Ignores the failure drawable and the isOnline flag; the fallback is the rounded default
		// icon with no status drawn on it.
		container.setImageBitmap(ImageUtils.getRoundedBitmap(BitmapFactory
				.decodeResource(context.getResources(), R.drawable.user_default_icon)));
	}

	@Override
	public void onLoadCompleted(ImageView container, String uri,
			Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		if (showAnimation) {
			final TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[] {
							TRANSPARENT_DRAWABLE,
							new BitmapDrawable(container.getResources(),
									ImageUtils.drawStatus(ImageUtils.getRoundedBitmap(bitmap),isOnline)) });

			// The transition is attached to the view before it is started, so the view is already
			// showing it while it runs.
			container.setImageDrawable(transitionDrawable);
			// Cross-fades from the transparent layer to the rounded status bitmap over 500 ms.
			transitionDrawable.startTransition(500);
		} else {
			container.setImageBitmap(ImageUtils
					.drawStatus(ImageUtils.getRoundedBitmap(bitmap), isOnline));
		}
	}
}
