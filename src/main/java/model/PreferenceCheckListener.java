/*
 * Each toggle writes the new state at once; the caller sets the box's starting state, since
 * nothing here reads the preference back.
 */
package model;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/** Keeps a check box's state in a boolean preference. */
public final class PreferenceCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final SharedPreferences prefs;
    private final String preferenceName;

    public PreferenceCheckListener(SharedPreferences prefs, String preferenceName) {
        this.prefs = prefs;
        this.preferenceName = preferenceName;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // apply() writes to disk asynchronously, so toggling never blocks the UI thread.
        prefs.edit().putBoolean(preferenceName, isChecked).apply();
    }
}
