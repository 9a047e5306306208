/* Stand-in for Google Play services' analytics Tracker: logs each hit it is given. */
package com.google.android.gms.analytics;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(@NonNull Map<String, String> params) {
        Log.i("Tracker", "hit " + params);
    }
}
