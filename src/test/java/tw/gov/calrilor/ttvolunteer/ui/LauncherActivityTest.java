/*
 * Checks that the splash screen's animation ImageView gets a drawable after setup. waitFor throws
 * an AssertionError if it is still null after ten seconds, so no separate assertion is needed.
 */
package tw.gov.calrilor.ttvolunteer.ui;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void splashShowsTheAnimationImage() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.animation);
        TestSupport.waitFor(() -> image.getDrawable() != null);
    }
}
