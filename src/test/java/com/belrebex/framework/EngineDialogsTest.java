/*
 * Tests the engine-facing dialog path. MainActivity.showDialog builds a FeralCommonDialog from
 * title, texts, button labels with per-button result codes, and components; a press or tap comes
 * back as a nativeOnDialogCommand line in EngineLog. The static pendingDialogs queue and the
 * openDialogs register outlive activities, so both are cleared before each test. Other tests cover
 * deferral until the loading screen ends, timeouts, buttons set on a shown dialog, the store-page
 * and cloud-sync notices, long-content layout and the file-name input filter.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.started;
import static com.belrebex.TestHost.startedController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.SpannedString;
import android.view.View;
import android.widget.GridView;

import com.belrebex.EngineLog;
import com.belrebex.framework.fragments.BaseCommonDialog;
import com.belrebex.framework.fragments.BaseDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.KeyboardTypes;
import com.belrebex.romebi.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine's common dialogs, from showDialog to nativeOnDialogCommand. */
@RunWith(RobolectricTestRunner.class)
public class EngineDialogsTest {
  /**
   * Two checkboxes, Music off and Sound on. The table flag makes their rows selectable, so a tap
   * closes the dialog.
   */
  static FeralCommonDialog.ComponentCheckboxes checkboxes(boolean table) {
    FeralCommonDialog.ComponentCheckboxes boxes = new FeralCommonDialog.ComponentCheckboxes();
    boxes.mLabels = new String[] {"Music", "Sound"};
    boxes.mIDs = new String[] {"music", "sound"};
    boxes.mValues = new boolean[] {false, true};
    boxes.mTableItemsAllowSelection = table;
    return boxes;
  }

  @Before
  public void reset() {
    BaseDialogFragment.pendingDialogs.clear();
    BaseCommonDialog.openDialogs.clear();
  }

  @Test
  public void buttonHandsSlotResultAndComponentValuesToEngine() {
    MainActivity activity = started();
    FeralCommonDialog.ComponentText name = new FeralCommonDialog.ComponentText();
    name.mValue = "Save 1";
    // The overlay is opened first to show that showing a dialog closes it.
    activity.overlay.animateOpen(true);
    idle();
    assertTrue(activity.overlay.isOverlayOpened());
    int mark = EngineLog.mark();
    // Three slots with result codes 5, 6 and 7; the null third label hides the third button.
    activity.showDialog(42, "Title", "Message", "Note", new String[] {"Yes", "No", null}, new int[] {5, 6, 7},
        new FeralCommonDialog.Component[] {name, checkboxes(false)}, 0f);
    idle();
    FeralCommonDialog dialog = activity.alertDialog;
    assertFalse(activity.overlay.isOverlayOpened());
    assertTrue(dialog.getDialog().isShowing());
    assertEquals("Note", dialog.noteView.getText().toString());
    assertEquals(View.GONE, dialog.buttons[2].getVisibility());
    // The engine disables slot 2 (bit 1) of its dialog 42.
    activity.updateDialogButtons(42, 2, false);
    idle();
    assertFalse(dialog.buttons[1].isEnabled());
    assertTrue(dialog.buttons[0].isEnabled());
    dialog.buttons[0].performClick();
    idle();
    // The line reads: dialog 42, slot 1, result 5, the text component's value, then the checkbox
    // values as digits (false, true gives 01).
    assertTrue(EngineLog.since(mark).contains("engine: nativeOnDialogCommand 42 1 5 [Save 1] [01]"));
    assertNull(dialog.getDialog());
    // Closing drops both the platform dialog and the activity's reference to it.
    assertNull(activity.alertDialog);
  }

  @Test
  public void selectableTableRowClosesWithThatRowMarked() {
    MainActivity activity = started();
    int mark = EngineLog.mark();
    activity.showDialog(7, "Pick", null, null, null, null, new FeralCommonDialog.Component[] {checkboxes(true)}, 0f);
    idle();
    GridView grid = activity.alertDialog.customView.findViewById(R.id.component_grid);
    // Tapping row 0 reports slot -1 with result 1. Music is now marked, so the values read 11.
    grid.getAdapter().getView(0, null, grid).performClick();
    idle();
    assertTrue(EngineLog.since(mark).contains("engine: nativeOnDialogCommand 7 -1 1 [11]"));
  }

  @Test
  public void dialogsWaitForLoadingScreen() {
    MainActivity activity = started();
    // With deferNow set to false here, the new dialog waits in pendingDialogs and has no platform
    // dialog yet.
    BaseDialogFragment.deferNow = false;
    activity.showDialog(3, "Later", null, null, new String[] {"OK"}, new int[] {1}, null, 0f);
    idle();
    assertSame(activity.alertDialog, BaseDialogFragment.pendingDialogs.peek());
    assertNull(activity.alertDialog.getDialog());
    // Action 8 releases the queue, and the waiting dialog is then shown.
    new ActivityAction(activity, 8).run();
    idle();
    assertTrue(BaseDialogFragment.pendingDialogs.isEmpty());
    assertTrue(activity.alertDialog.getDialog().isShowing());
    // A shown dialog closes whatever the deferral says by then.
    BaseDialogFragment.deferNow = false;
    activity.alertDialog.dismiss();
    idle();
    assertNull(activity.alertDialog.getDialog());
  }

  @Test
  public void buttonSetOnAnOpenDialogShowsAndAnswersAndGoneDialogsLeaveTheRegister() {
    ActivityController<MainActivity> controller = startedController(MainActivity.class);
    MainActivity activity = controller.get();
    activity.showDialog(60, "Title", null, null, new String[] {"Yes"}, new int[] {1}, null, 0f);
    idle();
    FeralCommonDialog dialog = activity.alertDialog;
    // Slot 3 maps to buttons[2], with result 8; setting it makes the hidden button visible.
    dialog.setButton(3, R.string.ok_button, 8, null);
    assertEquals(View.VISIBLE, dialog.buttons[2].getVisibility());
    assertEquals(activity.getString(R.string.ok_button), dialog.buttons[2].getText().toString());
    int mark = EngineLog.mark();
    dialog.buttons[2].performClick();
    idle();
    // A dash stands in for component values when the dialog has none.
    assertTrue(EngineLog.since(mark).contains("engine: nativeOnDialogCommand 60 3 8 -"));
    activity.showDialog(61, "Open", null, null, new String[] {"OK"}, new int[] {1}, null, 0f);
    idle();
    assertTrue(BaseCommonDialog.openDialogs.containsKey(61));
    controller.pause().stop().destroy();
    idle();
    // Destroying the activity removes its shown dialogs from the register.
    assertFalse(BaseCommonDialog.openDialogs.containsKey(61));
  }

  @Test
  public void timeoutDismissesOnlyTheDialogStillShown() {
    MainActivity activity = started();
    int mark = EngineLog.mark();
    // Timeouts are in seconds: 1 for the old dialog and 2.5 for the new one.
    activity.showDialog(50, "Old", null, null, new String[] {"OK"}, new int[] {1}, null, 1f);
    idle();
    FeralCommonDialog old = activity.alertDialog;
    activity.showDialog(51, "New", null, null, new String[] {"OK"}, new int[] {1}, null, 2.5f);
    idle();
    FeralCommonDialog shown = activity.alertDialog;
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    // 1.5 s in, the old dialog's second has passed, yet it stays open because a newer dialog
    // replaced it.
    assertTrue(old.getDialog().isShowing());
    assertTrue(shown.getDialog().isShowing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    // At 2.5 s the current dialog closes, reporting slot 0 and result 0, and nothing is reported
    // for 50.
    assertNull(shown.getDialog());
    assertTrue(EngineLog.since(mark).contains("engine: nativeOnDialogCommand 51 0 0 -"));
    assertFalse(EngineLog.told(mark, "nativeOnDialogCommand 50"));
  }

  @Test
  public void storePageAndCloudSyncNotice() {
    MainActivity activity = started();
    activity.showStorePage();
    idle();
    ((FeralCommonDialog) BaseCommonDialog.openDialogs.get(0)).buttons[0].performClick();
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.android.vending", store.getPackage());
    assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));
    int mark = EngineLog.mark();
    activity.showCloudSyncUnavailable();
    idle();
    ((FeralCommonDialog) BaseCommonDialog.openDialogs.get(0)).buttons[0].performClick();
    // The cloud-sync notice also answers as dialog 0, slot 1, result 1.
    assertTrue(EngineLog.since(mark).contains("engine: nativeOnDialogCommand 0 1 1 -"));
  }

  @Test
  public void longContentMovesButtonsIntoScrollArea() {
    MainActivity activity = started();
    // 200 repetitions of "line\n" plus "end" make the content too long for the normal layout.
    activity.showDialog(9, "Long", new String(new char[200]).replace("\0", "line\n") + "end", null,
        new String[] {"OK"}, new int[] {1}, null, 0f);
    idle();
    FeralCommonDialog dialog = activity.alertDialog;
    // The buttons now sit inside the scroll view's child, and the dialog is marked compact.
    assertSame(dialog.scrollView.getChildAt(0), dialog.buttonContainer.getParent());
    assertTrue(dialog.compactLayout);
  }

  @Test
  public void fileNameFilterReplacesSymbolsAndCapitalises() {
    FileNameFilter plain = new FileNameFilter(KeyboardTypes.toInputType(1, 0));
    // Five chars in, five out: each half of the surrogate pair and the © become '_'. A null result
    // means the input is kept as typed.
    assertEquals("a__b_", plain.filter("a\uD83D\uDE00b\u00A9", 0, 5, new SpannedString(""), 0, 0).toString());
    assertNull(plain.filter("abc", 0, 3, new SpannedString(""), 0, 0));
    FileNameFilter capitals = new FileNameFilter(KeyboardTypes.toInputType(1, 0x02));
    // Flag 0x02 makes the filter upper-case the text.
    assertEquals("SAVE", capitals.filter("save", 0, 4, new SpannedString(""), 0, 0).toString());
  }
}
