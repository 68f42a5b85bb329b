package app.model;

import android.content.DialogInterface;

import app.common.util.AppUtils;
import com.service.secretary.MainActivity;

/**
 * Extends {@link DialogInterface.OnClickListener} to store the
 * reminder preference of the rating dialog.
 * 
 */
public final class PrefSetterClickListener implements DialogInterface.OnClickListener {

    /**
     * {@link MainActivity} parent.
     */
    public final MainActivity activity;

    /**
     * Value to be set in preference.
     */
    public final int value;

    /**
     * Constructor.
     * 
     * @param activity
     *            {@link MainActivity} parent.
     * @param value
     *            Value to be set in preference.
     */
    public PrefSetterClickListener(final MainActivity activity, final int value) {
        this.activity = activity;
        this.value = value;
    }

    /**
     * Any button of the rating dialog only reschedules the reminder under "RatedPrefLastTime"
     * using the value given at construction. The clicked button index is never read.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        AppUtils.scheduleReminder(this.activity, "RatedPrefLastTime", this.value);
    }

}
