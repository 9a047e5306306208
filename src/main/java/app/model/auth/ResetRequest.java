/*
 * Reset body whose token and password are set from the constructor; the reset key is kept for
 * getResetKey, marked with Room's Ignore annotation and given no SerializedName key.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

public class ResetRequest {

    @androidx.room.Ignore
    private String resetKey;

    @SerializedName("token")
    private String token;

    @SerializedName("password")
    private String password;

    public ResetRequest(String account, String resetKey, String password, String ownerToken) {
        this.token = ownerToken;
        this.password = password;
        this.resetKey = resetKey;
    }

    public String getResetKey() {
        return resetKey;
    }
}
