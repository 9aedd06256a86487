/*
 * Robolectric tests of the push-message path. FeralCloudMessagingService turns a RemoteMessage
 * into a posted Notification, and TokenCompleteListener hands a Firebase token to the engine. The
 * message helper builds the Bundle that RemoteMessage is read from. The token test first shows
 * that requestToken fails without a FirebaseApp. It then shows that a failed token task calls no
 * native method and a successful one logs nativeTokenObtained.
 */
package com.belrebex.framework.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrebex.EngineLog;
import com.belrebex.romebi.MainActivity;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.RemoteMessage;

import listeners.TokenCompleteListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import unnamed.ObfuscatedStrings;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
  /**
   * The gcm.n.* keys make up the notification part of the message; with a null title only "from"
   * is set, giving a message without one.
   */
  private static RemoteMessage message(String title, String body) {
    Bundle bundle = new Bundle();
    bundle.putString("from", "1234567890");
    if (title != null) {
      bundle.putString("gcm.n.e", "1");
      bundle.putString("gcm.n.title", title);
      bundle.putString("gcm.n.body", body);
    }
    return new RemoteMessage(bundle);
  }

  @Test
  public void messageWithNotificationIsPostedAndOpensTheApp() {
    FeralCloudMessagingService service = Robolectric.setupService(FeralCloudMessagingService.class);
    NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    // A message with no notification part must post nothing, so the manager holds zero
    // notifications.
    service.onMessageReceived(message(null, null));
    assertEquals(0, shadowOf(manager).size());

    service.onMessageReceived(message("Rome", "Your turn has come."));
    Notification posted = shadowOf(manager).getNotification(0);
    assertEquals("Rome", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Your turn has come.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // The body is expected as both EXTRA_TEXT and EXTRA_BIG_TEXT, so the notification carries an
    // expanded big-text form as well.
    assertEquals("Your turn has come.", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    assertEquals(0x7f0d0005, posted.getSmallIcon().getResId());
    assertNotNull(posted.getLargeIcon());
    // FLAG_AUTO_CANCEL removes the notification when it is tapped.
    assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    assertEquals(ObfuscatedStrings.decode(615), posted.getChannelId());
    // The tap must start an activity: the saved intent carries a fixed action and no flags but
    // FLAG_ACTIVITY_BROUGHT_TO_FRONT, since the test compares the whole flag value.
    Intent open = shadowOf(posted.contentIntent).getSavedIntent();
    assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
    assertEquals(ObfuscatedStrings.decode(654), open.getAction());
    assertEquals(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, open.getFlags());
  }

  @Test
  public void tokenReachesTheEngineOnlyWhenObtained() {
    // No Firebase project settings ship with the app, so no FirebaseApp exists to ask for a token.
    String refused = assertThrows(IllegalStateException.class, FeralCloudMessagingService::requestToken).getMessage();
    assertTrue(refused.contains("FirebaseApp is not initialized"));
    // The engine library comes with the game's activity.
    Robolectric.buildActivity(MainActivity.class);
    int m = EngineLog.mark();
    // A failed task must reach no native method, so the log stays empty after the mark.
    new TokenCompleteListener(1).onComplete(Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE")));
    assertTrue(EngineLog.since(m).isEmpty());
    new TokenCompleteListener(1).onComplete(Tasks.forResult("token-42"));
    // get(0) needs the token line to be the first entry logged after the mark, with the token text
    // passed through unchanged.
    assertEquals("engine: nativeTokenObtained token-42", EngineLog.since(m).get(0));
  }
}
