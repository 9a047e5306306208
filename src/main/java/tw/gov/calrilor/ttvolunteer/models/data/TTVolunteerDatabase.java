/*
 * Keeps one Room database per process, built lazily on the first getInstance call, and hands out
 * user DAOs built over that database.
 */
package tw.gov.calrilor.ttvolunteer.models.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.user.db.Diary;
import app.user.db.User;
import app.user.db.UserDao;
import app.user.db.UserDaoImpl;

/**
 * The app's local database. Its user DAO is the hand-written UserDaoImpl.
 */
@Database(entities = {User.class, Diary.class}, version = 1, exportSchema = false)
public abstract class TTVolunteerDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "ttvolunteer.db";
    private static TTVolunteerDatabase instance;

    public static synchronized TTVolunteerDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton never holds a caller's activity;
            // synchronized stops two first callers from each building a database.
            instance = Room.databaseBuilder(context.getApplicationContext(), TTVolunteerDatabase.class, DATABASE_NAME)
                    .build();
        }
        return instance;
    }

    // A new UserDaoImpl is created on every call, so two calls never return the same DAO object.
    public UserDao getUserDao() {
        return new UserDaoImpl(this);
    }
}
