/*
 * Acts as the xUtils bitmap callback for a CircleImageView. On success and on failure it sets the
 * border to title_color when online and 0 when not. It shows the loaded bitmap, or on failure the
 * user_default_icon resource. Where the fade-in is not used, it tints the image white when online
 * and grey when offline through ImageUtils.setDrawableColor.
 */
package com.lanvenix.midetec.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.ui.CircleImageView;
import com.lanvenix.midetec.util.ImageUtils;

public class MyCircleBitmapLoadListener extends
		BitmapLoadCallBack<CircleImageView> {

	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	/**
	 * Used only to read resources, for the border colour and for the bitmap drawable.
	 */
	private Context context = null;
	private boolean showAnimation;
	private boolean isOnline;

	public MyCircleBitmapLoadListener(Context context, boolean isOnline,
			boolean showAnimation) {
		this.context = context;
		this.isOnline = isOnline;
		this.showAnimation = false;
	}

	@Override
	public void onLoadCompleted(CircleImageView container, String uri,
			Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		// A border colour of 0 is fully transparent ARGB, so offline avatars show no visible
		// border.
		container.setBorderColor(isOnline ? context.getResources().getColor(
				R.color.title_color) : 0);
		if (showAnimation) {
			// The fade-in path shows the raw bitmap and applies no white or grey tint.
			final TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[] { TRANSPARENT_DRAWABLE,
							new BitmapDrawable(context.getResources(), bitmap) });

			container.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		} else {
			// The colour passed depends on the online flag: white when online and grey when not.
			container.setImageBitmap(bitmap);
			if (isOnline)
				ImageUtils.setDrawableColor(container, Color.WHITE);
			else
				ImageUtils.setDrawableColor(container, Color.GRAY);
		}
	}

	@Override
	public void onLoadFailed(CircleImageView container, String uri,
			Drawable drawable) {
		// The failure drawable passed in is ignored; the default icon resource is always used
		// instead.
		container.setImageResource(R.drawable.user_default_icon);
		container.setBorderColor(isOnline ? context.getResources().getColor(
				R.color.title_color) : 0);
		// Gives the fallback icon the same tint as the non-animated success path, so offline
		// avatars look alike in both cases.
		if (isOnline)
			ImageUtils.setDrawableColor(container, Color.WHITE);
		else
			ImageUtils.setDrawableColor(container, Color.GRAY);
	}

}
