/*
 * Room writes Diary rows, replacing any row with the same key, and reads one back by its temp_id
 * column.
 */
package app.user.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface DiaryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Diary diary);

    @Query("SELECT * FROM diary WHERE temp_id = :tempId")
    Diary findByTempId(String tempId);
}
