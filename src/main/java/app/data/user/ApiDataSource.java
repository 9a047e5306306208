/*
 * Base for the network data sources: it holds a Context and an AppConfig and lazily builds one
 * Retrofit client that every subclass shares through a static field. The client's base URL is the
 * API prefix string resource, its callbacks run on the main thread's executor, and it parses JSON
 * with Gson. Subclasses create their service interfaces from this client and enqueue calls on it.
 */
package app.data.user;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.AppConfig;

import tw.gov.calrilor.ttvolunteer.R;

public abstract class ApiDataSource {

    private final Context context;
    private final AppConfig config;

    /**
     * Static, so the first instance to call getRetrofit builds the client and later instances of
     * any subclass reuse it, with the base URL read through that first context.
     */
    private static Retrofit retrofit;

    public ApiDataSource(Context context, AppConfig config) {
        this.context = context;
        this.config = config;
    }

    public static String prependApiPrefix(Context context, String endpoint) {
        return context.getString(R.string.ttvolunteer_api_prefix) + endpoint;
    }

    /**
     * Turns a request body into a UTF-8 string for logging; a null body gives an empty string and
     * a write failure gives a fixed message instead of throwing.
     */
    public String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    public Context getContext() {
        return context;
    }

    public AppConfig getConfig() {
        return config;
    }

    public Retrofit getRetrofit() {
        if(retrofit == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Level NONE means the interceptor is added but records nothing.
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient client = new OkHttpClient()
                    .newBuilder().addInterceptor(logging).build();
            // Enqueued calls deliver their results on the main thread, so the ApiCallback methods
            // that subclasses call may update the UI.
            retrofit = new Retrofit.Builder()
                    .baseUrl(getContext().getString(R.string.ttvolunteer_api_prefix))
                    .client(client)
                    .callbackExecutor(ContextCompat.getMainExecutor(getContext()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
