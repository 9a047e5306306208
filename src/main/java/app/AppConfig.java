package app;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * App-wide executors; local database work runs on the single disk thread, never on the main thread.
 */
public class AppConfig {

    private static AppConfig instance;

    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
