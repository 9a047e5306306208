/*
 * Collects a diary being edited (its text, chosen check items and photos) and converts them into
 * the arrays the upload JSON uses. Editing works on checkList and photoList. prepareForSave must
 * run before serialization, because only it fills checkIds and photoUrls and converts line breaks
 * in the text.
 */
package app.user.api.diary;

import app.model.event.IdName;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// 日誌上傳資料
public class DiaryDraft {
    @SerializedName("diaryChecks")
    private Integer[] checkIds;

    @SerializedName("diary")
    private DiaryContent diary;  // content
    @SerializedName("diaryPhotos")
    private String[] photoUrls;

    private ArrayList<IdName> checkList;
    private ArrayList<DiaryPhoto> photoList;
    private String title;

    private String description;

    /**
     * The activity id is kept in title and the diary id in description; getActivityId and
     * getDiaryId read them back.
     */
    public DiaryDraft(String activityId, String diaryId) {
        this.title = activityId;
        this.description = diaryId;
        this.photoList = new ArrayList<>();
        this.checkList = new ArrayList<>();
        this.diary = new DiaryContent();
    }

    public void addCheck(IdName idName) {
        this.checkList.add(idName);
    }

    public void prepareForSave() {  // to 後端格式
        String content = getDiaryContent();
        // Each newline becomes <br />, so two lines a and b become a<br />b; a second call finds
        // no newlines left and leaves the text as it is.
        content = content.replaceAll("\\n", "<br />");
        setDiaryContent(content);

        // photo
        photoUrls = new String[photoList.size()];
        for (int i = 0; i < photoList.size(); i++) {
            photoUrls[i] = photoList.get(i).getUrl();
        }
        // check
        checkIds = new Integer[checkList.size()];

        for (int i = 0; i < checkList.size(); i++) {
            checkIds[i] = checkList.get(i).getId();
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect what prepareForSave sends.
     */
    public ArrayList<IdName> getChecks() {
        return checkList;
    }

    public String getDiaryContent() {
        return diary.getContent();
    }

    public String getDiaryId() {
        return description;
    }

    public String getActivityId() {
        return title;
    }

    public ArrayList<DiaryPhoto> getPhotos() {
        return photoList;
    }

    public void removeCheck(IdName idName) {
        // Removes the first entry equal to idName; nothing changes if none matches.
        checkList.remove(idName);
    }

    public void setDiaryContent(String content) {
        diary.setContent(content);
    }


    public void setPhotos(ArrayList<DiaryPhoto> photos) {
        // Keeps the caller's list itself, not a copy.
        photoList = photos;
    }
}
