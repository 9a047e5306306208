package app.data.user;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import app.util.RepositoryProvider;

/**
 * Runs on IntentService's worker thread. Its only job is to call the user data source provider
 * with the application context.
 */
public class UserIntentService extends IntentService {

    private static final String TAG = UserIntentService.class.getSimpleName();

    public UserIntentService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        Log.d(TAG, "User Intent service started");

        // The return value is not used.
        RepositoryProvider.provideUserDataSource(getApplicationContext());
    }
}
