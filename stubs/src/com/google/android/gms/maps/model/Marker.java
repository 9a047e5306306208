package com.google.android.gms.maps.model;

import androidx.annotation.Nullable;

/**
 * Stand-in for Google Play services' Marker: a marker on the map, with the position it was added at
 * and the tag the app attaches to it.
 */
public final class Marker {
    private final LatLng position;
    private Object tag;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTag(@Nullable Object tag) {
        this.tag = tag;
    }

    @Nullable
    public Object getTag() {
        return tag;
    }
}
