package app.user.db;

import b.b0.h_2;
import b.b0.r;

/**
 * A row is identified by activity_id, diary_id and diary_date together, with a unique index on the
 * same columns. Two entries may share any one of these values but not all three.
 */
@h_2(
        tableName = "Diary",
        indices = {@r(value = {"activity_id","diary_id","diary_date"}, unique = true)},
        primaryKeys = {"activity_id", "diary_id", "diary_date"})
public class Diary {
    @b.b0.a_2(name = "temp_id")
    public int tempId;
    @b.b0.a_2(name = "id")
    public int id;
    @b.b0.a_2(name = "activity_id")
    public int activityId;
    @b.b0.a_2(name = "diary_id")
    public int diaryId;
    @b.b0.a_2(name = "activity_name")
    public String activityName;
    @b.b0.a_2(name = "content")
    public String content;
    @b.b0.a_2(name = "date_start")
    public String dateStart;
    @b.b0.a_2(name = "date_end")
    public String dateEnd;
    @b.b0.a_2(name = "diary_date")
    public String diaryDate;
    @b.b0.a_2(name = "photo1_link")
    public String photo1Link;
    @b.b0.a_2(name = "photo2_link")
    public String photo2Link;
    @b.b0.a_2(name = "photo3_link")
    public String photo3Link;
}
