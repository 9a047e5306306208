package app.util;

import android.util.Patterns;

import java.util.regex.Pattern;

public class RegexUtil {

    /**
     * Searches the input for the pattern: patterns wrapped in ^( )$ must match the whole input,
     * unanchored ones match a URL that goes on after them (a query or a further path).
     */
    public static boolean matches(String regex, String input) {
        return input != null && Pattern.compile(regex).matcher(input).find();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A national ID number: one letter, then nine digits.
     */
    public static boolean isValidIdNumber(String idNumber) {
        return matches("^[A-Za-z][0-9]{9}$", idNumber);
    }
}
