package app.report;

import android.content.Context;

import app.database.AttendanceFilter;

import com.service.secretary.R;

/**
 * The main drawer as {@link MainMenuLoader} builds it: its entries, the positions of the entries
 * the main screen updates, the number of publishers and the month's lock state.
 */
public final class ListItemOwner extends ReportIndex {
    public int datePosition;
    public int recordsPosition;
    public int summaryPosition;
    public int congregationPosition;
    public int adjustmentPosition;
    public int publisherCount;
    public boolean monthLocked;

    public void setMonthLocked(boolean locked) {
        monthLocked = locked;
    }

    /** Shows on the adjustments entry whether the month is locked or has adjustments. */
    public void addAdjustmentItem(Context context, boolean hasData) {
        AttendanceFilter item = (AttendanceFilter) items.get(adjustmentPosition);
        if (monthLocked) {
            item.subtitle = context.getString(R.string.drawer_month_locked);
        } else if (hasData) {
            item.subtitle = context.getString(R.string.drawer_has_adjustments);
        }
    }
}
