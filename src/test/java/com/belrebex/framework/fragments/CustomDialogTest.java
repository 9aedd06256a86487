/*
 * Shows a dialog through showCustomDialog and finds it by its fragment tag. It clicks the view
 * tagged "cancel", then checks that the engine got dialog id 77 with that tag and that the dialog
 * was torn down.
 */
package com.belrebex.framework.fragments;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.started;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrebex.EngineLog;
import com.belrebex.framework.R;
import com.belrebex.romebi.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dialog from a layout the engine names; its buttons send their tags. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
  @Test
  public void clickedTagReachesEngineWhichClosesTheDialog() {
    MainActivity activity = started();
    // 77 is the id the engine gets back with the clicked tag; "custom" is the fragment tag looked
    // up below.
    activity.showCustomDialog(R.layout.custom_dialog, 77, false, true, "custom");
    idle();
    ActionDialogFragment dialog = (ActionDialogFragment) activity.getFragmentManager().findFragmentByTag("custom");
    assertTrue(dialog.getDialog().isShowing());
    int mark = EngineLog.mark();
    dialog.getView().findViewWithTag("cancel").performClick();
    idle();
    assertTrue(EngineLog.since(mark).contains("engine: nativeCompleteCustomDialog 77 cancel"));
    // getDialog() returning null shows the fragment's dialog was dismissed, not just hidden.
    assertNull(dialog.getDialog());
  }
}
