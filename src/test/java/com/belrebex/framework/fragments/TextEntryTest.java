/*
 * Tests of TextEntryDialog, opened by showTextInput. A key sent to the dialog goes to the engine
 * through nativeUpdateTextInput, and the field then shows the text the engine holds. open calls
 * showTextInput, runs the pending work and returns the first TextEntryDialog fragment, or null if
 * none was added.
 */
package com.belrebex.framework.fragments;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.started;
import static com.belrebex.TestHost.startedController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.belrebex.EngineLog;
import com.belrebex.romebi.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine's text entry; each edit goes to the engine, whose text the field shows. */
@RunWith(RobolectricTestRunner.class)
public class TextEntryTest {
  static TextEntryDialog open(MainActivity activity, String text, int inputType, int maxLength) {
    activity.showTextInput(text, inputType, maxLength);
    idle();
    for (Fragment fragment : activity.getFragmentManager().getFragments()) {
      if (fragment instanceof TextEntryDialog) {
        return (TextEntryDialog) fragment;
      }
    }
    return null;
  }

  @Test
  public void keysGoThroughEngineIntoTheField() {
    MainActivity activity = started();
    // maxLength 3 with "ab": C makes "abc", and D would make four characters, so the text stays
    // "abc".
    TextEntryDialog entry = open(activity, "ab", InputType.TYPE_CLASS_TEXT, 3);
    assertTrue(entry.getDialog().isShowing());
    // Without the multi-line flag the field is limited to one line.
    assertEquals(1, entry.editText.getMaxLines());
    int mark = EngineLog.mark();
    entry.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
    entry.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
    assertTrue(EngineLog.since(mark).contains("engine: nativeUpdateTextInput ab abc 2 0 1"));
    assertEquals("abc", entry.editText.getText().toString());
    assertEquals("abc", entry.getText());
    // The Done action closes the dialog; nativeDialogFocus 0 is then logged.
    entry.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    idle();
    assertNull(entry.getDialog());
    assertTrue(EngineLog.since(mark).contains("engine: nativeDialogFocus 0"));
  }

  @Test
  public void anEntryStoppedAndStartedAgainHandsEachEditOnce() {
    ActivityController<MainActivity> controller = startedController(MainActivity.class);
    TextEntryDialog entry = open(controller.get(), "ab", InputType.TYPE_CLASS_TEXT, 0);
    // After a stop and restart the entry must still send exactly one update per key; comparing the
    // whole list fails on a repeated line.
    controller.pause().stop().restart().resume();
    idle();
    int mark = EngineLog.mark();
    entry.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
    assertEquals(List.of("engine: nativeUpdateTextInput ab abc 2 0 1"), EngineLog.since(mark));
  }

  @Test
  public void singleLineNewlineClearsButMultiLineKeepsIt() {
    MainActivity activity = started();
    TextEntryDialog single = open(activity, "ab", InputType.TYPE_CLASS_TEXT, 0);
    // A newline added to a single-line field empties it; with TYPE_TEXT_FLAG_MULTI_LINE the
    // newline is kept after "ab".
    single.editText.append("\n");
    assertEquals("", single.editText.getText().toString());
    single.dismiss();
    TextEntryDialog multi = open(activity, "ab", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
    multi.editText.append("\n");
    assertEquals("ab\n", multi.editText.getText().toString());
  }
}
