/*
 * Serves as one animator listener for two kinds of target, picked by kind. Kind 0 forwards cancel
 * and end to FeralNetLoginDialog's static handlers. Any other kind resets the
 * ActionBarOverlayLayout target's t and i fields, in the same way on cancel and on end.
 */
package com.belrebex.framework.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class AnimatorCallbackListener extends AnimatorListenerAdapter {
	public final int kind;
	public final Object target;

	public AnimatorCallbackListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		switch (this.kind) {
			case 0:
				FeralNetLoginDialog.onAnimationCancelled((FeralNetLoginDialog) this.target);
				break;
			// Every kind other than 0 lands here, so target must be an ActionBarOverlayLayout or
			// the cast throws.
			default:
				ActionBarOverlayLayout actionBarOverlay = (ActionBarOverlayLayout) this.target;
				actionBarOverlay.t = null;
				actionBarOverlay.i = false;
				break;
		}
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		switch (this.kind) {
			case 0:
				FeralNetLoginDialog.onAnimationFinished((FeralNetLoginDialog) this.target);
				break;
			default:
				ActionBarOverlayLayout actionBarOverlay = (ActionBarOverlayLayout) this.target;
				actionBarOverlay.t = null;
				actionBarOverlay.i = false;
				break;
		}
	}
}
