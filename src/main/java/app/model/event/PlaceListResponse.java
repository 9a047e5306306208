/*
 * Wraps a list of places under data; getData returns null when the key is absent, unlike
 * ListResponse, which substitutes an empty list.
 */
package app.model.event;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaceListResponse {

    @SerializedName("data")
    private ArrayList<Place> data;

    public ArrayList<Place> getData() {
        return data;
    }
}
