package app.model;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * Context of the date picker dialog on Samsung devices with Android 5.0 and 5.1, whose own picker
 * theme breaks: the picker is shown with the framework's light dialog theme.
 */
public final class SamsungDialogContext extends ContextThemeWrapper {
    public SamsungDialogContext(Context base) {
        super(base, android.R.style.Theme_Holo_Light_Dialog);
    }
}
