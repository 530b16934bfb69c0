/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. onMessageReceived picks a title
 * and body, letting data-payload values override the notification payload, and passes them with
 * the data map to showNotification. showNotification builds an intent through NotificationExtras,
 * adds title and message extras and posts a high-priority notification that opens that intent.
 * onNewToken keeps the latest registration token in shared preferences.
 */
package com.evlerex.cal.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evlerex.cal.R;

import java.util.Map;

import notifications.NotificationExtras;

public class FirebaseMessagingServices extends FirebaseMessagingService {

    /**
     * Posts a new notification on each call. data is null when the message had only a notification
     * payload, and a null body leaves the notification without content text.
     */
    public final void showNotification(String title, String body, Map<String, String> data) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "fcm_notifications";

        // Create channel for Android 8.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every message leaves the importance of an existing channel
            // as it was.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Firebase Notifications",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // Create intent with notification data extras
        Intent intent = NotificationExtras.createIntent(this, data);
        // Also add title and message as extras
        if (title != null) {
            // These keys can overwrite same-named extras that createIntent put in from the data
            // map.
            intent.putExtra("title", title);
        }
        if (body != null) {
            intent.putExtra("message", body);
        }
        // Debug: Log extras being set
        android.util.Log.d("FCM Service", "Creating notification with intent extras:");
        // This is debug output only; getStringExtra returns null for extras that are not strings.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                android.util.Log.d("FCM Service", "  " + key + " = " + intent.getStringExtra(key));
            }
        }
        // The request code is the current time in milliseconds cast to int. Each message therefore
        // usually gets its own PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite the
        // extras of an earlier notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Build notification
        androidx.core.app.NotificationCompat.Builder notificationBuilder =
                new androidx.core.app.NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title != null ? title : "Notification")
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);

        // The notification ID comes from a separate clock read, so messages normally stack rather
        // than replace one another.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {

        super.onMessageReceived(message);

        Log.d("FCM Service", "Message received from: " + message.getFrom());

        // title and body stay null unless a payload fills them; a message with neither payload
        // posts nothing.
        String title = null;
        String body = null;

        // Check for notification payload
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
            Log.d("FCM Service", "Message Notification Body: " + body);
        }

        // Check for data payload
        if (message.getData().size() > 0) {
            // Any non-empty data payload leads to a notification, even with no title or body, in
            // which case the title falls back to "Notification".
            Log.d("FCM Service", "Message data payload: " + message.getData());
            Map<String, String> data = message.getData();

            // Title and body from data take precedence over the notification payload
            if (data.get("title") != null) {
                title = data.get("title");
            }
            if (data.get("message") != null) {
                body = data.get("message");
            }

            // Show notification from data payload
            showNotification(title, body, data);
        } else if (message.getNotification() != null) {
            // Show notification from notification payload (if no data payload)
            showNotification(title, body, null);
        }

    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        Log.d("Firebase token", "Refreshed token");
        // The token is stored under fcm_token in app-private preferences, and apply writes to disk
        // asynchronously.
        getSharedPreferences("_", MODE_PRIVATE).edit().putString("fcm_token", s).apply();

    }
}
