package app.user.db;

import b.b0.s;
import b.b0.z;

@b.b0.b_2
public interface DiaryDao {

    /**
     * Storing a Diary whose activity_id, diary_id and diary_date match an existing row collides
     * with that key.
     */
    @s(onConflict = 1)
    void insert(Diary diary);

    @z("SELECT * FROM diary WHERE temp_id = :tempId")
    Diary findByTempId(String tempId);
}
