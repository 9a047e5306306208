/*
 * Registration body holding email, account, password, id number and name; the constructor copies
 * the password into confirm, so the two always match and no separate confirmation is taken. Note
 * the constructor takes email before account.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

/*/^^^^\
註冊
\vvvv^^
*/

public class RegisterRequest {

    @SerializedName("account")
    private String account;

    @SerializedName("confirm")
    private String confirm;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("idNumber")
    private String idNumber;

    @SerializedName("name")
    private String name;

    public RegisterRequest(String email, String account, String password, String idNumber, String name) {
        this.email = email;
        this.account = account;
        this.password = password;
        this.confirm = password;
        this.idNumber = idNumber;
        this.name = name;
    }
}
