package app.user.db;

import b.b0.f_2;
import b.b0.s;
import b.b0.s0;
import b.b0.z;

@b.b0.b_2
public interface UserDao {

    //讀取資料庫User
    @z("SELECT * FROM user")
    User getAll();

    //新增User到資料庫
    @s(onConflict = 1)
    void insert(User users);

    //更新資料庫User資料
    @s0()
    void update(User users);

    //從資料庫刪除User
    @f_2()
    void delete(User users);
}
