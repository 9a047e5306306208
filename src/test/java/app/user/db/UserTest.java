/*
 * Checks that User.fromToken takes account, name, number and email from a JWT's payload, keeps the
 * raw token, and returns "Bearer " plus the token as its authorization. It also checks that expiry
 * is judged from the exp claim. The public jwt helper builds such tokens with a chosen lifetime,
 * so other tests can use it too.
 */
package app.user.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /** An unsigned token carrying the claims the app reads; exp in seconds from now. */
    public static String jwt(String account, long expiresIn) {
        // The encoder is URL-safe Base64 without padding, the segment encoding JWTs use.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // exp is the current Unix time in seconds plus expiresIn. For example, 600 gives a token
        // valid for ten minutes, and -5 gives one that expired five seconds ago.
        String claims = "{\"account\":\"" + account + "\",\"name\":\"Name " + account + "\",\"number\":\"V000042\","
                + "\"email\":\"" + account + "@example.com\",\"exp\":" + (System.currentTimeMillis() / 1000 + expiresIn) + "}";
        // Header and claims are joined by dots, followed by a fixed third segment.
        return b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    @Test
    public void tokenGivesUserExpiryAndAuthorization() {
        String token = jwt("j8", 600);
        User user = User.fromToken(token);
        assertEquals("j8", user.getAccount());
        assertEquals("Name j8", user.getName());
        assertEquals("V000042", user.getNumber());
        assertEquals("j8@example.com", user.getEmail());
        assertEquals(token, user.getToken());
        assertEquals("Bearer " + token, user.getAuthorization());
        assertFalse(user.isTokenExpired());
        assertTrue(User.fromToken(jwt("j8", -5)).isTokenExpired());
        // A user without a token gives an empty authorization, not a bare "Bearer ".
        assertEquals("", new User().getAuthorization());
    }
}
