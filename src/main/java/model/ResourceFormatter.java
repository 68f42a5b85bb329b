package model;

import android.content.ClipDescription;
import android.os.Build;
import android.os.PersistableBundle;

/** Clipboard extras. */
public final class ResourceFormatter {

    /** The extra that marks a clip as sensitive, so the system does not show its text. */
    public static final String EXTRA_IS_SENSITIVE = Build.VERSION.SDK_INT >= 33
            ? ClipDescription.EXTRA_IS_SENSITIVE : "android.content.extra.IS_SENSITIVE";

    private ResourceFormatter() {
    }

    public static void markSensitive(PersistableBundle extras) {
        extras.putBoolean(EXTRA_IS_SENSITIVE, true);
    }
}
