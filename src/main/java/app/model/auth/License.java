/*
 * Holds a license name and url plus a type id that starts at -1; isUnlimited is true while the id
 * is still -1, so a license counts as unlimited until setLicenseTypeId stores another value.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

/*/^^^^\
證書實體
\vvvv^^
*/

public class License {

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    @SerializedName("licenseTypeId")
    private int licenseTypeId = -1;

    public License(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public boolean isUnlimited() {
        return licenseTypeId == -1;
    }

    public void setLicenseTypeId(int licenseTypeId) {
        this.licenseTypeId = licenseTypeId;
    }
}
