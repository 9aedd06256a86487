package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

public final class SyncDialogRunnable implements Runnable
{
    public final PackManager manager;

    public SyncDialogRunnable(PackManager arg1) {
        manager = arg1;
    }
    @Override
    public final void run() {
        FeralGameActivity activity = manager.activity;
        // Shows a two-button dialog with the manager as its command listener.
        String ltitle = activity.getString(2131689766);
        String msg = manager.activity.getString(2131689706);
        String ok = manager.activity.getString(2131689820);
        String cancel = manager.activity.getString(2131689976);
        String[] labels = new String[] {ok, cancel};
        // Must stay parallel to labels: the first button reports tag 1 and the second tag 2.
        int[] tags = new int[] {1, 2};

        FeralCommonDialog.create(0, activity, manager, null, ltitle, msg, labels, tags, null);
    }
}
