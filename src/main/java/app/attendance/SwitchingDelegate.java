/*
 * Merges several unrelated roles into one class, with two untyped slots, primary and secondary,
 * whose types depend on which constructor and kind built the instance. It binds monthly
 * meeting-attendance columns from a cursor into views and saves values confirmed in preference
 * dialogs, updating their summaries. It sends Drive download progress to the UI thread and writes
 * S-10 card totals into a spreadsheet that it saves and shares. It also builds SQL column lists or
 * "Name{key=value, ...}" strings. Every method casts primary and secondary without checking kind,
 * so callers must use only the methods that match how the instance was built.
 */
package app.attendance;

import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.attendance.StringUtils;
import com.service.common.preferences.PreferenceBase;

import database.ColumnSpec;

import android.os.Bundle;
import app.report.ReportInfo;
import app.report.PersonListFragment;
import app.report.PublisherReportFragment;

import java.util.ArrayList;

import app.model.CursorListFragment;
import app.model.OkClickListener;

import app.pdf.forms.FormPreferenceBase;
import app.pdf.forms.StringPreferenceClickListener;

import spreadsheet.Border;
import spreadsheet.CardTotals;
import spreadsheet.CellStyle;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;

import app.action.StorageFile;

import app.runner.DispatchRunnable;
import app.database.BaseDatabase;
import adapter.CursorViewBinder;
import app.action.ExportType;
import app.backup.DriveBackupManager;
import app.compat.SecretaryUtils;
import app.error.AppUtils;
import app.model.DateValue;
import app.pdf.forms.PreferenceClickListener;
import app.report.GroupReportFragment;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import app.task.TaskRunnable;
import sharing.ShareHelper;
import numbers.MathUtils;
import android.animation.Animator;
import android.app.ActionBar;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.animation.Animation;
import androidx.work.impl.WorkDatabase_Impl;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.Base64;
import com.google.api.client.util.Charsets;
import com.google.api.client.util.StreamingContent;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * A single type implements all four callback interfaces, so the same instance can be handed to a
 * cursor adapter, an OK dialog, a Drive downloader or a report query. Only the callback that
 * matches its construction is safe to invoke.
 */
public final class SwitchingDelegate implements CursorViewBinder, OkClickListener, ReportInfo, MediaHttpDownloaderProgressListener {
    // Selects which of the merged roles this instance plays.
    public final int kind;
    /**
     * Holds a label String, a Preference, a StorageFile, a table-prefix String or a list of
     * "key=value" entries, depending on the role.
     */
    public Object primary;
    /**
     * Holds the owning fragment, click listener, backup manager or task context, or the list of
     * ColumnSpec entries that the column builders append to.
     */
    public Object secondary;

    /**
     * Stores the arguments unchanged; the caller is responsible for making the slot types match
     * the chosen kind.
     */
    public SwitchingDelegate(Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Adds an end-year column where a null str.YearBapt becomes 9999 through SQL ifnull, aliased
     * YearBapt_End. It then adds YearBapt, MonthBapt and DayBapt prefixed by str, so five-column
     * ordering depends on this call order.
     */
    public void addYearBaptRange(String str) {
        String str2 = str + "." + "YearBapt";
        addColumnPair("ifnull(" + str2 + ", 9999)", "YearBapt_End");
        addDateParts(str, "Bapt");
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int column) {
        // The Month check runs first and formats the month together with the Year column of the
        // same row. If Year is absent, getColumnIndexOrThrow throws an IllegalArgumentException.
        int columnIndex = cursor.getColumnIndex("Month");
        // Casts secondary to the fragment even when the column is not handled, so an instance
        // built for another role fails here with a ClassCastException.
        CursorListFragment fragment = (GroupReportFragment) this.secondary;
        if (column == columnIndex) {
            TextView textView = (TextView) view;
            FragmentActivity activity = fragment.getActivity();
            textView.setText(StringUtils.formatMonth(cursor.getInt(column), cursor.getInt(cursor.getColumnIndexOrThrow("Year")), activity));
            return true;
        }
        // getColumnIndex returns -1 for a missing column, and the adapter passes real indices, so
        // a report without midweek columns never matches these branches and falls through to
        // false.
        if (column == cursor.getColumnIndex("Meetings".concat("MidWeek"))) {
            PublisherReportFragment.bindCountColumn(fragment.getActivity(), view, cursor, column, 2131755660);
            return true;
        }
        if (column == cursor.getColumnIndex("Attendance".concat("MidWeek"))) {
            PublisherReportFragment.bindCountColumn(fragment.getActivity(), view, cursor, column, 2131755532);
            return true;
        }
        if (column == cursor.getColumnIndex("Average".concat("MidWeek"))) {
            int meetings = cursor.getInt(cursor.getColumnIndexOrThrow("Meetings".concat("MidWeek")));
            int attendance = cursor.getInt(cursor.getColumnIndexOrThrow("Attendance".concat("MidWeek")));
            // With zero meetings the average is shown as 0 and MathUtils.average is not called,
            // which keeps a month with no meetings from dividing by zero.
            int average = meetings > 0 ? MathUtils.average(attendance, meetings) : 0;
            FragmentActivity activity = fragment.getActivity();
            PublisherReportFragment.setNumberText(activity, view, average, activity.getString(2131755752));
            return true;
        }
        int columnIndex2 = cursor.getColumnIndex("Attendance2".concat("MidWeek"));
        // The second attendance columns are labelled with the caller-supplied string in primary
        // rather than with a resource string.
        String str = (String) this.primary;
        if (column == columnIndex2) {
            PublisherReportFragment.bindCountWithLabel(fragment.getActivity(), view, cursor.getInt(column), str);
            return true;
        }
        if (column == cursor.getColumnIndex("Average2".concat("MidWeek"))) {
            int meetings = cursor.getInt(cursor.getColumnIndexOrThrow("Meetings".concat("MidWeek")));
            int attendance = cursor.getInt(cursor.getColumnIndexOrThrow("Attendance2".concat("MidWeek")));
            int average = meetings > 0 ? MathUtils.average(attendance, meetings) : 0;
            FragmentActivity activity = fragment.getActivity();
            PublisherReportFragment.setNumberText(activity, view, average, activity.getString(2131755752));
            return true;
        }
        if (column == cursor.getColumnIndex("Meetings".concat("WeekEnd"))) {
            PublisherReportFragment.bindCountColumn(fragment.getActivity(), view, cursor, column, 2131755661);
            return true;
        }
        if (column == cursor.getColumnIndex("Attendance".concat("WeekEnd"))) {
            PublisherReportFragment.bindCountColumn(fragment.getActivity(), view, cursor, column, 2131755532);
            return true;
        }
        if (column == cursor.getColumnIndex("Average".concat("WeekEnd"))) {
            int meetings = cursor.getInt(cursor.getColumnIndexOrThrow("Meetings".concat("WeekEnd")));
            int attendance = cursor.getInt(cursor.getColumnIndexOrThrow("Attendance".concat("WeekEnd")));
            int average = meetings > 0 ? MathUtils.average(attendance, meetings) : 0;
            FragmentActivity activity = fragment.getActivity();
            PublisherReportFragment.setNumberText(activity, view, average, activity.getString(2131755752));
            return true;
        }
        if (column == cursor.getColumnIndex("Attendance2".concat("WeekEnd"))) {
            PublisherReportFragment.bindCountWithLabel(fragment.getActivity(), view, cursor.getInt(column), str);
            return true;
        }
        if (column == cursor.getColumnIndex("Average2".concat("WeekEnd"))) {
            int meetings = cursor.getInt(cursor.getColumnIndexOrThrow("Meetings".concat("WeekEnd")));
            int attendance = cursor.getInt(cursor.getColumnIndexOrThrow("Attendance2".concat("WeekEnd")));
            int average = meetings > 0 ? MathUtils.average(attendance, meetings) : 0;
            FragmentActivity activity = fragment.getActivity();
            PublisherReportFragment.setNumberText(activity, view, average, activity.getString(2131755752));
            return true;
        }
        // Returning false lets the adapter bind every other column with its default behaviour.
        return false;
    }

    @Override
    public void onOkClicked(int i1, String str) {
        switch (this.kind) {
            case 26: {
                PreferenceClickListener listener = (PreferenceClickListener) this.secondary;
                FormPreferenceBase settings = (FormPreferenceBase) listener.target;
                Preference preference = (Preference) this.primary;
                // The raw text is saved before the summary is worked out, so an entry of "0" is
                // stored as "0" while the summary shows a resource string instead.
                settings.saveSettings(preference.getKey(), str);
                boolean empty = StringUtils.isEmpty(str);
                PreferenceBase differenceSettings = (FormPreferenceBase) listener.target;
                if (!empty) {
                    // The result of getClass() is discarded; the call only forces a
                    // NullPointerException if the settings object is null.
                    differenceSettings.getClass();
                    if (str.equals("0")) {
                        str = differenceSettings.mContext.getString(2131755664);
                    }
                } else {
                    // An empty entry, like "0", is displayed as the same resource string rather
                    // than as blank.
                    str = differenceSettings.mContext.getString(2131755664);
                }
                preference.setSummary(str);
                return;
            }
            default: {
                // Every kind other than 26 saves the entry and shows it as the summary exactly as
                // typed, with no substitution for empty or "0".
                StringPreferenceClickListener listener = (StringPreferenceClickListener) this.secondary;
                FormPreferenceBase settings = listener.target;
                Preference preference = (Preference) this.primary;
                settings.saveSettings(preference.getKey(), str);
                listener.target.getClass();
                preference.setSummary(str);
                return;
            }
        }
    }

    // Kind 21: each change of a Drive download's state is shown on the backup manager's screen.
    @Override
    public void progressChanged(MediaHttpDownloader downloader) {
        ((DriveBackupManager) this.secondary).activity.runOnUiThread(new DispatchRunnable(this, downloader, 15));
    }

    // Kind 29: once the companion app has answered the S-10 broadcast, the figures are exported.
    @Override
    public void onReportInfo(CardTotals report, int resultCode, Bundle extras) {
        // Delegates so the export can also be started directly with totals already in hand.
        onTotalsLoaded(report);
    }

    public void onTotalsLoaded(CardTotals totals) {
        // The task context supplies the activity, share target and period. primary must be the
        // StorageFile that receives the workbook.
        TaskRunnable context = (TaskRunnable) this.secondary;
        ExportType shareTarget = (ExportType) context.secondArg;
        FragmentActivity activity = (FragmentActivity) context.firstArg;
        DateValue period = (DateValue) context.thirdArg;
        StorageFile storageFile = (StorageFile) this.primary;
        try {
            Workbook workbook = new Workbook();
            Worksheet sheet = workbook.addSheet();
            Border border = new Border(5, null);
            // One bold, bordered style is created and used only for the period-title cell in row
            // 2.
            CellStyle style = sheet.workbook.createStyle();
            (style.font = workbook.createFont()).bold = true;
            style.border = border;
            String title = activity.getString(2131755528);
            String periodTitle = SecretaryUtils.getPeriodTitle(activity, period, 10);
            sheet.addHeading(title);
            sheet.addColumn(45.0F, 0);
            sheet.addColumn(4.0F, 1);
            sheet.getOrCreateRow(2).setCell(1, periodTitle).style = style;
            Integer attendanceAverage = (Integer) totals.firstOptional;
            int row = 4;
            boolean hasHeaderRows;
            // Totals start at row 4, after the period title in row 2. The weekend and midweek
            // attendance averages are optional and only written when present.
            if (attendanceAverage != null) {
                // Each addTotalRow call returns the row where the next line goes; row keeps the
                // last returned value so the following rows continue below it.
                row = PersonListFragment.addTotalRow(activity, sheet, 4, 2131755579, attendanceAverage);
                hasHeaderRows = true;
            } else {
                hasHeaderRows = false;
            }
            Integer meetings = (Integer) totals.secondOptional;
            if (meetings != null) {
                row = PersonListFragment.addTotalRow(activity, sheet, row, 2131755578, meetings);
                hasHeaderRows = true;
            }
            // The six S-10 counts are always written, in the order of the innermost call first:
            // publishers, inactive, reactivated, deaf, blind, incarcerated. Each call starts at the
            // row the previous call returned. One blank row follows the optional rows when any
            // were written, and one more follows before the pioneer rows.
            int nextRow = PersonListFragment.addTotalRow(activity, sheet,
                    PersonListFragment.addTotalRow(activity, sheet,
                    PersonListFragment.addTotalRow(activity, sheet,
                    PersonListFragment.addTotalRow(activity, sheet,
                    PersonListFragment.addTotalRow(activity, sheet,
                    PersonListFragment.addSheetRow(activity, sheet, hasHeaderRows ? row + 1 : row, 2131755486, totals.total),
                    2131755489, totals.firstRow), 2131755491, totals.secondRow), 2131755488, totals.thirdRow),
                    2131755487, totals.fourthRow), 2131755485, totals.fifthRow) + 1;
            // The pioneer counts come after the blank row that follows the six counts. The
            // regular-pioneer call's return value is not needed because nothing is written after
            // it.
            Integer auxPioneers = (Integer) totals.auxPioneers;
            if (auxPioneers != null) {
                nextRow = PersonListFragment.addTotalRow(activity, sheet, nextRow, 2131755500, auxPioneers);
            }
            Integer regularPioneers = (Integer) totals.regularPioneers;
            if (regularPioneers != null) {
                PersonListFragment.addTotalRow(activity, sheet, nextRow, 2131755499, regularPioneers);
            }
            // Sharing and the notice only happen when saving produced a Uri; a null Uri ends the
            // export silently.
            Uri uri = storageFile.saveWorkbook(activity, workbook, title);
            if (uri != null) {
                String sentTitle = activity.getString(2131755713);
                SecretaryUtils.showSecretaryNotice(activity);
                AppUtils.exportXlsx(shareTarget, uri, activity, sentTitle, title, -15, 2131230918, null, "secretary");
            }
        } catch (Error error) {
            AppUtils.showError(error, activity);
        } catch (Exception e) {
            ShareHelper.reportException(e, activity);
        }
    }

    /**
     * Entries are stored as "str=obj" with the name first, so appendKeyValue(5, "count") adds
     * "count=5"; obj goes through string concatenation, so a null value becomes "count=null".
     */
    public void appendKeyValue(Object obj, String str) {
        ((ArrayList) this.primary).add(str + "=" + obj);
    }

    /**
     * Uses the prefix String given to the kind-19 constructor as the first ColumnSpec argument.
     */
    public void addColumn(String str, String str2) {
        addColumnEntry((String) this.primary, str, str2);
    }

    public void addColumnEntry(String str, String str2, String str3) {
        ((ArrayList) this.secondary).add(new ColumnSpec(str, str2, str3));
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 19: {
                StringBuilder builder = new StringBuilder();
                // Each spec is preceded by ", ". substring(1) then removes only the first
                // character, so an empty list makes substring(1) throw
                // StringIndexOutOfBoundsException.
                for (ColumnSpec column : (ArrayList<ColumnSpec>) this.secondary) {
                    builder.append(", ");
                    builder.append(column.toString());
                }
                return builder.substring(1);
            }
            case 23: {
                StringBuilder builder = new StringBuilder(100);
                // Produces text such as "Foo{a=1, b=2}" from the simple class name of secondary
                // and the entries in insertion order. The index check puts separators only between
                // entries, so an empty list gives "Foo{}".
                builder.append(this.secondary.getClass().getSimpleName());
                builder.append('{');
                ArrayList entries = (ArrayList) this.primary;
                int size = entries.size();
                for (int index = 0; index < size; index++) {
                    builder.append((String) entries.get(index));
                    if (index < size - 1) {
                        builder.append(", ");
                    }
                }
                return builder.append('}').toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Gives the same specs as toString but as separate strings, one per ColumnSpec in insertion
     * order.
     */
    public String[] toStringArray() {
        ArrayList arrayList = new ArrayList();
        for (ColumnSpec column : (ArrayList<ColumnSpec>) this.secondary) {
            arrayList.add(column.toString());
        }
        return BaseDatabase.toStringArray(arrayList);
    }

    /**
     * Adds a literal SQL null expression under the given name with no table prefix.
     */
    public void addNullColumn(String str) {
        ((ArrayList) this.secondary).add(new ColumnSpec(null, "null", str));
    }

    /**
     * Each column keeps its own name as alias and is prefixed by the String held in primary.
     */
    public void addAddressColumns() {
        addColumn("Street", "Street");
        addColumn("City", "City");
        addColumn("dbl_NE_Latitude", "dbl_NE_Latitude");
        addColumn("dbl_NE_Longitude", "dbl_NE_Longitude");
        addColumn("dbl_SW_Latitude", "dbl_SW_Latitude");
        addColumn("dbl_SW_Longitude", "dbl_SW_Longitude");
    }

    /**
     * Uses a null first argument, so the expression is used as given without the instance's
     * prefix.
     */
    public void addColumnPair(String str, String str2) {
        ((ArrayList) this.secondary).add(new ColumnSpec(null, str, str2));
    }

    /**
     * With primary "p" and str "Hours" this adds "Sum(p.Hours)" aliased Hours. When primary is
     * null it adds "Sum(Hours)", still aliased Hours.
     */
    public void addSumOf(String str) {
        String str2 = (String) this.primary;
        ((ArrayList) this.secondary)
                .add(new ColumnSpec(null,
                "Sum(".concat(str2 == null ? str : str2.concat(".").concat(str)).concat(")"), str));
    }

    public void addDateColumns(String str) {
        addDateParts((String) this.primary, str);
    }

    /**
     * For ("p", "Bapt") this adds YearBapt, MonthBapt and DayBapt from p, each aliased with its
     * own name, in that order.
     */
    public void addDateParts(String str, String str2) {
        addColumnEntry(str, "Year".concat(str2), "Year".concat(str2));
        addColumnEntry(str, "Month".concat(str2), "Month".concat(str2));
        addColumnEntry(str, "Day".concat(str2), "Day".concat(str2));
    }

    /**
     * Takes secondary before primary, the reverse of the three-argument constructor; the boolean
     * does not change what is stored.
     */
    public SwitchingDelegate(Object secondary, Object primary, int kind, boolean z) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Builds the kind-23 role: secondary supplies the class name for toString and primary starts
     * as an empty entry list for appendKeyValue.
     */
    public SwitchingDelegate(Object obj) {
        this.kind = 23;
        this.secondary = obj;
        this.primary = new ArrayList();
    }

    /**
     * Builds the kind-19 column-list role: the String becomes the default table prefix and
     * secondary starts as an empty ColumnSpec list that the add methods fill.
     */
    public SwitchingDelegate(String str) {
        this.kind = 19;
        this.primary = str;
        this.secondary = new ArrayList();
    }
}
