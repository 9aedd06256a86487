package notifications;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Posts notifications through NotificationManagerCompat.
 */
public final class NotificationManagerHelper {
  public final NotificationManagerCompat manager;

  public NotificationManagerHelper(Context context) {
    this.manager = NotificationManagerCompat.from(context);
  }

  public void notify(int id, Notification notification) {
    manager.notify(id, notification);
  }
}
