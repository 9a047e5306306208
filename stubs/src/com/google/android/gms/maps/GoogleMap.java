/*
 * Stand-in for Google Play services' GoogleMap: no map is drawn. It keeps the camera (target and
 * zoom, the zoom held between the min and max zoom preferences), the info window adapter and the
 * listeners. A camera move (moveCamera, or animateCamera, which does not animate) takes effect at
 * once and then reports camera idle.
 * Each marker is an empty child view of the MapView, tagged with its Marker. A tap on it
 * (performClick) does what a marker tap does on a device: the camera moves to the marker and its
 * info window opens, the adapter's view added to the MapView in place of the one before. A tap on
 * that view reports onInfoWindowClick. Tests find the marker views by their Marker tag.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private float minZoom = 2;
    private float maxZoom = 21;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener cameraIdleListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private View infoWindow;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    @NonNull
    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(@NonNull CameraUpdate update) {
        setCamera(update.target, update.zoom);
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    public void animateCamera(@NonNull CameraUpdate update) {
        moveCamera(update);
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        setCamera(camera.target, camera.zoom);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        setCamera(camera.target, camera.zoom);
    }

    private void setCamera(LatLng target, float zoom) {
        camera = CameraPosition.fromLatLngZoom(target, Math.max(minZoom, Math.min(maxZoom, zoom)));
    }

    /** Nothing is drawn, so the map type changes nothing. */
    public void setMapType(int type) {
    }

    /** Nothing is drawn, so there is no my-location dot to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(@Nullable InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(@Nullable OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(@Nullable OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(@NonNull MarkerOptions options) {
        Marker marker = new Marker();
        LatLng position = options.getPosition();
        View view = new View(mapView.getContext());
        view.setTag(marker);
        view.setOnClickListener(v -> {
            moveCamera(new CameraUpdate(position, camera.zoom));
            showInfoWindow(marker);
        });
        mapView.addView(view, wrapContent());
        return marker;
    }

    private void showInfoWindow(Marker marker) {
        if (infoWindow != null) mapView.removeView(infoWindow);
        infoWindow = null;
        if (infoWindowAdapter == null) return;
        infoWindow = infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null) infoWindow = infoWindowAdapter.getInfoContents(marker);
        if (infoWindow == null) return;
        infoWindow.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        mapView.addView(infoWindow, wrapContent());
    }

    private static FrameLayout.LayoutParams wrapContent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface InfoWindowAdapter {
        @Nullable
        View getInfoWindow(@NonNull Marker marker);

        @Nullable
        View getInfoContents(@NonNull Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(@NonNull Marker marker);
    }
}
