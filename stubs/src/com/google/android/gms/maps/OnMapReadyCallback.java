/* Stand-in for Google Play services' OnMapReadyCallback: handed the GoogleMap of a MapView. */
package com.google.android.gms.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull GoogleMap googleMap);
}
