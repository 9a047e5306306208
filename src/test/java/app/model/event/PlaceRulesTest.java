/*
 * Covers Place and the event Marker model: the map search radius by zoom, a LatLng that needs both
 * coordinates, the joined date range, and the distance and match text that MapInfoWindowAdapter
 * puts in its info window. Places come from Gson JSON with unquoted names, which Gson's fromJson
 * accepts.
 */
package app.model.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.fragment.MapInfoWindowAdapter;
import tw.gov.calrilor.ttvolunteer.R;

@RunWith(RobolectricTestRunner.class)
public class PlaceRulesTest {

    private static Place place(String json) {
        return new Gson().fromJson(json, Place.class);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void radiusShrinksByZoomBand() {
        // The event Marker is fully qualified because the Maps Marker used for the info window has
        // the same simple name.
        app.model.event.Marker marker = new app.model.event.Marker(25, 121);
        // Each zoom is paired with the radius at the same index. Zoom 13 still gives 60 but 13.5
        // gives 40; 14 gives 40 but 15 gives 20; 16 gives 10 but 16.5 gives 5.
        float[] zooms = {10f, 13f, 13.5f, 14f, 15f, 16f, 16.5f};
        int[] radii = {60, 60, 40, 40, 20, 10, 5};
        for (int i = 0; i < zooms.length; i++) {
            marker.setZoom(zooms[i]);
            assertEquals("zoom " + zooms[i], radii[i], marker.getRadius());
        }
    }

    @Test
    public void mapPointNeedsBothCoordinates() {
        assertEquals(121, place("{latitude:25,longitude:121}").getLatLng().longitude, 0);
        // With longitude missing, getLatLng returns null rather than a point at a default
        // longitude.
        assertNull(place("{latitude:25}").getLatLng());
    }

    @Test
    public void dateRangeJoinsWhatIsThere() {
        // Start and end are joined with " ~ "; either one alone is returned as is, and neither
        // gives the empty string.
        assertEquals("2024-05-04 ~ 2024-05-05", place("{dateStart:'2024-05-04',dateEnd:'2024-05-05'}").getDateRange());
        assertEquals("2024-05-04", place("{dateStart:'2024-05-04'}").getDateRange());
        assertEquals("2024-05-05", place("{dateEnd:'2024-05-05'}").getDateRange());
        assertEquals("", place("{}").getDateRange());
    }

    @Test
    public void infoWindowShowsMetresUpToAKilometreThenKilometresAndPercent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapInfoWindowAdapter adapter = new MapInfoWindowAdapter(activity);
        // The place lies 0.01 degrees of latitude from the origin, and its match fraction is read
        // from the achivement field.
        Place place = place("{id:1,name:'n',latitude:0.01,longitude:0,achivement:0.12345}");
        // The distance stays 0 until a location is set.
        assertEquals(0f, place.getDistance(), 0f);

        place.setLocation(at(0, 0));
        Marker marker = new Marker();
        marker.setTag(place);
        // From the origin the place is about 1.11 km away, so the text switches to kilometres with
        // two decimals. The fraction 0.12345 shows as 12.35%, that is, times 100 and rounded to
        // two places.
        View far = adapter.getInfoContents(marker);
        assertEquals("Distance: 1.11 km", ((TextView) far.findViewById(R.id.txt_map_info_distance)).getText().toString());
        assertEquals("Match: 12.35%", ((TextView) far.findViewById(R.id.txt_map_info_match)).getText().toString());

        // At 0.005 degrees the place is about 553 m away, under a kilometre, so the text shows the
        // raw getDistance value in metres.
        place.setLocation(at(0.005, 0));
        String near = ((TextView) adapter.getInfoContents(marker).findViewById(R.id.txt_map_info_distance)).getText().toString();
        assertEquals("Distance: " + place.getDistance() + " m", near);
        assertEquals(552.9, place.getDistance(), 1);
    }
}
