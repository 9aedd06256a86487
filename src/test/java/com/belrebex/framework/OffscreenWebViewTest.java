/*
 * Tests the offscreen web view as the engine drives it through the activity's create, load,
 * resize, capture and destroy calls. The HostWebView shadow records visual-state callbacks and web
 * messages in one list, so their order can be checked. The calls queue their work, so each group
 * of calls is followed by idle before asserting. Dialog statics are reset after each test so
 * dialogs from one test do not reach the next.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.resetDialogs;
import static com.belrebex.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebMessage;
import android.webkit.WebView;

import com.belrebex.EngineLog;
import com.belrebex.romebi.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ObfuscatedStrings;

/** The offscreen web view as the engine drives it through the activity's @Keep methods. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OffscreenWebViewTest.HostWebView.class)
public class OffscreenWebViewTest {
  /** The browser side: keeps what is posted to the page, as Robolectric's own web view drops it. */
  @Implements(WebView.class)
  public static class HostWebView extends ShadowWebView {
    /**
     * Callbacks and messages share this list in posting order, which is why index 0 is the message
     * and index 1 the capture callback.
     */
    final List<Object> posted = new ArrayList<>();

    @Implementation
    protected void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
      posted.add(callback);
    }

    @Implementation
    protected void postWebMessage(WebMessage message, Uri targetUri) {
      posted.add(message);
    }
  }

  private MainActivity activity;

  @Before
  public void createBehindLicenceCheck() {
    activity = started();
  }

  @After
  public void resetStatics() {
    resetDialogs();
  }

  @Test
  public void webViewLoadsResizesCapturesAndBridgesToTheEngine() throws Exception {
    activity.createWebView();
    idle();
    FeralOffscreenWebView view = activity.offscreenWebView;
    HostWebView host = Shadow.extract(view);
    assertTrue(view.getSettings().getJavaScriptEnabled());
    assertTrue(view.getSettings().getBlockNetworkLoads());
    // Before any resize the view is 100 wide.
    assertEquals(100, view.getLayoutParams().width);

    File page = new File(activity.getFilesDir(), "page.html");
    Files.writeString(page.toPath(), "<html><body>menu</body></html>");
    // Mode 0 loads a URL; mode 1 posts the text to the page as a web message.
    activity.loadWebView(Uri.fromFile(page).toString(), 0);
    activity.loadWebView("{\"tab\":2}", 1);
    activity.resizeWebView(320, 180);
    idle();
    assertEquals(Uri.fromFile(page).toString(), host.getLastLoadedUrl());
    assertEquals("{\"tab\":2}", ((WebMessage) host.posted.get(0)).getData());
    assertEquals(180, view.getLayoutParams().height);

    int m = EngineLog.mark();
    activity.captureWebView(5);
    idle();
    // The browser reports the visual state under its own id; the capture keeps the engine's.
    ((WebView.VisualStateCallback) host.posted.get(1)).onComplete(0L);
    assertTrue(EngineLog.told(m, "onCaptureDraw android.graphics.Bitmap 5 320x180"));

    // The page's script calls the bridge registered under the hidden name.
    FeralOffscreenWebView.WebViewInterface bridge =
        (FeralOffscreenWebView.WebViewInterface) host.getJavascriptInterface(ObfuscatedStrings.get(641));
    // One object serves both as the script bridge and as the page's client.
    assertSame(bridge, host.getWebViewClient());
    // Registering, setting and reading a property all go through the bridge; a set value is also
    // passed to the engine as nativeSetPropertyValue.
    assertEquals("success", bridge.registerProperty("Audio", "Volume", "5"));
    assertEquals("success", bridge.setPropertyValue("Audio", "Volume", "7"));
    assertEquals("7", bridge.getPropertyValue("Audio", "Volume"));
    assertEquals(ObfuscatedStrings.get(626), bridge.resetPropertyList());
    // After the list is reset the property no longer exists, so reading it gives null.
    assertNull(bridge.getPropertyValue("Audio", "Volume"));
    assertTrue(EngineLog.told(m, "nativeSetPropertyValue Audio Volume 7"));
  }

  @Test
  public void webViewIsBuiltOnceAndDroppedViewTakesNoCalls() {
    activity.createWebView();
    // A second create builds no second view.
    activity.createWebView();
    idle();
    FeralOffscreenWebView first = activity.offscreenWebView;
    HostWebView host = Shadow.extract(first);
    activity.destroyWebView();
    // Every call after destroy is dropped: nothing is loaded or posted, and the old view keeps its
    // width of 100.
    activity.loadWebView("file:///late.html", 0);
    activity.loadWebView("late", 1);
    activity.resizeWebView(50, 50);
    activity.captureWebView(6);
    idle();
    assertNull(activity.offscreenWebView);
    assertNull(host.getLastLoadedUrl());
    assertTrue(host.posted.isEmpty());
    assertEquals(100, first.width);
    activity.createWebView();
    idle();
    // Creating again after destroy gives a new view, built with content access off.
    assertNotSame(first, activity.offscreenWebView);
    assertFalse(activity.offscreenWebView.getSettings().getAllowContentAccess());
  }
}
