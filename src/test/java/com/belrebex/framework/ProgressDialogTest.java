/*
 * Tests the progress dialog the engine controls. showProgressDialog both opens the dialog and
 * updates it, and null text leaves what is shown. A button press reports to the engine and clears
 * the activity's reference. The last test covers cancelling while startup waits on the cloud
 * check.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.belrebex.EngineLog;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.romebi.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The progress dialog the engine shows, updates and hides. */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {
  static ProgressBar bar(FeralCommonDialog dialog) {
    return dialog.customView.findViewById(R.id.component_progress);
  }

  @Test
  public void showUpdateAndButtonResultReachEngine() {
    MainActivity activity = started();
    // 0.426 shows as 42, so the fraction is scaled to 100 and truncated.
    activity.showProgressDialog(0.426f, "Copying", "Files", null, "Stop", 9);
    idle();
    FeralCommonDialog dialog = activity.progressDialog;
    assertTrue(dialog.getDialog().isShowing());
    assertEquals(42, bar(dialog).getProgress());
    // Null fields on an update keep the shown text, so the title stays "Copying".
    activity.showProgressDialog(0.5f, null, "More files", null, null, 11);
    idle();
    assertEquals("More files", dialog.messageView.getText().toString());
    assertEquals("Copying", dialog.titleView.getText().toString());
    int mark = EngineLog.mark();
    dialog.buttons[1].performClick();
    idle();
    // The command carries the id from the latest call, 11, not the 9 used to open the dialog.
    assertTrue(EngineLog.since(mark).contains("engine: nativeOnDialogCommand 0 2 11 -"));
    assertNull(activity.progressDialog);
  }

  @Test
  public void downloadStepsScaleOnlyUpdates() {
    MainActivity activity = started();
    // With these two fields set, an update no longer shows the fraction as given.
    activity.eventState = 4;
    activity.downloadId = 1;
    activity.showProgressDialog(0.5f, "Download", null, null, null, 0);
    idle();
    FeralCommonDialog dialog = activity.progressDialog;
    assertEquals(50, bar(dialog).getProgress());
    activity.showProgressDialog(0.5f, null, null, null, null, 0);
    idle();
    // The first show gives 50 for 0.5, but the same 0.5 as an update gives 37, so only updates are
    // scaled.
    assertEquals(37, bar(dialog).getProgress());
    activity.hideProgressDialog();
    idle();
    assertNull(dialog.getDialog());
    assertNull(activity.progressDialog);
  }

  @Test
  public void cancelDuringStartupFinishesCloudCheckAndGoesOn() {
    MainActivity activity = started();
    activity.showProgressDialog(-1f, null, "Checking", null, "Cancel", 1);
    idle();
    activity.progressDialogPending = true;
    activity.startupStep = 13;
    int mark = EngineLog.mark();
    // With a dialog pending at step 13, the step runs through the task; the cancel button then
    // ends the cloud check and lets the game start.
    new UiTask(new ActivityAction(activity, 13), 5).run();
    activity.progressDialog.buttons[1].performClick();
    idle();
    assertTrue(activity.packManager.finished);
    assertNull(activity.progressDialog);
    assertTrue(EngineLog.told(mark, "nativeStartGame"));
  }
}
