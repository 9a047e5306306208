/*
 * Implements UserDao on a RoomDatabase with hand-written SQL. The constructor builds three
 * statement adapters once: insert-or-replace, delete by account, and update by account. Each write
 * method wraps a single adapter call in its own transaction, while getAll runs a plain query and
 * maps the first row into a User. Values move between User and the table only through User's
 * public getters and setters, so whatever conversion those methods apply also happens on every
 * write and read here.
 */
package app.user.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class UserDaoImpl implements UserDao {
  /**
   * The three adapters bind values by placeholder position. Each bind() must set the indexes in the
   * same order as the columns named in its SQL string.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<User> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<User> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<User> updateAdapter;

  public UserDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<User>(database) {
      @Override
      public String createQuery() {
        // REPLACE makes an insert with an existing account delete the old row and write this one,
        // so insert also acts as an upsert.
        return "INSERT OR REPLACE INTO `user` (`email`,`account`,`name`,`display_name`,`number`,`token`,`photo_link`,`phone1`,`phone2`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final User value) {
        if (value.getEmail() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getEmail());
        }
        if (value.getAccount() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getAccount());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        if (value.getDisplayName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getDisplayName());
        }
        if (value.getNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getNumber());
        }
        if (value.getToken() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getToken());
        }
        if (value.getPhotoLink() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getPhotoLink());
        }
        if (value.getPhone1() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getPhone1());
        }
        if (value.getPhone2() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getPhone2());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<User>(database) {
      @Override
      public String createQuery() {
        // Only the account key identifies the row; every other field of the passed User is
        // ignored.
        return "DELETE FROM `user` WHERE `account` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final User value) {
        if (value.getAccount() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getAccount());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<User>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure stop this statement and throw, which ends the
        // surrounding transaction without marking it successful.
        return "UPDATE OR ABORT `user` SET `email` = ?,`account` = ?,`name` = ?,`display_name` = ?,`number` = ?,`token` = ?,`photo_link` = ?,`phone1` = ?,`phone2` = ? WHERE `account` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final User value) {
        if (value.getEmail() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getEmail());
        }
        if (value.getAccount() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getAccount());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        if (value.getDisplayName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getDisplayName());
        }
        if (value.getNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getNumber());
        }
        if (value.getToken() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getToken());
        }
        if (value.getPhotoLink() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getPhotoLink());
        }
        if (value.getPhone1() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getPhone1());
        }
        if (value.getPhone2() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getPhone2());
        }
        // Placeholder 10 is the WHERE key, bound from the same account as the SET at placeholder
        // 2, so an update cannot move a row to a new account; a User whose account matches no row
        // changes nothing.
        if (value.getAccount() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getAccount());
        }
      }
    };
  }

  @Override
  public void insert(final User users) {
    // Room fails fast here if a suspending transaction is in progress.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(users);
      // Marking success before endTransaction is what commits; if insert throws, this line is
      // skipped and endTransaction in finally rolls the work back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final User users) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle runs the UPDATE for this user and returns the changed row count, which is discarded
      // here.
      updateAdapter.handle(users);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final User users) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handle(users);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public User getAll() {
    final String _sql = "SELECT * FROM user";
    // Borrows a pooled query object with zero bind arguments; it is released in finally so the
    // pool gets it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name, so they stay right whatever order SELECT *
      // returns; a missing column throws.
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfPhotoLink = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_link");
      final int _cursorIndexOfPhone1 = CursorUtil.getColumnIndexOrThrow(_cursor, "phone1");
      final int _cursorIndexOfPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "phone2");
      final User _result;
      // Only the first row is read: any further rows are ignored, and an empty table yields null.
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
        // setPhone1 and setPhone2 skip null or empty values, leaving the field at "", and encrypt
        // anything else, e.g. a NULL phone2 column gives a User whose phone2 is "".
        _result.setPhone1(_tmpPhone1);
        final String _tmpPhone2;
        _tmpPhone2 = _cursor.getString(_cursorIndexOfPhone2);
        _result.setPhone2(_tmpPhone2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
