/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: there is no Firebase to register with;
 * topic subscriptions and the auto-init setting are logged (android.util.Log) and succeed.
 */
package com.google.firebase.messaging;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";

    private FirebaseMessaging() {
    }

    @NonNull
    public static synchronized FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    @NonNull
    public Task<Void> subscribeToTopic(@NonNull String topic) {
        Log.i(TAG, "subscribed to topic " + topic);
        return Tasks.forResult(null);
    }

    public void setAutoInitEnabled(boolean enable) {
        Log.i(TAG, "auto init enabled: " + enable);
    }
}
