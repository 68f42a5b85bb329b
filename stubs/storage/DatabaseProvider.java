package storage;

import android.content.Context;

import java.util.function.Supplier;

import app.attendance.Database;

/*
 * Stand-in: makes the in-app update manager (app.attendance.Database) for util.AppUtils.getDatabase,
 * which keeps the one it made.
 */
public final class DatabaseProvider implements Supplier<Database> {

    private final Context context;
    /** testing: a manager for tests; this stand-in makes the same one either way. */
    public DatabaseProvider(Context context, boolean testing) {
        this.context = context;
    }

    @Override
    public Database get() {
        return new Database(context);
    }
}
