/*
 * Stand-in for Google Play services' GoogleAnalytics: nothing is sent to Google; its trackers log
 * each hit (android.util.Log).
 */
package com.google.android.gms.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

public final class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    @NonNull
    public static GoogleAnalytics getInstance(@NonNull Context context) {
        return new GoogleAnalytics();
    }

    @NonNull
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
