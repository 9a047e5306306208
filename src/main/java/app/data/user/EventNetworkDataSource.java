/*
 * A singleton that loads event details and nearby places through the shared Retrofit client. For
 * each request it picks one of two service overloads. If the draft has a subtitle or the marker
 * has a label, the call carries that value along with the token and uid; otherwise it is sent
 * without them. Both methods call onLoading first, then send failures and non-2xx responses to
 * onError.
 */
package app.data.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.gov.calrilor.ttvolunteer.network.ApiInterface.EventInterface;

import app.user.api.ApiResponse;
import app.model.event.Draft;
import app.model.event.EventWrapper;
import app.model.event.Marker;
import app.model.event.PlaceListResponse;

import app.AppConfig;

public class EventNetworkDataSource extends ApiDataSource {

    private static final String TAG = "EventNetworkDataSource";

    // For singleton instantiation
    private static final Object lock = new Object();
    @SuppressLint("StaticFieldLeak")
    private static volatile EventNetworkDataSource instance;

    private EventNetworkDataSource(Context context, AppConfig config) {
        super(context, config);
    }

    /**
     * Get the singleton for this class
     */
    public static EventNetworkDataSource getInstance(Context context, AppConfig config) {
        Log.d(TAG, "Getting event network data source");

        if (instance == null) {
            synchronized (lock) {
                // Only the first caller's context and config are used; arguments from later calls
                // are ignored.
                if (instance == null) instance = new EventNetworkDataSource(context.getApplicationContext(), config);
                Log.d(TAG, "Made new event network data source");
            }
        }
        return instance;
    }

    public void getEventDetail(String token, String uid, Draft draft, final ApiCallback<EventWrapper> callback) {
        callback.onLoading();
        EventInterface service = getRetrofit().create(EventInterface.class);
        Call<EventWrapper> call;
        // With a subtitle, the request carries the subtitle, token, uid and title. Without one,
        // only the title is sent, so a draft with no subtitle goes out with no token or uid.
        if(draft.hasSubtitle()) {
            call = service.get(draft.getSubtitle(), token, uid, draft.getTitle());
        } else {
            call = service.get(draft.getTitle());
        }
        call.enqueue(new Callback<EventWrapper>() {
            @Override
            public void onFailure(@NonNull Call<EventWrapper> call, @NonNull Throwable t) {
                ApiResponse err = new ApiResponse();
                // Keeps the failure's message so the callback can show why the request did not
                // complete.
                err.setErrorMessage(t.getMessage());
                callback.onError(err);
            }

            @Override
            public void onResponse(@NonNull Call<EventWrapper> call, @NonNull Response<EventWrapper> response) {
                if(!response.isSuccessful()) {
                    ApiResponse err = new ApiResponse();
                    try {
                        // Replaces the empty response with the server's JSON error body once
                        // parsed. If reading the body throws, the empty response is kept, with the
                        // exception text as its message.
                        err = ApiResponse.fromJson(response.errorBody().string());
                    } catch(IOException e) {
                        err.setErrorMessage(e.toString());
                    }
                    callback.onError(err);
                } else {
                    callback.onSuccess(response);
                }
            }
        });
    }

    public void getNearbyEvents(String token, String uid, Marker marker, final ApiCallback<PlaceListResponse> callback) {
        callback.onLoading();
        EventInterface service = getRetrofit().create(EventInterface.class);
        Call<PlaceListResponse> call;
        // Latitude, longitude and radius are sent either way; the label, token and uid are sent
        // only when a label is set.
        if(marker.hasLabel()) {
            call = service.get(
                    marker.getLabel(),
                    token,
                    uid,
                    marker.getLatitude(),
                    marker.getLongitude(),
                    marker.getRadius());
        } else {
            call = service.get(marker.getLatitude(), marker.getLongitude(), marker.getRadius());
        }
        call.enqueue(new Callback<PlaceListResponse>() {
            @Override
            public void onFailure(Call<PlaceListResponse> call, Throwable t) {
                // Unlike getEventDetail, errors here carry no message.
                ApiResponse err = new ApiResponse();
                callback.onError(err);
            }

            @Override
            public void onResponse(Call<PlaceListResponse> call, Response<PlaceListResponse> response) {
                if(response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    ApiResponse err = new ApiResponse();
                    callback.onError(err);
                }
            }
        });
    }
}
