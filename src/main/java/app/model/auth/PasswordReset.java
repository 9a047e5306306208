/*
 * Turns a reset link into a request body: parse reads the account and key query parameters from a
 * Uri and returns an instance only when both are non-empty, else null. setPassword then fills
 * password and confirm with the same value, so the two always match.
 */
package app.model.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class PasswordReset {

    @SerializedName("account")
    private String account;

    @SerializedName("key")
    private String key;

    @SerializedName("password")
    private String password;

    @SerializedName("confirm")
    private String confirm;

    private PasswordReset(String account, String key) {
        this.account = account;
        this.key = key;
        this.password = "";
        this.confirm = "";
    }

    /**
     * Any exception while reading the query, such as a null Uri or a non-hierarchical one, is
     * swallowed and yields null, so callers must check the result; for example a query with
     * account=a and key=k gives an instance, while account=a alone gives null.
     */
    public static PasswordReset parse(Uri data) {
        try {
            String account = data.getQueryParameter("account");
            String key = data.getQueryParameter("key");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(key)) {
                return new PasswordReset(account, key);
            }

        } catch (Exception e) {
        }

        return null;
    }

    public void setPassword(String password) {
        this.password = password;
        this.confirm = password;
    }
}
