package report;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import app.database.SelectionListener;

import adapter.CursorViewBinder;
import app.model.DateValue;

import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;

/**
 * Two jobs of the publisher list: a group picked in its action-bar spinner reloads the list, and
 * a row of the disfellowshipped picker shows its date range ("start - end") in the second line.
 */
public final class ActivityListener implements SelectionListener, CursorViewBinder {

    public final PublisherListActivity activity;

    public ActivityListener(PublisherListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(int position, long id, boolean byCode) {
        activity.reloadList();
    }

    private static DateValue readDate(Cursor cursor, String suffix) {
        int year = cursor.getColumnIndex("Year" + suffix);
        if (year < 0 || cursor.isNull(year)) {
            return new DateValue();
        }
        return new DateValue(cursor.getInt(year), cursor.getInt(cursor.getColumnIndex("Month" + suffix)),
                cursor.getInt(cursor.getColumnIndex("Day" + suffix)));
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (view.getId() != android.R.id.text2) {
            return false;
        }
        DateValue start = readDate(cursor, "Ini");
        DateValue end = readDate(cursor, "End");
        String endText = end.isEmpty() ? "" : end.toDisplayString(activity);
        ((TextView) view).setText(activity.getString(R.string.range_format, start.toDisplayString(activity), endText));
        return true;
    }
}
