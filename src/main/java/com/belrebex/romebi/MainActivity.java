/*
 * Configures the game activity: the app name comes from resources, no data download is needed,
 * save, replay and custom folders plus a preset archive are mounted, and settings pages are added.
 * The static block loads the native library RomeBI when the class is initialized, before any
 * native method can be called.
 */
package com.belrebex.romebi;

import android.preference.PreferenceManager;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.PackEntry;
import com.belrebex.framework.PackManager;
import com.belrebex.rometwbi.R;

import java.io.File;
import java.io.FileFilter;

public class MainActivity extends FeralGameActivity {
  @Override
  protected final String getAppName() {
    return getResources().getString(R.string.Rome_GameInfo_AppDisplayName);
  }

  @Override
  protected final boolean needsDataDownload() { return false; }

  @Override
  protected final void configureFileMounts(PackManager packManager) {

    // Registers the three local folders under the names saves, replays and custom.
    packManager.registerSource("VFS/Local/Barbarian Invasion/saves", "saves");
    packManager.registerSource("VFS/Local/Barbarian Invasion/replays", "replays");
    packManager.registerSource("VFS/Local/Barbarian Invasion/custom", "custom");

    // This filter accepts every file.
    FileFilter fileFilter = new FileFilter() {
      @Override
      public final boolean accept(File file) {
        return true;
      }
    };

    packManager.sourcesRegistered = true;
    // Gives "presets.zip", which is used both for the source path under feral_drive and for the
    // ArchiveSource.
    String archiveName = "presets" + ".zip";
    PackEntry presets = new PackEntry("feral_drive/" + archiveName,
        "feral_app_support/" + "VFS/Local/Barbarian Invasion/presets", true,
        fileFilter, new androidx.emoji2.text.ArchiveSource(archiveName, null));
    packManager.queue.add(presets);
  }

  @Override
  protected final String getPublicKey() { return "YOUR_LICENSE_PUBLIC_KEY"; }

  @Override
  protected final void buildSettingsMenu() {
    super.buildSettingsMenu();
    addSettingsPage(true, R.string.GenericUI_MenuTitleOptions, 0, null);
    addSettingsPage(false, R.string.GenericUI_MenuTitleGeneral, R.xml.settings_generic, "settings");
    addSettingsPage(false, R.string.Rome_IOSSetting_AdvancedGroupTitle, R.xml.settings_advanced, "advanced_settings");
    // The internal page appears when nativeGetBuildType returns false or the feralinternal
    // preference is true, and that preference counts as false when it is unset. For example, a
    // build type of true with no preference hides the page.
    if (!nativeGetBuildType() || PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("feralinternal", false))
      addSettingsPage(false, R.string.feral_settings_internal, R.xml.settings_internal, null);
  }

  static {
    System.loadLibrary("RomeBI");
  }
}
