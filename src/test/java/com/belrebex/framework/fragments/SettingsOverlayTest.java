/*
 * Robolectric tests of the settings overlay. Its list holds headers and pages, and each page entry
 * carries a FeralSettingsScreen. create launches MainActivity and swallows the exception the
 * licence step throws, and start carries the lifecycle on to visible. settle runs 600 ms of
 * main-looper time so slides and posted dismissals finish. click and choose reach preferences
 * through their list rows and dialogs. EngineLog shows which values reach the engine and when:
 * edits are sent when a page stops or the overlay closes, and shown pages reload the engine's
 * values.
 */
package com.belrebex.framework.fragments;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.launch;
import static com.belrebex.TestHost.resetDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.widget.ListView;

import com.belrebex.EngineLog;
import com.belrebex.framework.R;
import com.belrebex.framework.layoutComponents.HideablePreference;
import com.belrebex.framework.layoutComponents.SeekBarPreference;
import com.belrebex.romebi.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ObfuscatedStrings;

/** The settings overlay, on a created activity behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsOverlayTest {
  MainActivity activity;
  ActivityController<MainActivity> controller;

  /** Creates the activity (its start stops at the licence step); started also starts it. */
  void create(boolean started) {
    resetDialogs();
    controller = launch(MainActivity.class);
    controller.create();
    try {
      idle();
    } catch (IllegalArgumentException refused) {
      // the licence step: the checker refuses the placeholder key
    }
    activity = controller.get();
    if (started) {
      start();
    }
  }

  void start() {
    // The calls follow the order Android drives an activity through until it is visible.
    controller.start().postCreate(null).resume().visible();
    settle();
  }

  static void settle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
  }

  FeralSettingsScreen page(int entry) {
    // Indexes count headers as well as pages, so index 1 is the first page after the Options
    // header.
    return ((SettingsEntry) activity.settingsList.entries.get(entry)).screen;
  }

  /** Clicks a preference's row, as a touch would. */
  static void click(FeralSettingsScreen screen, Preference preference) {
    ListView rows = screen.getView().findViewById(android.R.id.list);
    // Rows are matched by identity; a preference that is not on the screen gets no click and no
    // error.
    for (int i = 0; i < rows.getCount(); i++) {
      if (rows.getItemAtPosition(i) == preference) {
        rows.performItemClick(null, i, i);
      }
    }
  }

  /** Picks entry index of a list preference in its dialog (the dismissal it posts is run here). */
  static void choose(FeralSettingsScreen screen, ListPreference preference, int index) {
    click(screen, preference);
    // getLatestDialog assumes the click just opened this preference's choice dialog.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getListView().performItemClick(null, index, index);
    dialog.dismiss();
    settle();
  }

  @Test
  public void overlayListsPagesAndTheEngineKeepsAnEditOnceHidden() {
    create(true);
    int mark = EngineLog.mark();
    activity.overlay.showTab(1);
    settle();
    assertTrue(activity.overlay.getDialog().isShowing());
    assertTrue(EngineLog.told(mark, "nativeSetOverlayUpdated 1"));
    ListView rows = activity.settingsList.listView;
    String[] titles = {"Options", "General", "Advanced"};
    assertEquals(titles.length, rows.getCount());
    for (int i = 0; i < titles.length; i++) {
      assertEquals(titles[i], ((ArrayMap) rows.getItemAtPosition(i)).get(ObfuscatedStrings.get(652)));
    }
    // The header is selected first, so its first page shows.
    assertEquals(1, activity.settingsList.selectedIndex);
    FeralSettingsScreen general = page(1);
    SwitchPreference music = (SwitchPreference) general.findPreference("music_enabled");
    click(general, music);
    boolean edited = music.isChecked();
    // While the overlay is open the edit is only held; no value has gone to the engine yet.
    assertFalse(EngineLog.told(mark, "nativeSetPreferenceValues"));
    activity.overlay.contentView.findViewById(R.id.overlay_close).performClick();
    settle();
    assertFalse(activity.overlay.getDialog().isShowing());
    // The log shows key, type and value; the type is 0 for an integer (the switch sends 0 or 1), 1
    // for a float, and 2 for a string, as in "language 2 fr".
    assertTrue(EngineLog.told(mark, "nativeSetPreferenceValues music_enabled 0 " + (edited ? 1 : 0)));
    assertTrue(EngineLog.told(mark, "nativeSetOverlayUpdated 0"));
    // Opened again, the page shows the value the engine holds.
    music.setChecked(!edited);
    activity.overlay.showTab(1);
    settle();
    assertEquals(edited, music.isChecked());
  }

  @Test
  public void valuesSaveAndLoadInTheirTypesAndTheLanguageSwitchesLocale() {
    create(true);
    activity.overlay.showTab(1);
    settle();
    int mark = EngineLog.mark();
    FeralSettingsScreen general = page(1);
    choose(general, (ListPreference) general.findPreference("language"), 1);
    // Choosing entry 1 switches localizedContext to French at once, before the page is saved.
    assertEquals("fr", activity.localizedContext.getResources().getConfiguration().getLocales().get(0).getLanguage());
    // A click on the Advanced row selects it; the General page stops and saves.
    ListView rows = activity.settingsList.listView;
    // The row's own id is passed, as a list click gives it.
    rows.performItemClick(null, 2, rows.getItemIdAtPosition(2));
    settle();
    assertEquals(2, activity.settingsList.selectedIndex);
    assertTrue(EngineLog.told(mark, "nativeSetPreferenceValues language 2 fr"));
    FeralSettingsScreen advanced = page(2);
    ListPreference cutout = (ListPreference) advanced.findPreference("cutout_mode");
    assertEquals("How Game uses the area around a camera cutout.", cutout.getSummary());
    choose(advanced, cutout, 2);
    SeekBarPreference scale = (SeekBarPreference) advanced.findPreference("ui_scale");
    // Progress 75 is saved as 1.25, as the log line below shows.
    scale.onProgressChanged(null, 75, true);
    // Closing the overlay stops the Advanced page, which sends its edits.
    activity.overlay.animateOpen(false);
    settle();
    // A list value that is a number is kept as an integer, the slider's as a float.
    assertTrue(EngineLog.told(mark, "nativeSetPreferenceValues cutout_mode 0 2"));
    assertTrue(EngineLog.told(mark, "nativeSetPreferenceValues ui_scale 1 1.25"));
    // Local values are changed after the save; reopening must bring back "2" and 1.25 from the
    // engine.
    cutout.setValue("0");
    scale.setValue(0.5f);
    activity.overlay.showTab(1);
    settle();
    assertEquals("2", cutout.getValue());
    assertEquals(1.25f, scale.value, 0.0001f);
  }

  @Test
  public void internalPageByPreferenceAndHiddenEntriesLeaveTheScreen() {
    // Setting feralinternal before the activity is created adds a fourth entry, the internal page.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("feralinternal", true).commit();
    create(true);
    assertEquals(4, activity.settingsList.entries.size());
    activity.settingsList.selectEntry(3);
    settle();
    FeralSettingsScreen internal = page(3);
    PreferenceScreen root = internal.getPreferenceScreen();
    assertEquals(2, root.getPreferenceCount());
    assertFalse(((HideablePreference) internal.findPreference("notch_calibration")).hidden);
    // A preference marked hidden is given order -1 so it sorts first; collectPreferences must take
    // it off the screen, leaving two.
    HideablePreference hidden = new HideablePreference(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.hidden, "true").build());
    hidden.setOrder(-1);
    root.addPreference(hidden);
    internal.collectPreferences(null);
    assertEquals(2, root.getPreferenceCount());
    // The entry that moved into the hidden one's slot is still taken up.
    Preference next = root.getPreference(0);
    assertEquals("debug_overlay", next.getKey());
    assertTrue(internal.preferences.contains(next));
    assertSame(internal, next.getOnPreferenceChangeListener());
  }

  @Test
  public void aPageWithoutPreferencesTakesVisibilityChanges() {
    create(true);
    // A screen with no preference XML, shown and hidden, must not fail and stays resumed.
    FeralSettingsScreen empty = new FeralSettingsScreen();
    activity.getFragmentManager().beginTransaction().add(empty, null).commitNow();
    empty.setUserVisibleHint(true);
    empty.setUserVisibleHint(false);
    assertTrue(empty.isResumed());
  }

  @Test
  public void action200SelectsByKeyOnlyWhileNothingIsSelected() {
    create(false);
    // Sent before start, the command marks the overlay open, but its dialog shows only once the
    // activity starts.
    activity.overlay.sendCommand(1, 200, "advanced_settings");
    assertTrue(activity.overlay.isOverlayOpened());
    start();
    assertTrue(activity.overlay.getDialog().isShowing());
    assertEquals(2, activity.settingsList.selectedIndex);
    assertTrue(page(2).isResumed());
    // A second command 200 is ignored because a page is already selected.
    activity.overlay.sendCommand(1, 200, "settings");
    assertEquals(2, activity.settingsList.selectedIndex);
    // A header selects the page after it; an index out of range changes nothing.
    activity.settingsList.selectEntry(0);
    assertEquals(1, activity.settingsList.selectedIndex);
    // There are only three entries here (no internal page), so 3 is out of range.
    activity.settingsList.selectEntry(3);
    assertEquals(1, activity.settingsList.selectedIndex);
  }

  @Test
  public void backKeyAndDragOpenAndCloseTheOverlay() {
    create(true);
    FeralOverlay overlay = activity.overlay;
    assertFalse(overlay.getDialog().isShowing());
    overlay.showTab(1);
    settle();
    assertTrue(overlay.isOverlayOpened());
    overlay.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    settle();
    assertFalse(overlay.isOverlayOpened());
    assertFalse(overlay.getDialog().isShowing());
    int mark = EngineLog.mark();
    // The position is how far the overlay is pulled in: with a width of 800, position 200 gives a
    // translation of 200 - 800 = -600.
    overlay.animatePosition(overlay.dialogWidth / 4);
    settle();
    assertTrue(overlay.getDialog().isShowing());
    assertEquals(-overlay.dialogWidth * 3 / 4, overlay.contentView.getTranslationX(), 1);
    assertTrue(EngineLog.told(mark, "nativeSetOverlayUpdated 1"));
    // Let go before half way, it slides closed; past half way, open.
    overlay.animatePositionEnd(overlay.dialogWidth / 4);
    settle();
    assertFalse(overlay.getDialog().isShowing());
    overlay.animatePosition(overlay.dialogWidth * 3 / 4);
    overlay.animatePositionEnd(overlay.dialogWidth * 3 / 4);
    settle();
    assertTrue(overlay.isOverlayOpened());
    assertEquals(0, overlay.contentView.getTranslationX(), 0);
  }
}
