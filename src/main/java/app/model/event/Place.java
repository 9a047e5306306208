/*
 * Represents a place parsed from JSON with id, name, dates, optional coordinates and an
 * achievement value, plus a device location set afterwards. getDateRange formats the dates,
 * getLatLng builds a map point, and getDistance measures from the stored location to the place.
 * The location is transient and held only on this object.
 */
package app.model.event;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/*/^^^^\
經緯度地點
\vvvv^^
*/

public class Place {

    @SerializedName("id")
    private int id = -1;

    @SerializedName("name")
    private String name = "";

    @SerializedName("dateStart")
    private String dateStart = "";

    @SerializedName("dateEnd")
    private String dateEnd = "";

    /**
     * Boxed Double so a missing coordinate stays null and getLatLng can tell it apart from zero.
     */
    @SerializedName("latitude")
    private Double latitude = null;

    @SerializedName("longitude")
    private Double longitude = null;

    /**
     * Read from the JSON key achivement.
     */
    @SerializedName("achivement")
    private double achievement = 0.0d;

    private transient Location location = null;

    /**
     * Uses " ~ " between the dates; with only one date set, that date is returned alone, and with
     * none an empty string.
     */
    public String getDateRange() {
        String output = "";
        if (!TextUtils.isEmpty(dateStart) && !TextUtils.isEmpty(dateEnd)) {
            output = dateStart + " ~ " + dateEnd;
        }
        else if (!TextUtils.isEmpty(dateStart)) {
            output = dateStart;
        }
        else if (!TextUtils.isEmpty(dateEnd)) {
            output = dateEnd;
        }
        return output;
    }

    /**
     * Returns the distance in metres from the stored location via Location.distanceBetween, or 0
     * when no location is set, because dist starts at 0. With a location set but a null
     * coordinate, unboxing latitude or longitude throws NullPointerException.
     */
    public float getDistance() {
        final float[] dist = new float[1];
        if (location != null) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, dist);
        }
        return dist[0];
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a point only when both coordinates are present; otherwise returns null.
     */
    public LatLng getLatLng() {
        LatLng places = null;
        if (latitude != null && longitude != null) {
            places = new LatLng(latitude, longitude);
        }
        return places;
    }

    public double getAchievement() {
        return achievement;
    }

    /**
     * Must be called before getDistance for it to return anything but 0.
     */
    public void setLocation(Location location) {
        this.location = location;
    }
}
