/*
 * Drives the map on MainActivity with location permission granted. From a simulated fix the camera
 * centres there, and markers appear for nearby events. A marker's info window shows the event's
 * title, dates, distance and match, and tapping it opens EventDetailActivity; a 1102 result from
 * that activity selects the diary tab. Without a fix the map starts at a default centre, shows a
 * no-event toast, and the search button queries around the camera target. A fix that arrives after
 * a restart adds markers without moving the camera, and places without coordinates get no marker.
 */
package tw.gov.calrilor.ttvolunteer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.model.event.Place;
import app.model.event.PlaceListResponse;
import retrofit2.Response;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;
import tw.gov.calrilor.ttvolunteer.ui.event.EventDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Permission is granted before any activity is built, so the map can read the location
        // from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The fix is handed to the LocationManager shadow, which reports it to the app as the last
        // known position, stamped with the current time.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /**
     * Markers are found as direct children of the MapView whose tag is a Marker.
     */
    private static List<View> markers(MapView mapView) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++)
            if (mapView.getChildAt(i).getTag() instanceof Marker) out.add(mapView.getChildAt(i));
        return out;
    }

    private static View markerOf(MapView mapView, int id) {
        for (View view : markers(mapView))
            if (((Place) ((Marker) view.getTag()).getTag()).getId() == id) return view;
        throw new AssertionError("no marker for event " + id);
    }

    private static GoogleMap mapOf(MapView mapView) {
        GoogleMap[] map = new GoogleMap[1];
        // The map is set only if getMapAsync calls back before returning; otherwise the helper
        // returns null.
        mapView.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsNearLastLocationOpenTheirDetailAndThenTheDiaryTab() throws Exception {
        TestSupport.login(app, "map@example.com", "secret1");
        locate(25.0330, 121.5654);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapView mapView = activity.findViewById(R.id.map);
        // Four events near the simulated Taipei fix are expected from the local server.
        TestSupport.waitFor(() -> markers(mapView).size() == 4);
        LatLng target = mapOf(mapView).getCameraPosition().target;
        // The camera target must equal the simulated fix to within 1e-9 degrees.
        assertEquals(25.0330, target.latitude, 1e-9);
        assertEquals(121.5654, target.longitude, 1e-9);

        markerOf(mapView, 1).performClick();
        // After a marker click, the info window is the MapView's last child.
        View info = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("大安森林公園淨園", text(info, R.id.txt_map_info_title));
        assertEquals("2024-05-04 ~ 2024-05-04", text(info, R.id.txt_map_info_date));
        // Distance is shown in km with two decimals, and match as a percentage with one decimal.
        assertEquals("Distance: 3.01 km", text(info, R.id.txt_map_info_distance));
        assertEquals("Match: 85.5%", text(info, R.id.txt_map_info_match));

        info.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail link points at the local API server on port 18080.
        assertEquals("http://localhost:18080/app/activity/1", started.getBundleExtra("data").getString("link"));
        // A 1102 result from the detail screen makes MainActivity select the diary tab, as in the
        // apply-complete case.
        shadowOf(activity).receiveResult(started, 1102, null);
        TestSupport.waitFor(() -> ((BottomNavigationView) activity.findViewById(R.id.navigation))
                .getSelectedItemId() == R.id.navigation_diary_log);
    }

    @Test
    public void defaultCentreHasNoEventsAndSearchQueriesTheCameraTarget() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MapView mapView = controller.get().findViewById(R.id.map);
        // With no fix and no events near the default centre, the map shows the map_no_event toast.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.map_no_event), ShadowToast.getTextOfLatestToast());
        GoogleMap map = mapOf(mapView);
        // The default centre's latitude is 22.7554705.
        assertEquals(22.7554705, map.getCameraPosition().target.latitude, 1e-9);
        assertTrue(markers(mapView).isEmpty());

        // Moving the camera shows the search button, and a search then queries around the new
        // target, where only event 5 is found.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.62, 120.28), 13));
        View search = controller.get().findViewById(R.id.btn_map_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        TestSupport.waitFor(() -> markers(mapView).size() == 1);
        markerOf(mapView, 5);

        locate(25.0330, 121.5654);
        // The new fix is read when the activity resumes after a restart. Markers grow to two, but
        // the camera stays at the searched target.
        controller.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> markers(mapView).size() == 2);
        assertEquals(22.62, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void placesWithoutPositionGetNoMarker() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapView mapView = activity.findViewById(R.id.map);
        // Waiting for the no-event toast lets the activity's own first reply arrive before the
        // injected one.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Gson parses the reply with unquoted names. Place 7 has no latitude or longitude, so only
        // place 8 gets a marker.
        activity.eventCallback.onSuccess(Response.success(new Gson().fromJson(
                "{data:[{id:7},{id:8,latitude:22.7,longitude:121.1}]}", PlaceListResponse.class)));
        assertEquals(1, markers(mapView).size());
        markerOf(mapView, 8);
    }
}
