/*
 * Response model whose data object has no fields, so nothing under data is kept.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

public class MemberWrapper {

    @SerializedName("data")
    private Data data;

    public class Data {
    }
}
