/*
 * Declares Room access to the user table: read the stored user, and insert, update or delete one
 * by its account key.
 */
package app.user.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface UserDao {

    //讀取資料庫User
    @Query("SELECT * FROM user")
    User getAll();

    //新增User到資料庫
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(User users);

    //更新資料庫User資料
    @Update()
    void update(User users);

    //從資料庫刪除User
    @Delete()
    void delete(User users);
}
