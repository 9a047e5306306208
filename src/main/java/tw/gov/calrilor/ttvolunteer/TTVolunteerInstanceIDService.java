package tw.gov.calrilor.ttvolunteer;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import d.d.c.y.o;

public class TTVolunteerInstanceIDService extends o {

    private static final String TAG = TTVolunteerInstanceIDService.class.getSimpleName();

    @Override
    public void a() {
        super.a();
        String refreshedToken = FirebaseInstanceId.m().r();
        Log.d(TAG, "Refreshed token received");
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
        // The token is not sent anywhere.

    }


}
