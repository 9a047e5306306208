package app.user.db;

import android.database.Cursor;

import b.b0.e0;
import b.b0.h0;
import b.b0.i_2;
import b.b0.j_2;
import b.e0.a.h_2;

@SuppressWarnings("unchecked")
public final class UserDaoImpl implements UserDao {
  /**
   * The three adapters bind values by placeholder position. Each g() must set the indexes in the
   * same order as the columns named in its SQL string.
   */
  private final e0 database;

  private final j_2<User> insertionAdapter;

  private final i_2<User> deletionAdapter;

  private final i_2<User> updateAdapter;

  public UserDaoImpl(final e0 database) {
    this.database = database;
    this.insertionAdapter = new j_2<User>(database) {
      @Override
      public String d() {
        // OR REPLACE means a row that collides with an existing key replaces it instead of
        // failing. Calling insert again for the same account therefore overwrites the stored user.
        return "INSERT OR REPLACE INTO `user` (`email`,`account`,`name`,`display_name`,`number`,`token`,`photo_link`,`phone1`,`phone2`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(final h_2 statement, final User value) {
        // A null getter result binds SQL NULL. A value of "" binds an empty string, so the two
        // stay distinct in the table.
        if (value.getEmail() == null) {
          statement.l1(1);
        } else {
          statement.A(1, value.getEmail());
        }
        if (value.getAccount() == null) {
          statement.l1(2);
        } else {
          statement.A(2, value.getAccount());
        }
        if (value.getName() == null) {
          statement.l1(3);
        } else {
          statement.A(3, value.getName());
        }
        if (value.getDisplayName() == null) {
          statement.l1(4);
        } else {
          statement.A(4, value.getDisplayName());
        }
        if (value.getNumber() == null) {
          statement.l1(5);
        } else {
          statement.A(5, value.getNumber());
        }
        if (value.getToken() == null) {
          statement.l1(6);
        } else {
          statement.A(6, value.getToken());
        }
        if (value.getPhotoLink() == null) {
          statement.l1(7);
        } else {
          statement.A(7, value.getPhotoLink());
        }
        // Phone columns take the result of getPhone1()/getPhone2(), which is the decoded text.
        // getAll passes it back through the setters, which encode it again on read.
        if (value.getPhone1() == null) {
          statement.l1(8);
        } else {
          statement.A(8, value.getPhone1());
        }
        if (value.getPhone2() == null) {
          statement.l1(9);
        } else {
          statement.A(9, value.getPhone2());
        }
      }
    };
    this.deletionAdapter = new i_2<User>(database) {
      @Override
      public String d() {
        return "DELETE FROM `user` WHERE `account` = ?";
      }

      @Override
      public void g(final h_2 statement, final User value) {
        if (value.getAccount() == null) {
          statement.l1(1);
        } else {
          statement.A(1, value.getAccount());
        }
      }
    };
    this.updateAdapter = new i_2<User>(database) {
      @Override
      public String d() {
        // OR ABORT makes a constraint violation fail the statement. Account appears twice here:
        // once as a SET column and once as the WHERE key, bound at position 10.
        return "UPDATE OR ABORT `user` SET `email` = ?,`account` = ?,`name` = ?,`display_name` = ?,`number` = ?,`token` = ?,`photo_link` = ?,`phone1` = ?,`phone2` = ? WHERE `account` = ?";
      }

      @Override
      public void g(final h_2 statement, final User value) {
        if (value.getEmail() == null) {
          statement.l1(1);
        } else {
          statement.A(1, value.getEmail());
        }
        if (value.getAccount() == null) {
          statement.l1(2);
        } else {
          statement.A(2, value.getAccount());
        }
        if (value.getName() == null) {
          statement.l1(3);
        } else {
          statement.A(3, value.getName());
        }
        if (value.getDisplayName() == null) {
          statement.l1(4);
        } else {
          statement.A(4, value.getDisplayName());
        }
        if (value.getNumber() == null) {
          statement.l1(5);
        } else {
          statement.A(5, value.getNumber());
        }
        if (value.getToken() == null) {
          statement.l1(6);
        } else {
          statement.A(6, value.getToken());
        }
        if (value.getPhotoLink() == null) {
          statement.l1(7);
        } else {
          statement.A(7, value.getPhotoLink());
        }
        if (value.getPhone1() == null) {
          statement.l1(8);
        } else {
          statement.A(8, value.getPhone1());
        }
        if (value.getPhone2() == null) {
          statement.l1(9);
        } else {
          statement.A(9, value.getPhone2());
        }
        // Position 10 is the WHERE account = ? key. Changing a user's account value therefore
        // matches no row unless the stored account already equals the new one.
        if (value.getAccount() == null) {
          statement.l1(10);
        } else {
          statement.A(10, value.getAccount());
        }
      }
    };
  }

  @Override
  public void insert(final User users) {
    // Runs the write inside a transaction. The marker call after the adapter commits the work, and
    // the finally block ends the transaction even when the statement throws.
    database.b();
    database.c();
    try {
      insertionAdapter.i(users);
      database.A();
    } finally {
      database.i();
    }
  }

  @Override
  public void update(final User users) {
    database.b();
    database.c();
    try {
      updateAdapter.h(users);
      database.A();
    } finally {
      database.i();
    }
  }

  @Override
  public void delete(final User users) {
    database.b();
    database.c();
    try {
      deletionAdapter.h(users);
      database.A();
    } finally {
      database.i();
    }
  }

  @Override
  public User getAll() {
    final String _sql = "SELECT * FROM user";
    final h0 _statement = h0.d(_sql, 0);
    database.b();
    // Column indexes are looked up by name, so the column order in the table does not matter here.
    final Cursor _cursor = b.b0.v0.c_2.d(database, _statement, false, null);
    try {
      final int _cursorIndexOfEmail = b.b0.v0.b_2.c(_cursor, "email");
      final int _cursorIndexOfAccount = b.b0.v0.b_2.c(_cursor, "account");
      final int _cursorIndexOfName = b.b0.v0.b_2.c(_cursor, "name");
      final int _cursorIndexOfDisplayName = b.b0.v0.b_2.c(_cursor, "display_name");
      final int _cursorIndexOfNumber = b.b0.v0.b_2.c(_cursor, "number");
      final int _cursorIndexOfToken = b.b0.v0.b_2.c(_cursor, "token");
      final int _cursorIndexOfPhotoLink = b.b0.v0.b_2.c(_cursor, "photo_link");
      final int _cursorIndexOfPhone1 = b.b0.v0.b_2.c(_cursor, "phone1");
      final int _cursorIndexOfPhone2 = b.b0.v0.b_2.c(_cursor, "phone2");
      final User _result;
      // Only the first row is read. An empty table yields null rather than an empty User.
      if (_cursor.moveToFirst()) {
        _result = new User();
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _result.setAccount(_tmpAccount);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _result.setDisplayName(_tmpDisplayName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _result.setNumber(_tmpNumber);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _result.setToken(_tmpToken);
        final String _tmpPhotoLink;
        _tmpPhotoLink = _cursor.getString(_cursorIndexOfPhotoLink);
        _result.setPhotoLink(_tmpPhotoLink);
        final String _tmpPhone1;
        _tmpPhone1 = _cursor.getString(_cursorIndexOfPhone1);
        _result.setPhone1(_tmpPhone1);
        final String _tmpPhone2;
        _tmpPhone2 = _cursor.getString(_cursorIndexOfPhone2);
        _result.setPhone2(_tmpPhone2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the statement are both released even if reading a column throws.
      _cursor.close();
      _statement.f();
    }
  }
}
