package com.google.android.gms.maps;

import androidx.annotation.NonNull;

/** Stand-in for Google Play services' OnMapReadyCallback: handed the GoogleMap of a MapView. */
public interface OnMapReadyCallback {
    void onMapReady(@NonNull GoogleMap googleMap);
}
