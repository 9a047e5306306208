/*
 * Gson model linking a diary to a category check item; instances built locally set only
 * categoryCheckItemId and leave the other two ids at 0.
 */
package app.user.api.diary;

import com.google.gson.annotations.SerializedName;

public class DiaryCheck {

    @SerializedName("diaryCheckItemId")
    private int diaryCheckItemId;

    @SerializedName("categoryCheckItemId")
    private int categoryCheckItemId;

    @SerializedName("diaryId")
    private int diaryId;

    public DiaryCheck(int categoryCheckItemId) {
        this.categoryCheckItemId = categoryCheckItemId;
    }
    public int getCategoryCheckItemId() {
        return categoryCheckItemId;
    }
}
