/*
 * Maps a response shaped as data.datetime; getDatetime reads the nested string and throws
 * NullPointerException when the data object was missing.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

public class DatetimeResponse {

    @SerializedName("data")
    private Data data;

    public String getDatetime() {
        return data.getDatetime();
    }

    public class Data {

        @SerializedName("datetime")
        private String datetime;

        public String getDatetime() {
            return datetime;
        }
    }
}
