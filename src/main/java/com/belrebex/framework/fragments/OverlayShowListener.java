/*
 * Passes the overlay, target x and target alpha unchanged to OverlayFadeListener and adds no
 * behaviour of its own.
 */
package com.belrebex.framework.fragments;

/**
 * Slides the overlay in: constructing it starts the 500 ms slide to targetX and the fade to
 * targetAlpha. Nothing more happens when the slide ends.
 */
public final class OverlayShowListener extends OverlayFadeListener {

	public OverlayShowListener(FeralOverlay overlay, float targetX, int targetAlpha) {
		super(overlay, targetX, targetAlpha);
	}
}
