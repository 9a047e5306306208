/*
 * Application class that enables multidex and holds one analytics instance and one lazily created
 * tracker, both static.
 */
package tw.gov.calrilor.ttvolunteer;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class TTVolunteerApplication extends MultiDexApplication {

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    public synchronized Tracker getTracker() {
        // analytics is set in onCreate, so this must be called after the application has been
        // created. Synchronization makes sure only one tracker is built.
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
    }
}
