/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a base service whose message
 * and token hooks do nothing until overridden. No messages come from Firebase here; a test drives
 * the hooks on the service (e.g. onMessageReceived(new RemoteMessage(bundle))).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    public void onNewToken(@NonNull String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
