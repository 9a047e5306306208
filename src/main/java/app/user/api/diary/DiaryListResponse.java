/*
 * Gson model of a diary fetched from the server, with its text, photos and checks under data.
 * Instance initializers give data and both lists empty defaults, so a response built without JSON,
 * or from JSON lacking those keys, reads as empty.
 */
package app.user.api.diary;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiaryListResponse {

    @SerializedName("data")
    private DiaryData data;

    {
        data = new DiaryData();
    }


    public int getCheckCount() {
        // The count and content getters also cover data or a list set to null by the JSON,
        // returning 0 or an empty string.
        return data == null || data.checks == null ? 0 : data.checks.size();
    }

    public ArrayList<DiaryCheck> getChecks() {
        // Returns the stored list itself, with no null check, unlike getCheckCount.
        return data.checks;
    }

    public String getContent() {
        return data == null || data.content == null ? "" : data.content;
    }

    public int getPhotoCount() {
        return data == null || data.photos == null ? 0 : data.photos.size();
    }

    public ArrayList<DiaryPhoto> getPhotos() {
        return data.photos;
    }

    public static class DiaryData {
        @SerializedName("content")
        private String content;

        @SerializedName("diaryPhotos")
        private ArrayList<DiaryPhoto> photos ;

        {
            photos = new ArrayList<>();
        }

        @SerializedName("diaryChecks")
        private ArrayList<DiaryCheck> checks ;
        {
            checks = new ArrayList<>();
        }

        private DiaryData() {
        }

    }
}
