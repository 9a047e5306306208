package com.google.android.gms.location;

import android.location.Location;

import androidx.annotation.NonNull;

/** Stand-in for Google Play services' location LocationListener: told a new location. */
public interface LocationListener {
    void onLocationChanged(@NonNull Location location);
}
