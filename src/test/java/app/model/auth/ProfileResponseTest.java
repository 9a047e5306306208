package app.model.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;

public class ProfileResponseTest {

    private static ProfileResponse parse(String data) {
        // Wraps the given fields in a data object, the shape ProfileResponse is parsed from.
        return new Gson().fromJson("{\"data\":{" + data + "}}", ProfileResponse.class);
    }

    @Test
    public void phonesFallBackInOrderAndPlatformsAreListed() {
        // With both phones present, getPhone gives the first and getPhone2 the second. Platform
        // names are listed in JSON order, and an entry without an account still counts.
        ProfileResponse both = parse("\"phone1\":\"0911\",\"phone2\":\"0944\","
                + "\"memberPlatforms\":[{\"platform\":\"ttpush\",\"account\":\"x\"},{\"platform\":\"facebook\"}]");
        assertEquals("0911", both.getPhone());
        assertEquals("0944", both.getPhone2());
        assertEquals(Arrays.asList("ttpush", "facebook"), both.getPlatforms());

        // An empty first phone makes getPhone fall back to the second. When both are empty it
        // returns the empty string. A missing memberPlatforms still yields an empty list rather
        // than null.
        ProfileResponse second = parse("\"phone1\":\"\",\"phone2\":\"0944\",\"memberPlatforms\":[]");
        assertEquals("0944", second.getPhone());
        assertTrue(second.getPlatforms().isEmpty());

        ProfileResponse none = parse("\"phone1\":\"\",\"phone2\":\"\"");
        assertEquals("", none.getPhone());
        assertTrue(none.getPlatforms().isEmpty());
    }
}
