/*
 * Forwards the display cutout from each inset pass to a task posted on the view's queue, and
 * offers a static path that hands safe-area insets to native code.
 */
package com.belrebex.framework;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import app.ui.support.CutoutTask;

public class FeralDisplayCutoutWatcher implements View.OnApplyWindowInsetsListener
{
	@Override
	public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets)
	{
		// The insets are passed back unchanged; the listener only observes them.
		if(insets != null)
		{
			DisplayCutout cutout = insets.getDisplayCutout();
			view.post(new CutoutTask(view, cutout, 2));
		}
		return insets;
	}

	private static native void nativeSetSafeAreaInsets(float left, float top, float right, float bottom);

	public static void setSafeAreaInsets(float left, float top, float right, float bottom)
	{
		nativeSetSafeAreaInsets(left, top, right, bottom);
	}
}
