/*
 * Shows incoming Firebase Cloud Messaging messages as a system notification and lets the app
 * request the current registration token. requestToken starts an asynchronous token fetch whose
 * completion is handled by TokenCompleteListener. onMessageReceived acts only on messages that
 * carry a notification payload. It builds one notification from the title and body, which opens an
 * activity when tapped. nativeTokenObtained is a native entry point that takes a token string.
 */
package com.belrebex.framework.firebase;

import listeners.TokenCompleteListener;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belrebex.framework.R;
import com.google.android.gms.common.annotation.KeepName;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;


import notifications.BigTextStyleBuilder;
import notifications.NotificationBuilder;

import unnamed.ObfuscatedStrings;

@KeepName
public class FeralCloudMessagingService extends FirebaseMessagingService {

    @Keep
    public static void requestToken()
    {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new TokenCompleteListener(1));
    }
    @Override
    public final void onNewToken(String token) {

    }
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        // Data-only messages have no notification payload, so they show nothing.
        if (notification == null)
            return;
        
        String body = notification.getBody();

        // The activity is started by an action string from the string table;
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is set on the intent.
        Intent openIntent = new Intent(ObfuscatedStrings.decode(654));
        openIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        NotificationBuilder builder = new NotificationBuilder(this, ObfuscatedStrings.decode(615));
        builder.notification.icon = R.mipmap.ic_notification;
        builder.setLargeIcon(BitmapFactory.decodeResource(
                getResources(), R.mipmap.ic_launcher));
        // Title and text both pass through limitCharSequenceLength, and the body is also used as
        // the big-text style below, so the expanded notification shows the same body.
        builder.contentTitle = NotificationBuilder.limitCharSequenceLength(notification.getTitle());
        builder.contentText = NotificationBuilder.limitCharSequenceLength(body);
        builder.priority = NotificationCompat.PRIORITY_DEFAULT;
        // Request code 0 and FLAG_IMMUTABLE, so the same intent is reused for every message.
        builder.contentIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);

        BigTextStyleBuilder style = new BigTextStyleBuilder();
        style.bigText = NotificationBuilder.limitCharSequenceLength(body);
        builder.setStyle(style);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The fixed id 0 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, builder.build());
    }

    public static final int DEFAULT_INT = 0;

    public static native void nativeTokenObtained(String token);
}
