/*
 * Wraps the diary text under the JSON key content.
 */
package app.user.api.diary;

import com.google.gson.annotations.SerializedName;

// 日誌內容上傳
public class DiaryContent {
    @SerializedName("content")
    private String content;

    public String getContent() {
        // A null text is turned into an empty string and kept, so callers such as
        // DiaryDraft.prepareForSave never get null.
        if (content == null) {
            content = "";
        }
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
