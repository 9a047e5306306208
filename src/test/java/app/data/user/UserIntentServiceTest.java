/*
 * Builds UserIntentService through Robolectric the way the system creates it, then runs
 * onHandleIntent with an empty intent. Afterwards the user network data source singleton is
 * expected to exist. TestSupport.reset runs first.
 */
package app.data.user;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.gov.calrilor.ttvolunteer.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class UserIntentServiceTest {

    @Test
    public void serviceIsCreatedLikeTheSystemDoesAndSetsUpTheUserSource() throws Exception {
        TestSupport.reset();
        UserIntentService service = Robolectric.buildService(UserIntentService.class).create().get();
        service.onHandleIntent(new Intent());
        assertNotNull(UserNetworkDataSource.getInstance());
    }
}
