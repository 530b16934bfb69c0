/*
 * Stand-in for Firebase Cloud Messaging's service (not served by the registries here). A message
 * is delivered to it as an intent: the extra EXTRA_TOKEN hands a new token to onNewToken; else the
 * extras EXTRA_FROM, EXTRA_TITLE and EXTRA_BODY and every other string extra (the data payload)
 * become a RemoteMessage for onMessageReceived. Nothing is received from a server.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_TITLE = "notification_title";
    public static final String EXTRA_BODY = "notification_body";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && extras.getString(EXTRA_TOKEN) != null) {
            onNewToken(extras.getString(EXTRA_TOKEN));
        } else if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.equals(EXTRA_FROM) && !key.equals(EXTRA_TITLE) && !key.equals(EXTRA_BODY)) {
                    data.put(key, (String) value);
                }
            }
            String title = extras.getString(EXTRA_TITLE);
            String body = extras.getString(EXTRA_BODY);
            RemoteMessage.Notification notification =
                    title == null && body == null ? null : new RemoteMessage.Notification(title, body);
            onMessageReceived(new RemoteMessage(extras.getString(EXTRA_FROM), data, notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
