package appupdate;

import android.content.Context;

/**
 * Stand-in for the in-app update library's factory: one manager for the app.
 */
public final class UpdateManagerFactory {
    private static final UpdateManager manager = new UpdateManager();

    public static UpdateManager create(Context context) {
        return manager;
    }
}
