/*
 * Runs one of several UI jobs, picked by kind, on whichever thread it is posted to. The two
 * constructors differ only in argument order. Kinds that run does not handle do nothing. Each case
 * casts owner and value without checking them, so a wrong pairing throws ClassCastException.
 */
package app.ui.support;

import android.view.DisplayCutout;

import com.belrebex.framework.DialogCreator;
import com.belrebex.framework.FeralDisplayCutoutWatcher;
import com.belrebex.framework.FragmentRunner;
import com.belrebex.framework.UiTask;
import com.belrebex.framework.fragments.BaseCommonDialog;
import com.belrebex.framework.fragments.FeralOverlay_FeralNet;

/**
 * One Runnable for several posted jobs, chosen by kind. owner and value hold different types
 * for each kind, and run casts them to the types its kind expects:
 * 0 a loaded font for an edit helper (owner the helper, value the typeface);
 * 2 the safe-area insets of a display cutout (owner the view, value the cutout or null);
 * 4 the timeout of a common dialog (owner a DialogCreator, value its FeralCommonDialog);
 * 5 an update of an open dialog's buttons (owner a FragmentRunner, value the BaseCommonDialog);
 * 7 a page load in the FeralNet tab (owner the tab, value the URL).
 */
public final class CutoutTask implements Runnable {
  public final int kind;
  public final Object owner;
  public final Object value;

  /**
   * The flag is not used.
   */
  public CutoutTask(Object owner, int kind, Object value, boolean flag) {
    this.kind = kind;
    this.owner = owner;
    this.value = value;
  }

  public CutoutTask(Object owner, Object value, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.value = value;
  }

  @Override
  public void run() {
    switch (kind) {
      case 2: {
        // A missing cutout reports no insets at all.
        DisplayCutout cutout = (DisplayCutout) value;
        if (cutout == null) {
          FeralDisplayCutoutWatcher.setSafeAreaInsets(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
          // Each side's safe inset, in pixels, is passed in the order left, top, right, bottom.
          FeralDisplayCutoutWatcher.setSafeAreaInsets(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
        break;
      }
      case 4:
        // UiTask kind 4 reposts the dismissal to the activity's UI thread as kind 3.
        new UiTask(this, 4).run();
        break;
      case 5: {
        // Bit i of flags picks button slot i; those buttons are enabled or disabled, both in
        // their definitions and on screen when the views exist.
        FragmentRunner runner = (FragmentRunner) owner;
        BaseCommonDialog commonDialog = (BaseCommonDialog) value;
        // Only slots below buttonDefs.length are visited, so mask bits at or above that count have
        // no effect.
        for (int i = 0; i < commonDialog.buttonDefs.length; i++) {
          // Example: flags 0b101 changes slots 0 and 2 and skips slot 1.
          if ((runner.flags & (1 << i)) == 0) {
            continue;
          }
          // A null definition is skipped, but the slot's view is still updated if it exists.
          if (commonDialog.buttonDefs[i] != null) {
            commonDialog.buttonDefs[i].enabled = runner.enabled;
          }
          // Both the array and the slot are checked, because either may be missing.
          if (commonDialog.buttons != null && commonDialog.buttons[i] != null) {
            commonDialog.buttons[i].setEnabled(runner.enabled);
          }
        }
        break;
      }
      case 7: {
        FeralOverlay_FeralNet tab = (FeralOverlay_FeralNet) owner;
        // If there is no web view yet, the URL is dropped, not kept for later.
        if (tab.webView != null) {
          tab.webView.loadUrl((String) value);
        }
        break;
      }
      // Every kind not listed above ends here as well.
      default:
        // Kind 0: no view here takes the loaded font.
        break;
    }
  }
}
