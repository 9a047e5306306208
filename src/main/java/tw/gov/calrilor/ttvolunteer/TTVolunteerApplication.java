package tw.gov.calrilor.ttvolunteer;

import android.content.Context;

import b.y.b_2;
import b.y.c_2;

import d.d.a.b.d.e_2;
import d.d.a.b.d.i_2;

public class TTVolunteerApplication extends c_2 {

    private static e_2 analytics;
    private static i_2 tracker;

    public synchronized i_2 getTracker() {
        if (tracker == null) {
            tracker = this.analytics.o(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        b_2.l(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = e_2.k(this);
    }
}
