/*
 * Reacts to push token refreshes by reading the current Firebase instance token, logging the event
 * without the token, and passing the token to sendTokenToServer.
 */
package tw.gov.calrilor.ttvolunteer;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class TTVolunteerInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = TTVolunteerInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
        // The token is not sent anywhere.

    }


}
