/*
 * Drives MainActivity through Robolectric's setup and checks the state it leaves when setup
 * throws: the activity stops at startup step 11, its loading dialog is still showing, and its
 * settings list holds three entries, the first of them a header.
 */
package com.belrebex.romebi;

import static com.belrebex.TestHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belrebex.framework.fragments.SettingsEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void launcherStartShowsLoadingScreenBuildsSettingsAndStopsAtLicence() {
    ActivityController<MainActivity> controller = launch(MainActivity.class);
    // The release build runs the licence step, whose checker refuses the placeholder key.
    IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, controller::setup);
    // The cause is matched by its simple class name alone, so a class of that name in any package
    // passes.
    assertTrue(refused.getCause().getClass().getSimpleName().equals("Base64DecoderException"));
    MainActivity activity = controller.get();
    assertEquals(11, activity.startupStep);
    assertTrue(activity.loadingScreen.getDialog().isShowing());
    assertEquals(3, activity.settingsList.entries.size());
    assertTrue(((SettingsEntry) activity.settingsList.entries.get(0)).header);
  }
}
