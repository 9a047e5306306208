/*
 * Maps one row of the Diary table, identified by the combination of activity, diary and date; each
 * field is stored in the column named in its annotation, and DiaryDao inserts and looks up these
 * rows.
 */
package app.user.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

/**
 * A row with the same activity_id, diary_id and diary_date as an existing one counts as the same
 * row, and DiaryDao.insert replaces it.
 */
@Entity(
        tableName = "Diary",
        indices = {@Index(value = {"activity_id","diary_id","diary_date"}, unique = true)},
        primaryKeys = {"activity_id", "diary_id", "diary_date"})
public class Diary {
    @ColumnInfo(name = "temp_id")
    public int tempId;
    @ColumnInfo(name = "id")
    public int id;
    @ColumnInfo(name = "activity_id")
    public int activityId;
    @ColumnInfo(name = "diary_id")
    public int diaryId;
    @ColumnInfo(name = "activity_name")
    public String activityName;
    @ColumnInfo(name = "content")
    public String content;
    @ColumnInfo(name = "date_start")
    public String dateStart;
    @ColumnInfo(name = "date_end")
    public String dateEnd;
    @NonNull
    @ColumnInfo(name = "diary_date")
    public String diaryDate;
    @ColumnInfo(name = "photo1_link")
    public String photo1Link;
    @ColumnInfo(name = "photo2_link")
    public String photo2Link;
    @ColumnInfo(name = "photo3_link")
    public String photo3Link;
}
