/*
 * Checks that the activity result pair 1002 and 1102 selects MainActivity's diary tab. That tab's
 * WebView loads the API prefix plus "/app/diary" with the login token. Its WebViewClient sends an
 * activity-diary link to DiaryActivity with type 1006 and the bare diary path with type 1003. A
 * link with a map query opens the Google Maps app at a geo query, but only once such an app is
 * installed.
 */
package tw.gov.calrilor.ttvolunteer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.base.WebFragment;
import app.user.UserRepository;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;
import tw.gov.calrilor.ttvolunteer.ui.diary.DiaryActivity;

@RunWith(RobolectricTestRunner.class)
public class DiaryTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void applyCompleteOpensDiaryTabWhoseLinksOpenDiaryAndMaps() throws Exception {
        UserRepository repository = TestSupport.login(app, "tab@ttv.tw", "secret1");
        // URLs are built from the configured API prefix, so they match whatever server the
        // resources name.
        String prefix = app.getString(R.string.ttvolunteer_api_prefix);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the activities started while MainActivity was set up, so getNextStartedActivity
        // only sees those caused by the links below.
        shadowOf(main).clearNextStartedActivities();
        main.onActivityResult(1002, 1102, null);
        // Idling the main looper runs the tab switch and fragment transaction queued by the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_diary_log, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        WebView web = ((WebFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container)).getWebView();
        assertEquals(prefix + "/app/diary", shadowOf(web).getLastLoadedUrl());
        assertEquals(repository.getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, prefix + "/app/diary/activity/4"));
        Intent diary = shadowOf(main).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals(prefix + "/app/diary/activity/4", diary.getBundleExtra("data").getString("link"));
        // The link keeps its full path and gets type 1006 because it names a single activity's
        // diary.
        assertEquals(1006, diary.getBundleExtra("data").getInt("type"));
        client.shouldOverrideUrlLoading(web, prefix + "/app/diary");
        assertEquals(1003, shadowOf(main).getNextStartedActivity().getBundleExtra("data").getInt("type"));

        // The map query "Daan+Park" becomes the place text of the geo URI, with "+" read as a
        // space.
        String mapLink = prefix + "/app/diary/activity/4/place?map=Daan+Park";
        client.shouldOverrideUrlLoading(web, mapLink);
        // Before a maps app is installed nothing is started and no error is raised.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The maps intent is registered with the package manager exactly as the client is expected
        // to build it, so it can now be resolved.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Daan Park")).setPackage("com.google.android.apps.maps");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "MapsActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(maps, info);
        client.shouldOverrideUrlLoading(web, mapLink);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The started intent carries the decoded place name, "Daan Park", and targets the maps
        // package.
        assertEquals("geo:0,0?q=Daan Park", started.getDataString());
        assertEquals("com.google.android.apps.maps", started.getPackage());
    }
}
