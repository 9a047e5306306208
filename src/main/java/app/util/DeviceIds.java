/*
 * Keeps a per-install random UUID and the push registration ID in the app's private shared
 * preferences file, each under a key read from string resources. getDeviceId creates the UUID on
 * first use and returns the stored one afterwards, and resetDeviceId replaces it.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

import tw.gov.calrilor.ttvolunteer.R;

public class DeviceIds {

    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.ttvolunteer_sp), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String uid = preferences.getString(context.getString(R.string.ttvolunteer_uid), "");

        // A missing stored value and an empty one both count as no ID, so a new random UUID is
        // generated and saved.
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            editor.putString(context.getString(R.string.ttvolunteer_uid), uid);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following call in the same process reads the new ID.
            editor.apply();
        }
        Log.d("DeviceIds", "Create device id: " + uid);
        return uid;
    }

    /**
     * Overwrites unconditionally, and the next getDeviceId returns this new value.
     */
    public static String resetDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.ttvolunteer_sp), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String uid = UUID.randomUUID().toString();
        editor.putString(context.getString(R.string.ttvolunteer_uid), uid);
        editor.apply();
        return uid;
    }

    public static void saveRegistrationId(Context context, String regId) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.ttvolunteer_sp), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // As SharedPreferences defines it, a null regId removes the stored entry.
        editor.putString(context.getString(R.string.ttvolunteer_reg_id), regId);
        editor.apply();
    }
}
