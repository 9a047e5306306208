/*
 * Pins down which email addresses and ID numbers RegexUtil accepts, with valid and invalid
 * examples for each, including null.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegexUtilTest {

    @Test
    public void emailNeedsNameAtAndDottedDomain() {
        // Dots and a plus in the name, and a domain with several levels, are accepted.
        assertTrue(RegexUtil.isValidEmail("first.last+tag@mail.example.tw"));
        // A domain without a dot is rejected.
        assertFalse(RegexUtil.isValidEmail("a@b"));
        assertFalse(RegexUtil.isValidEmail("ab.tw"));
        // A leading space is rejected, so no trimming is done.
        assertFalse(RegexUtil.isValidEmail(" a@b.tw"));
        assertFalse(RegexUtil.isValidEmail(""));
        // null gives false rather than an exception.
        assertFalse(RegexUtil.isValidEmail(null));
    }

    @Test
    public void idNumberIsOneLetterThenNineDigits() {
        assertTrue(RegexUtil.isValidIdNumber("A123456789"));
        // The letter may be lower case.
        assertTrue(RegexUtil.isValidIdNumber("z987654321"));
        assertFalse(RegexUtil.isValidIdNumber("1234567890"));
        assertFalse(RegexUtil.isValidIdNumber("AB12345678"));
        // Eight or eleven digits are rejected; only exactly nine digits after the letter pass.
        assertFalse(RegexUtil.isValidIdNumber("A12345678"));
        assertFalse(RegexUtil.isValidIdNumber("A1234567890"));
        assertFalse(RegexUtil.isValidIdNumber(null));
    }
}
