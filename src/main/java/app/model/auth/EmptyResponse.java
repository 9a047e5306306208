/*
 * Response model whose data object declares no fields, so any content under data is dropped.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

public class EmptyResponse {

    @SerializedName("data")
    private Data data;

    public class Data {

    }
}
