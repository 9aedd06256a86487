/*
 * Marker type for the notch callback, which is cast to FeralGameActivity before use.
 */
package com.belrebex.framework.fragments;

public interface NotchCallback {
}
