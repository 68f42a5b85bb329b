/*
 * Routes one dialog click by kind, and the constructor used fixes which fields are filled. The
 * MainActivity constructor fills the preference key and package name. The PublisherSaveActivity
 * constructor fills the intent and the follow-up listener. The cursor constructor always sets kind
 * 2 and fills the cursor and list activity. All three pass through the private constructor, which
 * leaves every field the caller did not supply null, so each branch of onClick relies on its kind
 * having come from the matching constructor.
 */
package app.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.service.secretary.MainActivity;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.PublisherSaveActivity;

import util.AppUtils;

/**
 * Dialog buttons and rows that lead on to another screen; kind tells which:
 * 0 the app prompt's Yes: opens the store page of the suggested app and remembers the prompt;
 * 1 the background-apps hint's Yes: opens the power-management screen, then hands the click on;
 * 2 a row of the disfellowshipped list: opens the date range dialog of that record.
 */
public final class IntentDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Activity activity;
    private final String preference;
    private final String packageName;
    private final Intent intent;
    private final DialogInterface.OnClickListener next;
    private final Cursor cursor;
    private final PublisherListActivity listActivity;

    public IntentDialogListener(MainActivity activity, String openedPreference, String packageName, int kind) {
        this(kind, activity, openedPreference, packageName, null, null, null, null);
    }

    public IntentDialogListener(PublisherSaveActivity activity, Intent intent, DialogInterface.OnClickListener next, int kind) {
        this(kind, activity, null, null, intent, next, null, null);
    }

    public IntentDialogListener(PublisherListActivity owner, Cursor cursor, PublisherListActivity activity) {
        this(2, activity, null, null, null, null, cursor, owner);
    }

    private IntentDialogListener(int kind, Activity activity, String preference, String packageName, Intent intent,
            DialogInterface.OnClickListener next, Cursor cursor, PublisherListActivity listActivity) {
        this.kind = kind;
        this.activity = activity;
        this.preference = preference;
        this.packageName = packageName;
        this.intent = intent;
        this.next = next;
        this.cursor = cursor;
        this.listActivity = listActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // The prompt is marked before either launch, so it counts as answered even when
                // neither store page opens.
                AppUtils.markPreferenceSet((MainActivity) activity, preference);
                try {
                    // The market scheme is tried first, and the web store page is used only when
                    // no app handles it.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                break;
            case 1:
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No such screen here: the hint is not offered again.
                    activity.getSharedPreferences("BackgroundApps", 0).edit().putBoolean("hasPowerManagement", false).apply();
                }
                // The follow-up listener runs after the try, whether or not the power-management
                // screen opened.
                next.onClick(dialog, which);
                break;
            default:
                // In a list dialog, which is the position of the clicked row. The cursor is moved
                // there, and a position outside the cursor does nothing.
                if (cursor.moveToPosition(which)) {
                    // The columns are looked up by name and throw if absent. A NULL "YearIni" or
                    // "YearEnd" column gives a DateValue with no date (year 1870).
                    listActivity.showDateRangeDialog((PublisherListActivity) activity,
                            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("idPublisher")),
                            cursor.getString(cursor.getColumnIndexOrThrow("FullName")),
                            new DateValue(cursor, "Ini"), new DateValue(cursor, "End"));
                }
                break;
        }
    }
}
