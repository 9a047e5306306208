/*
 * Gson model of an upload reply; getDataUrl returns the public URL inside data, which must be
 * present.
 */
package app.user.api;

import com.google.gson.annotations.SerializedName;

public class ApiData {
    @SerializedName("data")
    private UploadData data;

    public String getDataUrl() {
        return data.publicUrl;
    }

    public class UploadData {
        @SerializedName("cloudStoragePublicUrl")
        private String publicUrl;
    }
}
