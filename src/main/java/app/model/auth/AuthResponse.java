/*
 * Maps a response shaped as data.token; getToken reads through the nested Data object and throws
 * NullPointerException when the JSON has no data object.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {

    @SerializedName("data")
    private Data data;

    public String getToken() {
        return data.getToken();
    }

    public class Data {

        @SerializedName("token")
        private String token;

        public String getToken() {
            return token;
        }
    }
}
