/*
 * Stores each received broadcast intent on the activity's batteryIntent field, replacing the
 * previous one.
 */
package com.belrebex.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IntentReceiver extends BroadcastReceiver {
    public final FeralGameActivity activity;

    public IntentReceiver(FeralGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.batteryIntent = intent;
    }
}
