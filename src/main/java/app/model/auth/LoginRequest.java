/*
 * Request body pairing an account with its password; both are set once by the constructor and have
 * no setters.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

/*/^^^^\
登入
\vvvv^^
*/

public class LoginRequest {

    @SerializedName("account")
    private String account;

    @SerializedName("password")
    private String password;

    public LoginRequest(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
