// Stand-in for the app's REST server: the JSON web tokens it issues (HS256, signed with a random
// key made per server), which the app reads with com.auth0 jwtdecode.
package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Tokens {
    private static final String HEADER = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
    private final byte[] key = new byte[32];

    Tokens() {
        new SecureRandom().nextBytes(key);
    }

    String sign(JsonObject claims) {
        String content = HEADER + "." + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        return content + "." + b64(mac(content));
    }

    /** The claims of a token this server signed (and, when checkExpiry, not yet expired), else null. */
    JsonObject verify(String token, boolean checkExpiry) {
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(mac(parts[0] + "." + parts[1]), decode(parts[2]))) {
            return null;
        }
        JsonObject claims = JsonParser.parseString(new String(decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        boolean expired = claims.get("exp").getAsLong() <= System.currentTimeMillis() / 1000;
        return checkExpiry && expired ? null : claims;
    }

    private byte[] mac(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(content.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decode(String part) {
        try {
            return Base64.getUrlDecoder().decode(part);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
