/*
 * Forwards a preference click to one of two static handlers in ImportPreferenceBase, chosen by the
 * case id given at construction. 0 selects the import handler and any other value selects the
 * how-to handler, whose boolean result becomes the click result.
 */
package com.service.common.preferences;

import android.preference.Preference;

public final class ImportPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int caseId;
    public final ImportPreferenceBase base;

    public ImportPreferenceClickListener(ImportPreferenceBase base, int i) {
        this.caseId = i;
        this.base = base;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.caseId) {
            case 0:
                return ImportPreferenceBase.onImportPreferenceClick(this.base, preference);
            default:
                return ImportPreferenceBase.onHowToPreferenceClick(this.base, preference);
        }
    }
}
