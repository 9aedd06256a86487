/*
 * Holds only the text that NotificationBuilder.setStyle hands to the big-text style.
 */
package notifications;

/**
 * The long-text style of a notification: bigText is shown when the notification is expanded.
 */
public final class BigTextStyleBuilder {
  public CharSequence bigText;
}
