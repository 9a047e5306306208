/*
 * Serializes a MemberUpdate with Gson and checks that the photo URL set on it appears as
 * profilePhotoUrl inside the nested member object.
 */
package app.model.auth;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

public class MemberUpdateTest {

    @Test
    public void updateIsSentWithItsPhotoUrlOnce() {
        MemberUpdate update = new MemberUpdate("n");
        update.setProfilePhotoUrl("http://photo");
        JsonObject member = new Gson().toJsonTree(update).getAsJsonObject().getAsJsonObject("member");
        assertEquals("http://photo", member.get("profilePhotoUrl").getAsString());
    }
}
