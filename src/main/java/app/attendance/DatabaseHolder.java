package app.attendance;

import java.util.function.Supplier;

/**
 * Holds the source of the app-update component that util.AppUtils.getDatabase keeps once per
 * process (in StringUtils.databaseHolder). instance asks the source the first time and keeps
 * what it made.
 */
public final class DatabaseHolder {

    public final Supplier<Object> instance;

    public DatabaseHolder(Supplier<?> source) {
        this.instance = new Supplier<Object>() {
            private Object value;

            @Override
            public synchronized Object get() {
                if (value == null) {
                    value = source.get();
                }
                return value;
            }
        };
    }
}
