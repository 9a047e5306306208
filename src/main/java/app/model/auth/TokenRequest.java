/*
 * Request body wrapping one token string under the key token.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

public class TokenRequest {

    @SerializedName("token")
    private String token;

    public TokenRequest(String token) {
        this.token = token;
    }
}
