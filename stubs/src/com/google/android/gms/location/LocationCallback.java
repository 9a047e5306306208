package com.google.android.gms.location;

import androidx.annotation.NonNull;

/** Stand-in for Google Play services' LocationCallback: told each location update. */
public abstract class LocationCallback {

    public void onLocationResult(@NonNull LocationResult result) {
    }
}
