/*
 * Slides an overlay off to the left by its width while fading the background to 0, then calls
 * hideDialog whether the slide ends or is cancelled.
 */
package com.belrebex.framework.fragments;

import android.animation.Animator;

public final class OverlayHideListener extends OverlayFadeListener {
	public final FeralOverlay overlay2;

	public OverlayHideListener(FeralOverlay overlay) {
		// A target of -dialogWidth moves the content fully off the left edge.
		super(overlay, -overlay.dialogWidth, 0);

		this.overlay2 = overlay;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		overlay2.hideDialog();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		overlay2.hideDialog();
	}
}
