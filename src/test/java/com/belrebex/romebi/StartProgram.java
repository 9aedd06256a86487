/*
 * Robolectric's setup makes the create, start, postCreate, resume and visible calls in one go; if
 * it throws, the catch makes the last four itself so the loading dialog is shown. Only that
 * dialog's decor view is drawn and written out, not the activity's own window.
 */
package com.belrebex.romebi;

import static com.belrebex.TestHost.launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches MainActivity as the launcher would, runs its main looper, saves the
 * window as target/start.png and says where startup stopped. The engine prints its own lines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
  @Test
  public void start() throws Exception {
    ActivityController<MainActivity> controller = launch(MainActivity.class);
    String stop = "startup ran to its end";
    try {
      controller.setup();
    } catch (RuntimeException e) {
      stop = "startup stopped in step " + controller.get().startupStep + ": " + e;
      controller.start().postCreate(null).resume().visible();
    }
    MainActivity activity = controller.get();
    View window = activity.loadingScreen.getDialog().getWindow().getDecorView();
    // Math.max keeps both sides at least 1, since createBitmap throws on a zero width or height,
    // which a window not yet laid out reports.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    File png = new File("target/start.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality of 100 is ignored.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("start: window saved as " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    System.out.println("start: " + stop);
  }
}
