/*
 * Holds one diary photo: id, url and diaryId map to JSON keys, while uri is a local value set
 * through setUri.
 */
package app.user.api.diary;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

// 日誌的圖片資料
public class DiaryPhoto {
    @SerializedName("id")
    private int id;
    private Uri uri;
    @SerializedName("url")
    private String url;
    @SerializedName("diaryId")
    private int diaryId;

    public Uri getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Sets the photo id and its diary id together.
     */
    public void setIds(int id, int diaryId) {
        this.id = id;
        this.diaryId = diaryId;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
