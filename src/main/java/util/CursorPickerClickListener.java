package util;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;

import app.model.ConfirmAction;

/**
 * A row clicked in the record picker (util.AppUtils.showCursorPickerDialog): opens the entry
 * dialog of that record (its "_id" and "Name") to rename or remove it.
 */
public final class CursorPickerClickListener implements DialogInterface.OnClickListener {

    private final Cursor cursor;
    private final Activity activity;
    private final String titleText;
    private final ConfirmAction clicker;

    public CursorPickerClickListener(Cursor cursor, Activity activity, String titleText, ConfirmAction clicker) {
        this.cursor = cursor;
        this.activity = activity;
        this.titleText = titleText;
        this.clicker = clicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (cursor.moveToPosition(which)) {
            AppUtils.showEntryDialog(cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("_id")), activity, titleText, clicker);
        }
    }
}
