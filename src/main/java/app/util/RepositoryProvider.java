/*
 * Static entry points that assemble the network data sources and the user repository from the
 * shared AppConfig, the app's database and a Context. The user source and the repository are built
 * from the application context rather than the caller's.
 */
package app.util;

import android.content.Context;

import app.AppConfig;

import app.data.user.DiaryNetworkDataSource;
import app.data.user.EventNetworkDataSource;
import app.data.user.UserNetworkDataSource;
import app.user.UserRepository;

import tw.gov.calrilor.ttvolunteer.models.data.TTVolunteerDatabase;

public class RepositoryProvider {

    public static DiaryNetworkDataSource provideDiaryDataSource(Context context) {
        return DiaryNetworkDataSource.getInstance(context, AppConfig.getInstance());
    }

    public static EventNetworkDataSource provideEventDataSource(Context context) {
        return EventNetworkDataSource.getInstance(context, AppConfig.getInstance());
    }

    /**
     * Sets up the repository first and discards it, so the repository exists before the user data
     * source is returned. The source's initialize is then called a second time with the same
     * arguments.
     */
    public static UserNetworkDataSource provideUserDataSource(Context context) {
        provideDataRepository(context.getApplicationContext());
        AppConfig appConfig = AppConfig.getInstance();
        return UserNetworkDataSource.initialize(context.getApplicationContext(), appConfig);
    }

    public static UserRepository provideDataRepository(Context context) {
        TTVolunteerDatabase database = TTVolunteerDatabase.getInstance(context.getApplicationContext());
        AppConfig appConfig = AppConfig.getInstance();
        UserNetworkDataSource source = UserNetworkDataSource.initialize(context.getApplicationContext(), appConfig);
        // The user DAO comes from the database obtained for the application context.
        return UserRepository.getInstance(database.getUserDao(), source, appConfig);
    }
}
