package com.lanvenix.midetec.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 动画工具类
 */
public class AnimationUtils {

	private AnimationUtils() {
	}

	/**
	 * 开始一个不停旋转的动画（例如扫描图标）
	 * 
	 * @param view
	 *            the view to turn
	 * @param fromDegrees
	 *            start angle
	 * @param toDegrees
	 *            end angle of one turn
	 * @param pivotXType
	 *            {@link Animation#ABSOLUTE}, {@link Animation#RELATIVE_TO_SELF} or
	 *            {@link Animation#RELATIVE_TO_PARENT}
	 * @param pivotXValue
	 *            pivot x in that type
	 * @param pivotYType
	 *            same for y
	 * @param pivotYValue
	 *            pivot y in that type
	 * @param durationMillis
	 *            time of one turn
	 */
	public static void startRotateAnimation(View view, float fromDegrees, float toDegrees,
			int pivotXType, float pivotXValue, int pivotYType, float pivotYValue,
			long durationMillis) {
		// A null view is ignored in both helpers.
		if (view == null) {
			return;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotXType,
				pivotXValue, pivotYType, pivotYValue);
		animation.setDuration(durationMillis);
		// Linear keeps the speed even across turns. RESTART jumps back to fromDegrees each turn,
		// which is seamless when toDegrees - fromDegrees is 360.
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		// Replaces any animation already running on the view.
		view.startAnimation(animation);
	}

	/**
	 * 开始一个透明度动画（执行一次，结束后保持最后的透明度）
	 */
	public static void startAlphaAnimation(View view, float fromAlpha, float toAlpha,
			long durationMillis) {
		if (view == null) {
			return;
		}
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(durationMillis);
		// Fill-after keeps the last alpha on screen; it only affects drawing, not the view's own
		// alpha property.
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
