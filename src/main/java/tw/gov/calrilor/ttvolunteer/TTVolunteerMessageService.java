/*
 * Handles Firebase Cloud Messaging callbacks. Incoming messages with a notification payload become
 * a local notification that opens MainActivity, and messages without one are only logged by
 * sender. A new registration token is saved to shared preferences and then set as the session ID
 * on the user repository.
 */
package tw.gov.calrilor.ttvolunteer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import app.util.DeviceIds;
import app.util.RepositoryProvider;

import tw.gov.calrilor.ttvolunteer.ui.MainActivity;

public class TTVolunteerMessageService extends FirebaseMessagingService {
    private static final String TAG = TTVolunteerMessageService.class.getSimpleName();

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity in the task to the front and closes the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once. With request code 0, every
        // notification uses the same pending intent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel ID comes from resources, and on Android 8 and later the notification is
        // shown only if that channel exists.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("My Firebase Push notification")
                         .setContentText(messageBody)
                         .setAutoCancel(true)
                         .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed ID of 0 makes each new notification replace the previous one instead of piling
        // up.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Only the notification body is used, and any data payload is ignored.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token received");
        // The token is stored before the repository is obtained, so it is kept even if the
        // repository step throws.
        DeviceIds.saveRegistrationId(getApplicationContext(), token);
        RepositoryProvider.provideDataRepository(this).setSessionId(token);
    }
}
