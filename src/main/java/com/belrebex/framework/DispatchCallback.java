/*
 * Combines several unrelated callbacks in one class, choosing behaviour by the kind code fixed at
 * construction and casting target to the type that kind expects. As a dialog listener, kind 3
 * opens the app's store listing, kind 4 records the Drive save sync choice, and any other kind
 * cancels pack processing. As a task continuation, kind 0 passes a cloud node on only if it has a
 * remote id, kind 1 resumes pack installation, and any other kind stores a fetched session on a
 * pack source. A kind paired with the wrong target type fails with ClassCastException.
 */
package com.belrebex.framework;

import android.content.Intent;
import android.net.Uri;

import com.belrebex.framework.fragments.DialogCommandListener;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import drive.CloudNode;
import app.ui.support.TaggedCallbackHolder;

public final class DispatchCallback implements Continuation, DialogCommandListener
{
    /**
     * Its runtime type depends on kind: ActivityAction for dialog kinds 3 and 4, and UiTask
     * wrapping an ActivityAction for other dialog kinds. For continuations it is CloudNode,
     * TaggedCallbackHolder or PackSource.
     */
    public final Object target;
    public final int    kind;

    public DispatchCallback(Object target, int kind) {
        this.kind   = kind;
        this.target = target;
    }
    @Override
    public boolean onDialogCommand(FeralCommonDialog dialog, int buttonId, int resultCode, Object[] extras) {
        switch (kind) {
            case 3: {
                if (buttonId == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds a details URI from this app's own package name and restricts the
                    // intent to the store app's package, so no other handler is offered.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+((ActivityAction)target).activity.getPackageName()));
                    intent.setPackage("com.android.vending");
                    ((ActivityAction)target).activity.startActivity(intent);
                }
                return false;
            }
            case 4: {
                // Kind 4: result code 1 turns Drive save sync on, and any other turns it off. Sign-in
                // is flagged as needed when enabling while signed out, and always when disabling.
                // It is resolved at once only if startup was deferred.
                if (resultCode == 1) {
                    ((ActivityAction)target).activity.getPreferences().edit().putBoolean("UseDriveSaveSync", true).apply();
                    if (((ActivityAction)target).activity.googlePlay.needsSignIn()) {
                        ((ActivityAction)target).activity.googleSignInNeeded = true;
                    }
                    if (((ActivityAction)target).activity.startupDeferred) {
                        ((ActivityAction)target).activity.resolveGoogleSignIn(true);
                    }
                }
                else {
                    ((ActivityAction)target).activity.getPreferences().edit().putBoolean("UseDriveSaveSync", false).apply();
                    ((ActivityAction)target).activity.googleSignInNeeded = true;
                    if (((ActivityAction)target).activity.startupDeferred) {
                        ((ActivityAction)target).activity.resolveGoogleSignIn(true);
                    }
                }
                return false;
            }
            default: {
                // Button id 2 sets finished, which the kind 1 continuation checks before
                // installing, and dismisses any pending progress UI.
                if (buttonId == 2) {
                    ((ActivityAction)((UiTask)target).payload).activity.packManager.finished = true;
                    if (((ActivityAction)((UiTask)target).payload).activity.packManager.gameActivity != null) {
                        ((ActivityAction)((UiTask)target).payload).activity.packManager.gameActivity.dismissPendingProgress();
                    }
                }
                return false;
            }
        }
    }
    @Override
    public Object then(final Task task) {
        switch (kind) {
            case 0: {
                // A node with no remote id becomes null for the next continuation in the chain.
                if (!((CloudNode)target).hasRemoteId()) {
                    return null;
                }
                return target;
            }
            case 1: {
                // Skipped once the user has cancelled through button 2. Otherwise it installs
                // entries and dismisses progress when installation produced no changes.
                if (!((PackManager)((TaggedCallbackHolder)target).second).finished) {
                    ((PackManager)((TaggedCallbackHolder)target).second).installEntries(true);
                    if (!((PackManager)((TaggedCallbackHolder)target).second).hasChanges) {
                        if (((PackManager)((TaggedCallbackHolder)target).second).gameActivity != null) {
                            ((PackManager)((TaggedCallbackHolder)target).second).gameActivity.dismissPendingProgress();
                        }
                    }
                }
                return null;
            }
            default: {
                // The session stored here is what ConditionalSaveHandler and
                // SyncCompletionListener test for null; on failure the old session is left
                // unchanged.
                if (task.isSuccessful()) {
                    ((PackSource)target).session = (CloudNode) task.getResult();
                }
                else {
                    String sourceName = ((PackSource)target).name;
                }
                return null;
            }
        }
    }
}
