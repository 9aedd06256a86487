/*
 * Wraps a NotificationCompat.Builder. The large icon, style and auto-cancel go to it as soon as
 * they are set. The title, text, priority, tap intent and small icon wait in fields until build()
 * copies them across. Each build copies the fields again.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

/**
 * Builds a notification through NotificationCompat. The texts, the priority, the intent run on a
 * tap and the small icon (notification.icon) are set as fields and taken over by build().
 */
public final class NotificationBuilder {
  /**
   * Longest text kept, in characters; longer texts are cut.
   */
  public static final int MAX_LENGTH = 5 * 1024;

  public final NotificationCompat.Builder builder;
  /**
   * Only its icon field is read here; build() reads it then, so set it before building.
   */
  public final Notification notification = new Notification();
  public CharSequence contentTitle;
  public CharSequence contentText;
  public int priority;
  public PendingIntent contentIntent;

  public NotificationBuilder(Context context, String channelId) {
    this.builder = new NotificationCompat.Builder(context, channelId);
  }

  /**
   * Cuts text to its first MAX_LENGTH characters: a 6000-character text comes back as its first
   * 5120. Null or shorter text is returned as given.
   */
  public static CharSequence limitCharSequenceLength(CharSequence text) {
    if (text != null && text.length() > MAX_LENGTH) {
      return text.subSequence(0, MAX_LENGTH);
    }
    return text;
  }

  public NotificationBuilder setLargeIcon(Bitmap icon) {
    builder.setLargeIcon(icon);
    return this;
  }

  public NotificationBuilder setStyle(BigTextStyleBuilder style) {
    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(style.bigText));
    return this;
  }

  public NotificationBuilder setAutoCancel(boolean autoCancel) {
    builder.setAutoCancel(autoCancel);
    return this;
  }

  public Notification build() {
    builder.setSmallIcon(notification.icon);
    builder.setContentTitle(contentTitle);
    builder.setContentText(contentText);
    builder.setPriority(priority);
    builder.setContentIntent(contentIntent);
    return builder.build();
  }
}
