/*
 * Gson model of a user's id and name, with getters only; keys missing from the JSON leave 0 and
 * null.
 */
package app.user.api;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
