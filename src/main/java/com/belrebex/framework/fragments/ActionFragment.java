/*
 * Base for fragments that keep a FeralOverlay reference and a position and answer integer action
 * codes through handleAction.
 */
package com.belrebex.framework.fragments;

import android.app.Fragment;

public abstract class ActionFragment extends Fragment {
	public FeralOverlay overlay;
    public int position;

	public abstract Object handleAction(int actionCode, Object parameter);
}
