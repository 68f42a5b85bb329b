package app.report;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

import app.attendance.StringUtils;
import app.model.DateValue;
import app.runner.DispatchRunnable;

/**
 * The OK button of the congregation-file options: keeps the choices in the default preferences
 * (Activity, Inactives, UsePdf, UseS88, UseContacts, ServiceGroup), then runs the export on a
 * background thread (DispatchRunnable's export kind).
 */
public final class SaveOptionsListener implements DialogInterface.OnClickListener {
    /** The DispatchRunnable kind that exports the congregation file (its default branch). */
    public static final int KIND_EXPORT = 20;

    public final AppFileFragment fragment;
    public final RadioButton activity36, activity24, inactives6, inactives12, pdf;
    public final CheckBox useS88, useContacts, useServiceGroup;

    public SaveOptionsListener(AppFileFragment fragment, RadioButton activity36, RadioButton activity24,
            RadioButton inactives6, RadioButton inactives12, RadioButton pdf, CheckBox useS88,
            CheckBox useContacts, CheckBox useServiceGroup) {
        this.fragment = fragment;
        this.activity36 = activity36;
        this.activity24 = activity24;
        this.inactives6 = inactives6;
        this.inactives12 = inactives12;
        this.pdf = pdf;
        this.useS88 = useS88;
        this.useContacts = useContacts;
        this.useServiceGroup = useServiceGroup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int activityMonths = activity36.isChecked() ? 36 : activity24.isChecked() ? 24 : 6;
        int inactiveMonths = inactives6.isChecked() ? 6 : inactives12.isChecked() ? 12 : 0;
        PreferenceManager.getDefaultSharedPreferences(pdf.getContext()).edit()
                .putInt("Activity", activityMonths)
                .putInt("Inactives", inactiveMonths)
                .putBoolean("UsePdf", pdf.isChecked())
                .putBoolean("UseS88", useS88.isChecked())
                .putBoolean("UseContacts", useContacts.isChecked())
                .putBoolean("ServiceGroup", useServiceGroup.isChecked())
                .apply();

        ExportOptions options = new ExportOptions();
        options.asPdf = pdf.isChecked();
        options.includeS88 = useS88.isEnabled() && useS88.isChecked();
        options.includePublisherList = useContacts.isChecked();
        options.includeGroupSheet = useServiceGroup.isChecked();
        // Reports of the last activityMonths months go into each S-21; publishers inactive for
        // longer than inactiveMonths (0: any time) are left out.
        DateValue since = StringUtils.today();
        since.addMonths(-activityMonths);
        options.date = since;
        options.irregularMonths = inactiveMonths;
        new Thread(new DispatchRunnable(fragment, options, KIND_EXPORT)).start();
    }
}
