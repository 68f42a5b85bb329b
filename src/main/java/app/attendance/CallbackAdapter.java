/*
 * Routes callbacks from several screens to one object held in target, with most methods casting
 * target to the type they serve. The roles are binding group report rows, loading person details,
 * exporting a publisher card, picking a month for service details, merging a contact into the
 * publisher form, handling backup listing failures, following attendance chart taps and searching
 * publishers. writeValue instead treats target as a JsonWriter and serialises values recursively.
 * The constructor decides which methods can work: the Object form takes any target, the JsonWriter
 * form makes it lenient, and the int form builds a container or leaves target null.
 */
package app.attendance;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.JsonWriter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.database.SelectionListener;
import androidx.appcompat.widget.SearchView;

import app.action.ExportType;
import adapter.CursorViewBinder;
import app.runner.TaskCallback;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import app.backup.DriveBackupManager;
import app.chart.ChartListener;
import contact.ContactInfo;
import app.loader.AsyncLoader;
import app.error.AppUtils;
import app.pdf.forms.Job;
import com.google.api.client.json.JsonString;
import app.loader.LoaderCallbacks;
import app.loader.LoaderManager;
import app.markup.MarkupWriter;
import app.model.DateValue;
import app.model.FileEntry;
import app.report.CongregationSummaryFragment;
import app.report.GroupReportFragment;
import app.report.PersonDetailData;
import app.report.PersonDetailFragment;
import app.report.PersonDetailLoader;
import app.report.PersonListFragment;
import app.report.PublisherReportFragment;
import app.report.ReportStats;
import app.report.SummaryRowView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.api.client.util.ClassInfo;
import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.FieldInfo;
import com.google.api.client.util.GenericData;
import com.service.common.FileListFragment;
import com.service.common.widgets.ButtonContact;
import com.service.placepicker.EditTextPlace;
import com.service.secretary.CardAttendanceGraph;
import com.service.secretary.CardReportPublisher;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.PublisherSaveActivity;
import com.service.secretary.ServiceDetailSave;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import app.common.util.MathUtils;
import android.view.MenuItem;
import app.callback.AppDelegate;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

// One callback object shared by several screens; target holds the object the chosen role works on.
public final class CallbackAdapter implements CursorViewBinder,
        OnChartValueSelectedListener,
        Job,
        ChartListener,
        LoaderCallbacks,
        SelectionListener,
        TaskCallback,
        SearchView.OnQueryTextListener {
    /**
     * Shared by every role; its runtime type must match the cast in whichever method is called,
     * otherwise that cast throws ClassCastException.
     */
    public Object target;

    public CallbackAdapter(Object target) {
        this.target = target;
    }

    /**
     * Hides the disfellowship line, divider and history text when the person loader resets, so no
     * stale details stay on screen; target must be a PersonDetailFragment.
     */
    @Override
    public void onLoaderReset() {
        PersonDetailFragment target1 = (PersonDetailFragment) target;
        target1.disfellowshipView.setVisibility(View.GONE);
        target1.dividerView.setVisibility(View.GONE);
        target1.extraView.setVisibility(View.GONE);
    }

    /**
     * Returns true when one of the handled columns was bound here, and false otherwise so the
     * caller binds that column itself. Columns are matched by name through getColumnIndex, so a
     * column the cursor lacks gives -1 and never matches.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean applied = true;
        if (columnIndex == cursor.getColumnIndex("Meeting")) {
            TextView textView = (TextView) view;
            // A stored 0 picks the first of two string resources, and any other value picks the
            // second.
            boolean firstOption = cursor.getInt(columnIndex) == 0;
            textView.setText(firstOption ? 2131755578 : 2131755579);
        } else if (columnIndex == cursor.getColumnIndex("Day")) {
            GroupReportFragment target1 = (GroupReportFragment) target;
            // Day comes from this column, while Year and Month must exist in the cursor or
            // getColumnIndexOrThrow throws.
            DateValue date = new DateValue(
                    cursor.getInt(cursor.getColumnIndexOrThrow("Year")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("Month")),
                    cursor.getInt(columnIndex));
            TextView textView = (TextView) view;
            textView.setText(date.format(target1.getActivity()));
        } else if (columnIndex == cursor.getColumnIndex("DayofWeek")) {
            GroupReportFragment target1 = (GroupReportFragment) target;
            // The value from dateFromCursor becomes the format argument of the string resource.
            int day = GroupReportFragment.dateFromCursor(cursor);
            TextView textView = (TextView) view;
            textView.setText(target1.getActivity().getResources().getString(2131755659, day));
        } else if (columnIndex == cursor.getColumnIndex("Attendance2")) {
            // A null second attendance hides the view; otherwise the value follows a separator,
            // e.g. 45 becomes " |  45".
            if (cursor.isNull(columnIndex)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                TextView textView = (TextView) view;
                textView.setText(" |  " + cursor.getInt(columnIndex));
            }
        } else if (columnIndex == cursor.getColumnIndex("Notes")) {
            GroupReportFragment target1 = (GroupReportFragment) target;
            int type = target1.group.indexType;
            String notes;
            // Group type 0 combines the group description with the notes; other types show the
            // notes unchanged.
            if (type == 0) {
                notes = StringUtils.formatGroupNotes(target1.getActivity(), cursor.getString(cursor.getColumnIndexOrThrow("GroupDesc")), cursor.getString(columnIndex));
            } else {
                notes = cursor.getString(columnIndex);
            }
            TextView textView = (TextView) view;
            // Null or empty notes hide the view.
            textView.setVisibility(StringUtils.isNullOrEmpty(notes) ? View.GONE : View.VISIBLE);
            textView.setText(notes);
        } else {
            applied = false;
        }
        return applied;
    }

    @Override
    public void onLoadFinished(AsyncLoader loader, Object result) {
        // result must be a PersonDetailData, which holds because onCreateLoader always builds a
        // PersonDetailLoader.
        PersonDetailData data = (PersonDetailData) result;
        // Only loader 0 updates the views. Loader 0 is still destroyed after any finished load
        // while loaders are running.
        if (loader.id == 0) {
            Bundle args = ((PersonDetailFragment) target).details;
            boolean active;
            // A disfellowshipped person shows the disfellowship date if one is known; anyone else
            // shows the baptism date only when it falls within the last six years. Both messages
            // go into the same disfellowshipView.
            if (args.getInt("disfellowshipped") == 1) {
                if (!data.disfellowshipDate.isEmpty()) {
                    active = true;
                    PersonDetailFragment target1 = (PersonDetailFragment) target;
                    TextView view = target1.disfellowshipView;
                    androidx.fragment.app.FragmentActivity activity = target1.getActivity();
                    String dateStr = data.disfellowshipDate.format(activity);
                    String message = StringUtils.formatString(2131755634, dateStr, activity);
                    view.setText(message);
                    target1.disfellowshipView.setVisibility(View.VISIBLE);
                    target1.alertContainer.setVisibility(View.VISIBLE);
                } else {
                    active = false;
                }
            } else {
                active = false;
                if (!data.baptismDate.isEmpty()) {
                    active = true;
                    DateValue date = data.baptismDate;
                    // The cutoff is today moved back six years; e.g. on a day in 2024 a baptism in
                    // 2020 is after the cutoff and is shown, while one in 2015 is not.
                    DateValue minimumDate = StringUtils.today();
                    minimumDate.addYears(-6);
                    if (date.isAfter(minimumDate)) {
                        PersonDetailFragment target1 = (PersonDetailFragment) target;
                        TextView view = target1.disfellowshipView;
                        androidx.fragment.app.FragmentActivity activity = target1.getActivity();
                        String dateStr = data.baptismDate.format(activity);
                        String message = StringUtils.formatString(2131755627, dateStr, activity);
                        view.setText(message);
                        target1.disfellowshipView.setVisibility(View.VISIBLE);
                        target1.alertContainer.setVisibility(View.VISIBLE);
                    } else {
                        active = false;
                    }
                }
            }
            // With no message, the alert container is hidden only if the status and notes views
            // are hidden too, so their alerts stay visible.
            if (!active) {
                PersonDetailFragment target1 = (PersonDetailFragment) target;
                target1.disfellowshipView.setVisibility(View.GONE);
                if (target1.statusView.getVisibility() == View.GONE
                        && target1.notesView.getVisibility() == View.GONE) {
                    target1.alertContainer.setVisibility(View.GONE);
                }
            }
            StringBuilder notesBuilder = data.history;
            // A null history hides both the divider and the history text.
            if (notesBuilder == null) {
                PersonDetailFragment target1 = (PersonDetailFragment) target;
                target1.dividerView.setVisibility(View.GONE);
                target1.extraView.setVisibility(View.GONE);
            } else {
                PersonDetailFragment target1 = (PersonDetailFragment) target;
                TextView view = target1.extraView;
                // Drops the first character of the history and puts a NUL after each newline; e.g.
                // "\nA\nB" becomes "A\n\0B".
                String prevString = notesBuilder.substring(1).replace("\n", "\n\0");
                SpannableString sb = new SpannableString(prevString);
                // Each NUL after a newline gets a 1.36 relative size span, which enlarges the
                // first character of that line and so the gap above it. Stopping at length - 1
                // keeps i + 2 inside the text, and a newline is never last because a NUL always
                // follows it.
                for (int i = 0; i < prevString.length() - 1; ++i) {
                    if (prevString.charAt(i) != '\n') {
                        continue;
                    }
                    sb.setSpan(new RelativeSizeSpan((float) 1.36), i + 1, i + 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                view.setText(sb, TextView.BufferType.SPANNABLE);
                target1.dividerView.setVisibility(View.VISIBLE);
                target1.extraView.setVisibility(View.VISIBLE);
            }
        }
        LoaderManager loaderManager = LoaderManager.getInstance((PersonDetailFragment) target);
        if (loaderManager.hasRunningLoaders()) {
            loaderManager.destroyLoader(0);
        }
    }

    @Override
    public void execute() {
        // target must be a CardReportPublisher, used here through its SummaryRowView type.
        SummaryRowView target1 = (CardReportPublisher) target;
        // Nothing is exported unless the card still has its activity.
        if (target1.ensureActivity()) {
            ExportType exportType = ExportType.Export;
            ReportStats reportStats = target1.item;
            // Name, timestamp, params and period type all come from the card's current ReportStats
            // item, and the export type is fixed to ExportType.Export.
            PublisherReportFragment.runExportInBackground(exportType, reportStats.name, target1.activity, reportStats.timestamp, reportStats.params, reportStats.periodType);
        }
    }

    @Override
    public AsyncLoader onCreateLoader(int id, Bundle args) {
        // The id is ignored: any loader id gets a PersonDetailLoader built from args and the
        // fragment's activity.
        androidx.fragment.app.FragmentActivity activity = ((PersonDetailFragment) target).getActivity();
        return new PersonDetailLoader(activity, args);
    }

    @Override
    public void onSelected(int position, long id, boolean byCode) {
        // Only a month the user picks (byCode false) goes on to change the date.
        if (byCode) {
            return;
        }
        ServiceDetailSave target1 = (ServiceDetailSave) target;
        // The year comes from the date already on the form, while the id of the selected item
        // serves as the month.
        int year = target1.date.getYear();
        int month = (int) id;
        // Months below 8 belong to the following calendar year. E.g. year 2023 and id 3 give
        // DateValue(2024, 3, 1), which is moved forward one month and back one day to the last day
        // of that month; id 9 stays in 2023.
        int nextYear = month < 8 ? year + 1 : year;
        DateValue date = new DateValue(nextYear, month, 1);
        date.addMonths(1);
        date.addDays(-1);

        target1.updateDate(date);
        // Only a new record resets the pioneer selection; every pick then reloads previous values
        // before the summary is recomputed.
        if (target1.isNew) {
            target1.initPioneerSelection();
        }
        target1.loadPreviousValues();
        target1.updateSummary();
    }

    /**
     * Merges a picked contact with the publisher form field by field: a non-null value in source
     * overwrites the form, otherwise non-blank form text is copied into target1, so neither side
     * loses data. target must be a PublisherSaveActivity.
     */
    public void mergeFormData(ContactInfo source, ContactInfo target1) {
        PublisherSaveActivity target2 = (PublisherSaveActivity) target;
        EditText firstName = target2.firstNameEdit;
        EditText middleName = target2.middleNameEdit;
        EditText lastName = target2.lastNameEdit;
        // Last and middle names pass through stripTextFromName before the per-field merge below.
        ButtonContact.stripTextFromName(source, target1, lastName);
        ButtonContact.stripTextFromName(source, target1, middleName);

        if (source.firstName != null) {
            firstName.setText(source.firstName);
        } else if (!StringUtils.isBlank(firstName)) {
            target1.firstName = firstName.getText().toString();
        }

        if (source.middleName != null) {
            middleName.setText(source.middleName);
        } else if (!StringUtils.isBlank(middleName)) {
            target1.middleName = middleName.getText().toString();
        }

        if (source.lastName != null) {
            lastName.setText(source.lastName);
        } else if (!StringUtils.isBlank(lastName)) {
            target1.lastName = lastName.getText().toString();
        }

        if (source.phone != null) {
            target2.phoneHomeEdit.setText(source.phone);
        } else if (!StringUtils.isBlank(target2.phoneHomeEdit)) {
            target1.phone = target2.phoneHomeEdit.getText().toString();
        }

        if (source.mobile != null) {
            target2.phoneMobileEdit.setText(source.mobile);
        } else if (!StringUtils.isBlank(target2.phoneMobileEdit)) {
            target1.mobile = target2.phoneMobileEdit.getText().toString();
        }

        if (source.email != null) {
            target2.emailEdit.setText(source.email);
        } else if (!StringUtils.isBlank(target2.emailEdit)) {
            target1.email = target2.emailEdit.getText().toString();
        }

        if (source.notes != null) {
            target2.notesEdit.setText(source.notes);
        } else if (!StringUtils.isBlank(target2.notesEdit)) {
            target1.notes = target2.notesEdit.getText().toString();
        }

        EditTextPlace place = target2.placePicker;
        // When the form has both street and city, they are kept, and copied to the contact only when
        // it has no address. When the source has both, it fills the form. Otherwise each part
        // merges on its own.
        if (!(StringUtils.isBlank(place.streetText) || StringUtils.isBlank(place.cityText))) {
            if (source.street == null && source.city == null) {
                target1.street = place.streetText.getText().toString();
                target1.city = place.cityText.getText().toString();
            }
        } else if (!(StringUtils.isNullOrEmpty(source.street) || StringUtils.isNullOrEmpty(source.city))) {
            place.streetText.setText(source.street);
            place.cityText.setText(source.city);
        } else {
            if (source.street != null) {
                place.streetText.setText(source.street);
            } else if (!StringUtils.isBlank(place.streetText)) {
                target1.street = place.streetText.getText().toString();
            }

            if (source.city != null) {
                place.cityText.setText(source.city);
            } else if (!StringUtils.isBlank(place.cityText)) {
                target1.city = place.cityText.getText().toString();
            }
        }

        // The birth date counts as missing in source when it is null or empty, and then a
        // non-empty form date is copied into target1.
        if (source.date != null && !source.date.isEmpty()) {
            target2.birthDate.setDate(source.date);
        } else if (!target2.birthDate.isEmpty()) {
            target1.date = target2.birthDate.getDate();
        }
    }

    @Override
    public void onFailure(Exception e) {
        // target must be a FileListFragment; its backup manager supplies the activity and context
        // used below.
        FileListFragment target1 = (FileListFragment) target;
        DriveBackupManager loader = target1.loader;
        // getClass() throws NullPointerException here if the fragment has no backup manager,
        // before anything else runs.
        loader.getClass();
        // An auth error the user can resolve opens its recovery screen with request code 1020,
        // using a copy of the exception's intent; other errors go to AppUtils.handleException.
        if (e instanceof UserRecoverableAuthIOException) {
            UserRecoverableAuthIOException recoverable = (UserRecoverableAuthIOException) e;
            int requestCode = 1020;
            Intent connectionIntent = recoverable.getIntent();
            Intent intent = connectionIntent == null ? null : new Intent(connectionIntent);
            loader.activity.startActivityForResult(intent, requestCode);
        } else {
            AppUtils.handleException(e, loader.context);
        }

        // If the listing is still empty, one entry for the current directory is added and the list
        // is sorted, so the screen is not left blank.
        if (!target1.entries.isEmpty()) {
            return;
        }

        target1.entries.add(new FileEntry(target1.currentDir));
        FileListFragment.sortAll(target1);
    }

    /**
     * Writes value as JSON to the JsonWriter held in target, recursing into arrays, iterables,
     * maps and objects; writeAsString makes numbers appear as JSON strings. A null value writes
     * nothing, which is why object entries with null values are skipped before their name is
     * written.
     */
    public void writeValue(boolean writeAsString, Object value) throws IOException {
        if (value == null) {
            return;
        }
        Class<?> valueClass = value.getClass();
        // Data.isNull recognises the library's null placeholder, which is written as JSON null.
        if (Data.isNull(value)) {
            ((JsonWriter) target).nullValue();
        } else if (value instanceof String) {
            ((JsonWriter) target).value((String) value);
        } else if (value instanceof Number) {
            // As strings, numbers use toString, e.g. Long 5 is written as "5".
            if (writeAsString) {
                ((JsonWriter) target).value(value.toString());
            } else if (value instanceof BigDecimal) {
                ((JsonWriter) target).value((BigDecimal) value);
            } else if (value instanceof BigInteger) {
                ((JsonWriter) target).value((BigInteger) value);
            } else if (value instanceof Long) {
                long longValue = ((Long) value).longValue();
                ((JsonWriter) target).value(longValue);
            } else if (value instanceof Float) {
                // An infinite or NaN float or double fails checkArgument instead of being written.
                float floatValue = ((Number) value).floatValue();
                boolean finite = !(Float.isInfinite(floatValue) || Float.isNaN(floatValue));
                StringUtils.checkArgument(finite);
                ((JsonWriter) target).value(floatValue);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                // Short and Byte are widened to int; any Number type not listed above falls to the
                // double branch.
                int intValue = ((Number) value).intValue();
                ((JsonWriter) target).value(intValue);
            } else {
                double doubleValue = ((Number) value).doubleValue();
                boolean finite = !(Double.isInfinite(doubleValue) || Double.isNaN(doubleValue));
                StringUtils.checkArgument(finite);
                ((JsonWriter) target).value(doubleValue);
            }
        } else if (value instanceof Boolean) {
            boolean booleanValue = ((Boolean) value).booleanValue();
            ((JsonWriter) target).value(booleanValue);
        } else if (value instanceof DateTime) {
            DateTime dateTime = (DateTime) value;
            // Dates are written as RFC 3339 text.
            String dateTimeStr = dateTime.toStringRfc3339();
            ((JsonWriter) target).value(dateTimeStr);
        } else if (value instanceof Iterable || valueClass.isArray()) {
            ((JsonWriter) target).beginArray();
            // Elements inherit writeAsString from the containing value.
            for (Object subValue : StringUtils.iterableOf(value)) {
                writeValue(writeAsString, subValue);
            }
            ((JsonWriter) target).endArray();
        } else if (valueClass.isEnum()) {
            // Enum constants are written by their FieldInfo name, or as JSON null when that name
            // is null.
            String name = FieldInfo.of((Enum<?>) value).getName();
            if (name == null) {
                ((JsonWriter) target).nullValue();
            } else {
                ((JsonWriter) target).value(name);
            }
        } else {
            ((JsonWriter) target).beginObject();
            // Plain maps keep the inherited writeAsString for every entry. GenericData and other
            // objects decide per field, where only a JsonString annotation on the field turns
            // string output on, replacing the inherited flag.
            boolean isMap = (value instanceof Map) && !(value instanceof GenericData);
            ClassInfo typeInfo = isMap ? null :
                    ClassInfo.of(valueClass, false);
            for (Map.Entry<String, Object> entry :
                    (Set<Map.Entry<String, Object>>) Data.mapOf(value).entrySet()) {
                Object subValue = entry.getValue();
                // Null entries are skipped entirely, including their name.
                if (subValue != null) {
                    String subKey = entry.getKey();
                    boolean subWriteAsString = writeAsString;
                    if (!isMap) {
                        FieldInfo fieldInfo = typeInfo.getFieldInfo(subKey);
                        Field field = fieldInfo == null ? null : fieldInfo.getField();
                        subWriteAsString = field != null && field.getAnnotation(JsonString.class) != null;
                    }
                    ((JsonWriter) target).name(subKey);
                    writeValue(subWriteAsString, subValue);
                }
            }
            ((JsonWriter) target).endObject();
        }
    }

    @Override
    public void onNothingSelected() {
        // Only logs when the chart selection is cleared.
        Log.e("TAG", "onValueSelected: ");
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        CardAttendanceGraph target1 = (CardAttendanceGraph) target;
        DateValue date = target1.startDate.copy();
        // The x value of the tapped point, rounded to zero places, is the month offset from the
        // graph's start date.
        int offset = (int) MathUtils.roundTo(e.getX(), 0);
        date.addMonths(offset);
        MarkupWriter session = new MarkupWriter(target1.series, date);
        // The tap's data set index is passed on as the position; with no listener set the tap does
        // nothing further.
        int dataSetIndex = h.getDataSetIndex();
        ChartListener listener = target1.listener;
        if (listener != null) {
            listener.dispatchResult(session, dataSetIndex);
        }
    }

    @Override
    public void dispatchResult(MarkupWriter session, int pos) {
        // Expects the session's target to be a DateValue and opens the publisher list for that
        // date and position.
        CongregationSummaryFragment target1 = (CongregationSummaryFragment) target;
        DateValue date = (DateValue) session.target;
        CongregationSummaryFragment.openPublisherList(target1, date, pos);
    }

    /**
     * Holds a JsonWriter for writeValue and switches it to lenient mode.
     */
    public CallbackAdapter(JsonWriter jsonWriter) {
        target = jsonWriter;
        jsonWriter.setLenient(true);
    }

    /**
     * Builds an empty container as target: kind 9 gives a set that holds its members weakly, 12 an
     * ArrayList, any other value a HashMap, and 10 leaves target null.
     */
    public CallbackAdapter(int kind) {
        switch (kind) {
            case 9:
                target = Collections.newSetFromMap(new WeakHashMap<>());
                break;
            case 10:
                break;
            case 12:
                target = new ArrayList<>();
                break;
            default:
                target = new HashMap<>();
                break;
        }
    }

    // The publisher list's search box: the text becomes the lists' search (their loader's
    // "Search" argument, a name filter) and the lists load again with it.
    @Override
    public boolean onQueryTextChange(String newText) {
        PublisherListActivity activity = (PublisherListActivity) target;
        boolean applied = false;
        // Updates both the list and the detail fragment, skipping null ones and those already
        // holding this text; returns true only if at least one reloaded.
        for (PersonListFragment list : new PersonListFragment[]{activity.pagerAdapter.listFragment, activity.pagerAdapter.detailFragment}) {
            if (list != null && !newText.equals(list.searchQuery)) {
                list.searchQuery = newText;
                list.reloadWithSort(list.getStateBundle());
                applied = true;
            }
        }
        return applied;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting runs the same search and always reports the query as handled.
        onQueryTextChange(query);
        return true;
    }
}
