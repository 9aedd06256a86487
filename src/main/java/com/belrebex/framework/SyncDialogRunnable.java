/*
 * Runnable that shows the cloud sync choice dialog, offering to use the cloud copy or keep local
 * data, with the pack manager as its listener. The two buttons are given tags 1 and 2, in that
 * order.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

public final class SyncDialogRunnable implements Runnable
{
    public final PackManager manager;

    public SyncDialogRunnable(PackManager manager) {
        this.manager = manager;
    }
    @Override
    public final void run() {
        FeralGameActivity activity = manager.activity;
        String title = activity.getString(R.string.cloud_sync_title);
        String msg = manager.activity.getString(R.string.cloud_sync_choice_message);
        String ok = manager.activity.getString(R.string.cloud_sync_use_cloud);
        String cancel = manager.activity.getString(R.string.cloud_sync_keep_local);
        String[] labels = new String[] {ok, cancel};
        int[] tags = new int[] {1, 2};

        FeralCommonDialog.create(0, activity, manager, null, title, msg, labels, tags, null);
    }
}
