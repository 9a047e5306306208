/*
 * Checks that User keeps its phone numbers in one enciphered phone field while getPhone1,
 * getPhone2 and getPhones return the plain numbers. It also checks that both numbers and the
 * enciphered value come back unchanged after a database insert and read. The account is set before
 * any phone is stored.
 */
package app.user.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.gov.calrilor.ttvolunteer.models.data.TTVolunteerDatabase;

@RunWith(RobolectricTestRunner.class)
public class UserPhoneTest {

    @Test
    public void phonesAreCipheredInUserAndSurviveTheDatabase() throws Exception {
        User user = new User();
        assertTrue(user.isPhoneEmpty());
        assertTrue(user.getPhones().isEmpty());
        user.setAccount("phones");
        user.setPhone2("0944555666");
        assertFalse(user.isPhoneEmpty());
        // getPhone returns the stored form, which must differ from the plain number that was
        // given.
        assertNotEquals("0944555666", user.getPhone());
        assertEquals("0944555666", user.getPhone2());
        assertEquals(Arrays.asList("0944555666"), user.getPhones());
        user.setPhone1("0911222333");
        // An empty phone1 leaves the earlier number in place, so getPhones still lists both
        // numbers, phone1 first.
        user.setPhone1("");
        assertEquals(Arrays.asList("0911222333", "0944555666"), user.getPhones());

        UserDao dao = TTVolunteerDatabase.getInstance(RuntimeEnvironment.getApplication()).getUserDao();
        // The insert and read run on a separate single-thread executor, and get() blocks until
        // both are done. getAll here returns the one stored User.
        User stored = Executors.newSingleThreadExecutor().submit(() -> {
            dao.insert(user);
            return dao.getAll();
        }).get();
        assertEquals("0911222333", stored.getPhone1());
        assertEquals("0944555666", stored.getPhone2());
        // The enciphered field read back from the database equals the in-memory one, so the same
        // plain numbers are recovered.
        assertEquals(user.getPhone(), stored.getPhone());
    }
}
