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

    private static final String TAG = "c";

    // For singleton instantiation
    private static final Object lock = new Object();
    @SuppressLint("StaticFieldLeak")
    private static volatile EventNetworkDataSource instance;

    private EventNetworkDataSource(Context c, AppConfig config) {
        super(c, config);
    }

    /**
     * Get the singleton for this class
     */
    public static EventNetworkDataSource getInstance(Context c, AppConfig config) {
        Log.d(TAG, "Getting user network data source");

        // Same lazy singleton as the diary source. Config and context from later calls are
        // ignored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) instance = new EventNetworkDataSource(c.getApplicationContext(), config);
                Log.d(TAG, "Made new diary network data source");
            }
        }
        return instance;
    }

    public void listEvents(String token, String uid, Draft draft, final ApiCallback<EventWrapper> callback) {
        callback.onLoading();
        EventInterface ei = getRetrofit().create(EventInterface.class);
        Call<EventWrapper> call;
        // The token and uid are sent only when the draft has a subtitle. Otherwise the request
        // carries the title alone.
        if(draft.hasSubtitle()) {
            call = ei.get(draft.getSubtitle(), token, uid, draft.getTitle());
        } else {
            call = ei.get(draft.getTitle());
        }
        call.enqueue(new Callback<EventWrapper>() {
            @Override
            public void onFailure(@NonNull Call<EventWrapper> call, @NonNull Throwable t) {
                ApiResponse err = new ApiResponse();
                // Transport failures carry the throwable's message to the caller.
                err.setErrorMessage(t.getMessage());
                callback.onError(err);
            }

            @Override
            public void onResponse(@NonNull Call<EventWrapper> call, @NonNull Response<EventWrapper> response) {
                if(!response.isSuccessful()) {
                    ApiResponse err = new ApiResponse();
                    try {
                        // Parses the server's error body into the ApiResponse. If reading it
                        // fails, the exception text goes on a fresh ApiResponse instead.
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

    public void getEvent(String token, String uid, Marker body, final ApiCallback<PlaceListResponse> callback) {
        callback.onLoading();
        EventInterface ei = getRetrofit().create(EventInterface.class);
        Call<PlaceListResponse> call;
        // With a label the request also carries the token and uid. Without one it sends only the
        // position and radius.
        if(body.hasLabel()) {
            call = ei.get(
                    body.getLabel(),
                    token,
                    uid,
                    body.getLatitude(),
                    body.getLongitude(),
                    body.getRadius());
        } else {
            call = ei.get(body.getLatitude(), body.getLongitude(), body.getRadius());
        }
        call.enqueue(new Callback<PlaceListResponse>() {
            @Override
            public void onFailure(Call<PlaceListResponse> call, Throwable t) {
                // Unlike listEvents, errors here carry no message.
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
