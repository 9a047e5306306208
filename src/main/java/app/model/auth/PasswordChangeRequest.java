/*
 * Password change body whose new and old passwords stay empty strings until setPasswords assigns
 * them, new first and old second; account carries no key annotation and is read back through
 * getAccount.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

public class PasswordChangeRequest {

    private String account;

    @SerializedName("newPassword")
    private String newPassword = "";

    @SerializedName("oldPassword")
    private String oldPassword = "";

    public PasswordChangeRequest(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setPasswords(String passwordNew, String passwordOld) {
        this.newPassword = passwordNew;
        this.oldPassword = passwordOld;
    }
}
