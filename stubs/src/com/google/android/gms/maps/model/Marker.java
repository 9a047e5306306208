/* Stand-in for Google Play services' Marker: a marker on the map, with the tag the app attaches. */
package com.google.android.gms.maps.model;

import androidx.annotation.Nullable;

public final class Marker {
    private Object tag;

    public void setTag(@Nullable Object tag) {
        this.tag = tag;
    }

    @Nullable
    public Object getTag() {
        return tag;
    }
}
