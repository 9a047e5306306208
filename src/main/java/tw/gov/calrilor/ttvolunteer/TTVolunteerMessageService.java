package tw.gov.calrilor.ttvolunteer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import b.l.c.p;

import com.google.firebase.messaging.FirebaseMessagingService;

import d.d.c.e0.a0;

import app.util.DeviceIds;
import app.util.RepositoryProvider;

import tw.gov.calrilor.ttvolunteer.ui.MainActivity;

public class TTVolunteerMessageService extends FirebaseMessagingService {
    private static final String TAG = TTVolunteerMessageService.class.getSimpleName();

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        p.g_2 notificationBuilder =
                new p.g_2(this)
                        .f0(R.mipmap.ic_launcher)
                        .G("My Firebase Push notification")
                         .F(messageBody)
                         .u(true)
                         .i0(defaultSoundUri)
                        .E(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.g());
    }

    @Override
    public void p(a0 remoteMessage) {
        super.p(remoteMessage);
        Log.d(TAG, "Refreshed token: " + remoteMessage.k2());
        if (remoteMessage.n2() != null) {
            sendNotification(remoteMessage.n2().a());
        }
        if (remoteMessage.n2() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.n2().a());
        }
    }

    @Override
    public void r(String token) {
        super.r(token);
        Log.d(TAG, "Refreshed token received");
        DeviceIds.saveRegistrationId(getApplicationContext(), token);
        RepositoryProvider.provideDataRepository(this).setSessionId(token);
    }
}
