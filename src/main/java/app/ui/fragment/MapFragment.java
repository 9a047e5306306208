/*
 * Shows a Google map in a fragment, centres it on a saved position, the device's last known
 * location or a fixed default point, and reports camera positions and marker choices to the host
 * activity through OnMapActionListener. The GoogleApiClient built in onCreate is connected in
 * onResume and disconnected in onPause or onStop, and each successful connection runs onConnected,
 * which recentres the camera and starts periodic updates that only refresh lastLocation. The map
 * itself arrives asynchronously through getMapAsync in onViewCreated, and onMapReady wires the
 * info window adapter, the search button and info window clicks. addMarkers tags each marker with
 * its Place, which the adapter and the click handler read back.
 */
package app.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.ArrayList;

import app.model.event.Place;
import app.ui.base.BaseActivity;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.ui.MainActivity;

public class MapFragment extends Fragment implements OnMapReadyCallback,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Bundle key used both for saved instance state and for fragment arguments; under either it
     * holds a LatLng.
     */
    private static final String SAVE_LOCATION_KEY = "save_location";
    private View rootView;
    private MapView mapView;
    private GoogleMap googleMap;
    private OnMapActionListener listener;
    private AppCompatButton searchButton;
    private MapInfoWindowAdapter infoWindowAdapter;
    /**
     * Fallback camera centre, used when neither savedLatLng nor a device location is available.
     */
    private LatLng defaultLatLng = new LatLng(22.7554705, 121.1483378);
    /**
     * Restored in onCreateView or captured in onStop; when set, moveCameraTo prefers it over any
     * device location.
     */
    private LatLng savedLatLng = null;
    private GoogleApiClient client;
    private LocationRequest locationRequest;
    /**
     * Written by the location callback, onLocationChanged and moveCameraTo, and handed to each
     * Place in addMarkers.
     */
    private Location lastLocation;
    private LocationCallback locationCallback;

    public MapFragment() {
        super();
        // One callback instance is kept so the same object passed to requestLocationUpdates in
        // onConnected can be passed to removeLocationUpdates in onPause.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A null result leaves the previous lastLocation in place.
                if (locationResult != null)
                    lastLocation = locationResult.getLastLocation();
            }
        };
    }

    /**
     * Intervals are in milliseconds: updates are wanted every 60 s, and none are delivered faster
     * than every 30 s.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create()
                .setInterval(60 * 1000)
                .setFastestInterval(30 * 1000)
                .setPriority(
                        LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Returns true when at least one of the GPS or network providers is enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Chooses the centre in the order savedLatLng, then the given location, then defaultLatLng,
     * and always moves at zoom 13. Passing null also clears lastLocation, so with no saved
     * position the camera goes to the default point.
     */
    private void moveCameraTo(Location location) {
        lastLocation = location;
        float zoom = googleMap.getCameraPosition().zoom;
        double latitude = defaultLatLng.latitude;
        double longitude = defaultLatLng.longitude;
        if (savedLatLng != null) {
            latitude = savedLatLng.latitude;
            longitude = savedLatLng.longitude;
        } else if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), 13));
        listener.onMapMoved(latitude, longitude, zoom);
    }

    /**
     * Registers this fragment for both connection and failure callbacks and asks only for the
     * LocationServices API.
     */
    private synchronized void buildLocationClient() {
        client = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(
                        this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected at once, which runs onConnected again and
        // recentres the camera.
        client.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            // Zoom 10 equals the minimum zoom preference set in onMapReady.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(
                    location.getLatitude(), location.getLongitude()), 10);
            googleMap.animateCamera(update);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        connectionResult.getErrorCode();
        // Without a location client the camera falls back to the saved position or the default.
        if (googleMap != null) moveCameraTo(null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Zoom is limited to the range 10 to 16, so every zoom reported to the listener lies in
        // that range.
        this.googleMap = googleMap;
        this.googleMap.setMinZoomPreference(10.f);
        this.googleMap.setMaxZoomPreference(16.0f);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The my-location layer is enabled only when fine location permission is already granted.
        if (ContextCompat.checkSelfPermission(
                getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }
        infoWindowAdapter = new MapInfoWindowAdapter(getContext());
        this.googleMap.setInfoWindowAdapter(infoWindowAdapter);
        // searchButton starts hidden in onCreateView and is shown after the first camera stop;
        // nothing in this class hides it again.
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                searchButton.setVisibility(View.VISIBLE);
            }
        });
        this.googleMap
                .setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // The tag is the Place set in addMarkers, and only its id is passed on.
                        Place place = (Place) marker.getTag();
                        listener.onMarkerSelected(place.getId());
                    }
                });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Two separate getLastLocation tasks are used: success goes to moveCameraTo, which treats
        // a null location as no location, and failure goes to the default handler below.
        createLocationRequest();
        final FusedLocationProviderClient mFusedLocationClient = LocationServices.
                getFusedLocationProviderClient(getContext());
        mFusedLocationClient
                .getLastLocation().addOnSuccessListener(this::moveCameraTo);
        mFusedLocationClient.getLastLocation().addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Unlike moveCameraTo, this path ignores savedLatLng and reads the zoom
                        // after moving, so it reports 13.
                        googleMap.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(defaultLatLng, 13));
                        float zoom = googleMap.getCameraPosition().zoom;
                        listener.onMapMoved(defaultLatLng.latitude,
                                defaultLatLng.longitude, zoom);
                    }
                });
        // Updates only refresh lastLocation; the camera is not moved by them.
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * The host activity must implement this, because onAttach casts its context to it.
     */
    public interface OnMapActionListener {

        /**
         * Receives a camera centre and zoom, from onConnected, moveCameraTo or the search button.
         */
        void onMapMoved(double latitude, double longitude, float zoom);

        /**
         * Receives the id of the Place whose info window was clicked.
         */
        void onMarkerSelected(int id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host is switched to the diary log only while this fragment is still attached, and
        // the cast assumes the host is MainActivity.
        if (resultCode == BaseActivity.RESULT_EVENT_APPLIED) {
            if (isAdded())
                ((MainActivity) getActivity()).selectDiaryLog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnMapActionListener fails here with a ClassCastException.
        listener = (OnMapActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built once per fragment instance, before onResume first connects it.
        buildLocationClient();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null &&
                savedInstanceState.getParcelable(SAVE_LOCATION_KEY) != null) {
            savedLatLng = savedInstanceState
                    .getParcelable(SAVE_LOCATION_KEY);
        }
        // Arguments are read after saved state, so when both contain a position the argument wins.
        if (getArguments() != null && getArguments().getParcelable(SAVE_LOCATION_KEY) != null) {
            savedLatLng = getArguments()
                    .getParcelable(SAVE_LOCATION_KEY);
        }
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        searchButton = rootView.findViewById(R.id.btn_map_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when no MapView was found in the layout.
                if (mapView == null)
                    return;
                LatLng position = googleMap.getCameraPosition().target;
                float zoom = googleMap.getCameraPosition().zoom;
                listener.onMapMoved(position.latitude, position.longitude,
                        zoom);
            }
        });
        searchButton.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
        // Location updates are removed only while connected, using a fresh provider client with
        // the same callback instance.
        if (client.isConnected()) {
            LocationServices.getFusedLocationProviderClient(getContext())
                    .removeLocationUpdates(
                            locationCallback);
            client.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
        // Reconnecting runs onConnected, and since onStop stored savedLatLng, the camera returns
        // to where it was left.
        if(!client.isConnected()) {
            client.connect();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera target is stored only once the map is ready, and onCreateView reads it back.
        if (googleMap != null)
            outState.putParcelable(SAVE_LOCATION_KEY, googleMap
                    .getCameraPosition().target);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (client.isConnected())
            client.disconnect();
        // Keeps the current target so the next onConnected recentres on it instead of the device
        // location.
        if (googleMap != null)
            savedLatLng = googleMap.getCameraPosition().target;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) mapView.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = rootView.findViewById(R.id.map);
        if (mapView != null) {
            // The MapView receives a null bundle, so its own state is not restored; the position
            // is handled through savedLatLng.
            mapView.onCreate(null);
            mapView.onResume();
            // Gets to GoogleMap from the MapView and does initialization stuff
            mapView.getMapAsync(this);
        }
    }

    /**
     * Requires onMapReady to have run. Places without a LatLng get no marker, and each remaining
     * place receives the current lastLocation, which may be null.
     */
    public void addMarkers(ArrayList<Place> places) {
        for (Place place : places) {
            if (place.getLatLng() == null) continue;
            place.setLocation(lastLocation);
            MarkerOptions options = new MarkerOptions().position(
                    place.getLatLng());
            googleMap.addMarker(options).setTag(place);

        }
    }
}
