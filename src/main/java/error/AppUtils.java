package error;

import android.content.Intent;
import app.action.StorageFile;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class AppUtils extends app.error.AppUtils {
    public static StorageFile getFileResult(Intent activityIntent) {
        return getIntentFile(activityIntent);
    }
}
