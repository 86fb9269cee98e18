/*
 * Gives empty start and repeat callbacks, so subclasses of this abstract listener only need to
 * implement onAnimationEnd.
 */
package com.lanvenix.midetec.listener;

import android.view.animation.Animation;

/**
 * 动画监听器适配器
 * 
 *
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
