/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a message read from its Bundle ("from",
 * "gcm.notification.body", "gcm.notification.title"). It has a notification when the bundle holds
 * a notification body or title.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class RemoteMessage {
    private static final String BODY = "gcm.notification.body";
    private static final String TITLE = "gcm.notification.title";
    private final Bundle bundle;

    public RemoteMessage(@NonNull Bundle bundle) {
        this.bundle = bundle;
    }

    @Nullable
    public String getFrom() {
        return bundle.getString("from");
    }

    @Nullable
    public Notification getNotification() {
        return bundle.containsKey(BODY) || bundle.containsKey(TITLE) ? new Notification(bundle) : null;
    }

    public static class Notification {
        private final String body;

        private Notification(Bundle bundle) {
            body = bundle.getString(BODY);
        }

        @Nullable
        public String getBody() {
            return body;
        }
    }
}
