/*
 * Fills a marker's info window from the Place stored as the marker's tag, showing its name, date
 * range, distance and achievement percentage. getInfoWindow returns null, so the map keeps its
 * default frame and uses getInfoContents for the inside.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import app.model.event.Place;
import tw.gov.calrilor.ttvolunteer.R;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;

    /**
     * The context must be an Activity, because getInfoContents casts it to get a layout inflater.
     */
    public MapInfoWindowAdapter(Context ctx) {
        context = ctx;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getInfoContents(Marker marker) {
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.map_info_window, null);

        TextView tvTitle = (AppCompatTextView) view
                .findViewById(R.id.txt_map_info_title);

        TextView tvDate = (AppCompatTextView) view
                .findViewById(R.id.txt_map_info_date);

        TextView tvDistance = (AppCompatTextView) view
                .findViewById(R.id.txt_map_info_distance);

        TextView tvAchievement = (AppCompatTextView) view
                .findViewById(R.id.txt_map_info_match);

        Place place = (Place) marker.getTag();
        tvTitle.setText(place.getName());
        tvDate.setText(place.getDateRange());
        float distance = place.getDistance();
        String symbol = context.getString(R.string.map_distance_meter);
        // Distances up to 1000 stay in metres. For example, 1234.5 becomes round(123.45) = 123,
        // divided by 100, giving 1.23 km.
        if (distance > 1000) {
            // kilometers with two decimals
            distance = Math.round(distance / 10f) / 100f;
            symbol = context.getString(R.string.map_distance_kilometers);
        }
        tvDistance.setText(context.getString(R.string.map_distance_title) + String.valueOf(distance) + symbol);
        // The achievement fraction becomes a percentage with at most two decimals; for example,
        // 0.875 gives 8750 / 100 = 87.5%.
        double achievement = Math.round(place.getAchievement() * 10000.0) / 100.0;
        tvAchievement.setText(context.getString(R.string.map_achivement_title) + String.valueOf(achievement) + "%");
        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and makes the map call getInfoContents.
        return null;
    }
}
