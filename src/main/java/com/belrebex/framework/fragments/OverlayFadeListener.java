/*
 * Slides an overlay's content view horizontally while fading its background alpha in step with the
 * slide. Constructing an instance starts the 500 ms animation right away and registers the object
 * as its own listener. Subclasses decide what happens on end or cancel.
 */
package com.belrebex.framework.fragments;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public abstract class OverlayFadeListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
	public final FeralOverlay overlay;
	public final int startAlpha;
	public final int alphaDelta;

	public OverlayFadeListener(FeralOverlay overlay, float targetX, int targetAlpha) {
		this.overlay = overlay;

		startAlpha = overlay.backgroundDrawable.getAlpha();
		// The alpha is captured once at construction, so each frame interpolates from where the
		// fade began.
		alphaDelta = targetAlpha - startAlpha;

		overlay.contentView.animate()
			.setListener(this)
			.setUpdateListener(this)
			.setDuration(500)
			.translationX(targetX)
		;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		// With startAlpha 200 and target 0, delta is -200, so fraction 0.25 gives 200 + round(-50)
		// = 150.
		final int alpha = startAlpha + Math.round(alphaDelta * animation.getAnimatedFraction());
		overlay.backgroundDrawable.setAlpha(alpha);
	}
}
