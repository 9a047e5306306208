/*
 * Request body holding a prefix id, a number string and a url, all set by the constructor; the
 * empty default on number is replaced by whatever the constructor receives, null included.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

public class IssueRequest {

    @SerializedName("issueUnitPrefixId")
    private int issueUnitPrefixId;

    @SerializedName("number")
    private String number = "";

    @SerializedName("url")
    private String url;

    public IssueRequest(int issueUnitPrefixId, String number, String url) {
        this.issueUnitPrefixId = issueUnitPrefixId;
        this.number = number;
        this.url = url;
    }

}
