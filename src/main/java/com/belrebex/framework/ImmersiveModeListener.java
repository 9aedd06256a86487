/*
 * Passes each system UI visibility change to the activity, then schedules hideUiTask on the
 * handler two seconds later; all three fields must be set before the first callback.
 */
package com.belrebex.framework;

import android.os.Handler;
import android.view.View;

public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {

    public FeralGameActivity activity;
    public Handler handler;
    public UiTask hideUiTask;

    public ImmersiveModeListener() {
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        activity.notifySystemUiVisibility(visibility);
        handler.postDelayed(hideUiTask, 2000);
    }
}
