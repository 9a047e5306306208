/*
 * Request body that Gson writes as one JSON object holding the account string under the key
 * account.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

public class AccountRequest {

    @SerializedName("account")
    private String account;

    public AccountRequest(String account) {
        this.account = account;
    }
}
