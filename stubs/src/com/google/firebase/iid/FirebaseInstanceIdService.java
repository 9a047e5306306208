/*
 * Stand-in for Firebase's FirebaseInstanceIdService: a base service whose token-refresh hook does
 * nothing until overridden. The stand-in token never changes, so nothing calls the hook but a test.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
