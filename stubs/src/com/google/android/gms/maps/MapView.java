/*
 * Stand-in for Google Play services' MapView: no map tiles are drawn. It holds one GoogleMap, which
 * getMapAsync hands to the callback at once; the marker and info window views of that map are its
 * children (see GoogleMap). The lifecycle calls have nothing to start or stop.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(@NonNull Context context) {
        super(context);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(this);
        callback.onMapReady(map);
    }
}
