package app.attendance;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.service.secretary.R;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import app.markup.MarkupWriter;
import app.model.DateValue;

/**
 * The app's catch-all static helper: string joins and comparisons, resource texts, dates and
 * periods. Several names in the code stand for this one class (ListModeMapper, SqlText,
 * StringBuilderUtils, DateHelper ...); their callers point here.
 *
 * Texts: a "label" form is "label: value" (R.string.label_value_format); a "resource" or
 * "format" form with a text is the resource's text (or the first text), a space and the text;
 * several resource ids are joined one per line.
 */
public class StringUtils {

    protected StringUtils() {
    }

    // ---------------------------------------------------------------- empty and equal checks

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean isEmpty(Object[] items) {
        return items == null || items.length == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isEmptyOrNull(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isEmptyString(CharSequence text) {
        return isEmpty(text);
    }

    /** True for null, empty or only white space. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isBlankText(CharSequence text) {
        return isBlank(text);
    }

    public static boolean isBlank(EditText field) {
        return field == null || isBlank(field.getText());
    }

    public static boolean isEmptyField(EditText field) {
        return isBlank(field);
    }

    public static boolean isEmptyText(EditText field) {
        return isBlank(field);
    }

    public static boolean isTextEmpty(EditText field) {
        return isBlank(field);
    }

    public static boolean isNotEmpty(EditText field) {
        return !isBlank(field);
    }

    /** A field can be typed into when it is enabled and focusable. */
    public static boolean isEditable(EditText field) {
        return field != null && field.isEnabled() && field.isFocusable();
    }

    /** Digits only, at least one. */
    public static boolean isNumeric(CharSequence text) {
        return !isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsNullable(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsText(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean safeEquals(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isSameText(Object a, Object b) {
        return areEqual(a, b);
    }

    /** Names compare without regard to case. */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean namesMatch(String a, String b) {
        return isSame(a, b);
    }

    /** Null-safe: a null text contains nothing. */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    // ---------------------------------------------------------------- joins and builders

    /** Joins the parts in order; a null part adds nothing. */
    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static String concat(Object... parts) {
        return join(parts);
    }

    public static String concatAll(Object... parts) {
        return join(parts);
    }

    public static String concatParts(Object... parts) {
        return join(parts);
    }

    public static String joinWith(Object... parts) {
        return join(parts);
    }

    public static String joinParts(Object... parts) {
        return join(parts);
    }

    public static String joinWithSeparator(Object... parts) {
        return join(parts);
    }

    /** The text, the padding, then the suffix (a null suffix adds nothing). */
    public static String padText(String text, String padding, String suffix) {
        return join(text, padding, suffix);
    }

    /** A file title: the congregation, an underscore, then the report title. */
    public static String buildFileTitle(String congregation, String title) {
        return isBlank(congregation) ? title : join(congregation, "_", title);
    }

    /** The prefix followed by the 1-based number: (0, "Sheet") gives "Sheet1". */
    public static String numberedName(int index, String prefix) {
        return prefix + (index + 1);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder prefix(String start) {
        return new StringBuilder(start);
    }

    /** Appends the four parts in order. */
    public static StringBuilder appendAll(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder appendClauses(StringBuilder sb, String a, String b, String c, String d) {
        return appendAll(sb, a, b, c, d);
    }

    public static StringBuilder appendCondition(StringBuilder sb, String a, String b, String c, String d) {
        return appendAll(sb, a, b, c, d);
    }

    /** Appends the resource string, then the suffix. */
    public static StringBuilder appendResource(Context context, int resId, StringBuilder sb, String suffix) {
        return sb.append(context.getString(resId)).append(suffix);
    }

    public static StringBuilder appendString(Context context, int resId, StringBuilder sb, String suffix) {
        return appendResource(context, resId, sb, suffix);
    }

    /** The n-th item counted from the end: 1 is the last. */
    public static Object getFromEnd(int n, List<?> items) {
        return items.get(items.size() - n);
    }

    /** The elements of an Iterable or of an array of any component type. */
    public static Iterable<?> iterableOf(Object value) {
        if (value instanceof Iterable) {
            return (Iterable<?>) value;
        }
        int length = Array.getLength(value);
        List<Object> items = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            items.add(Array.get(value, i));
        }
        return items;
    }

    public static byte[] getBytesUtf8(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- resource texts

    /** "label: value"; an empty part gives no text, so a part alone stands by itself. */
    public static String formatLabel(Context context, String label, String value) {
        if (isEmpty(label)) {
            return value == null ? "" : value;
        }
        if (isEmpty(value)) {
            return label;
        }
        return context.getString(R.string.label_value_format, label, value);
    }

    public static String formatLabelValue(Context context, String label, String value) {
        return formatLabel(context, label, value);
    }

    public static String formatLabeledValue(Context context, String label, String value) {
        return formatLabel(context, label, value);
    }

    public static String formatLabeledItem(Context context, String label, String value) {
        return formatLabel(context, label, value);
    }

    public static String formatPair(Context context, String label, String value) {
        return formatLabel(context, label, value);
    }

    public static String labelValue(Context context, String label, String value) {
        return formatLabel(context, label, value);
    }

    /** The label resource, then ": value". */
    public static String formatWithLabel(int labelRes, String value, Context context) {
        return formatLabel(context, context.getString(labelRes), value);
    }

    public static String formatWithLabelRes(int labelRes, String value, Context context) {
        return formatWithLabel(labelRes, value, context);
    }

    public static String formatResPair(int labelRes, String value, Context context) {
        return formatWithLabel(labelRes, value, context);
    }

    public static String formatResourceItem(int labelRes, String value, Context context) {
        return formatWithLabel(labelRes, value, context);
    }

    public static String formatDate(int labelRes, String date, Context context) {
        return formatWithLabel(labelRes, date, context);
    }

    /** The label, the separator (":"), then the text as given. */
    public static String concatText(Context context, String label, String text) {
        return join(label, context.getString(R.string.label_separator), text);
    }

    /** The resource's text, a space, then the text: (app_error, "Disk full") gives "Error Disk full". */
    public static String formatResource(int resId, String text, Context context) {
        return join(context.getString(resId), " ", text);
    }

    public static String formatString(int resId, String text, Context context) {
        return formatResource(resId, text, context);
    }

    public static String formatWithResource(int resId, String text, Context context) {
        return formatResource(resId, text, context);
    }

    public static String getLocaleTitle(int resId, String text, Context context) {
        return formatResource(resId, text, context);
    }

    /** The first text, a space, then the second. */
    public static String format(Context context, String first, String second) {
        return join(first, " ", second);
    }

    public static String formatString(Context context, String first, String second) {
        return format(context, first, second);
    }

    public static String formatTemplate(Context context, String first, String second) {
        return format(context, first, second);
    }

    public static String formatText(Context context, String first, String second) {
        return format(context, first, second);
    }

    /** The first resource's text, a space, then the second's. */
    public static String formatResources(Context context, int firstRes, int secondRes) {
        return join(context.getString(firstRes), " ", context.getString(secondRes));
    }

    /** The resource strings, one per line. */
    public static String joinResources(Context context, int... resIds) {
        StringBuilder sb = new StringBuilder();
        for (int resId : resIds) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(context.getString(resId));
        }
        return sb.toString();
    }

    public static String joinResourceStrings(Context context, int... resIds) {
        return joinResources(context, resIds);
    }

    public static String buildMessage(Context context, int... resIds) {
        return joinResources(context, resIds);
    }

    public static String chooseText(Context context, int... resIds) {
        return joinResources(context, resIds);
    }

    public static String combineResources(Context context, int... resIds) {
        return joinResources(context, resIds);
    }

    public static String combineStrings(Context context, int... resIds) {
        return joinResources(context, resIds);
    }

    public static String formatMessage(Context context, int... resIds) {
        return joinResources(context, resIds);
    }

    public static String format(Context context, int... resIds) {
        return joinResources(context, resIds);
    }

    public static String resolve(Context context, int... resIds) {
        return joinResources(context, resIds);
    }

    public static String resolveMessage(Context context, int... resIds) {
        return joinResources(context, resIds);
    }

    /** Group notes: the group's name and its notes as "group: notes"; either alone when the other is blank. */
    public static String formatGroupNotes(Context context, String group, String notes) {
        if (isBlank(group)) {
            return notes;
        }
        if (isBlank(notes)) {
            return group;
        }
        return formatLabel(context, group, notes);
    }

    /** A dialog title: the text, then the detail in a new line when there is one. */
    public static String buildTitle(Context context, String title, String detail) {
        return isBlank(detail) ? title : join(title, "\n", detail);
    }

    // ---------------------------------------------------------------- clock and dates

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Today's date. */
    public static DateValue today() {
        return new DateValue(System.currentTimeMillis());
    }

    public static DateValue getToday() {
        return today();
    }

    public static DateValue getCurrentDate() {
        return today();
    }

    public static DateValue currentDate() {
        return today();
    }

    public static DateValue getInstance() {
        return today();
    }

    /** The month shown by default: the first day of the current month. */
    public static DateValue defaultDate() {
        DateValue date = today();
        date.day = 1;
        return date;
    }

    /**
     * The month whose report is due by default: the previous month, as reports are given after
     * the month ends.
     */
    public static DateValue defaultMonth() {
        DateValue date = defaultDate();
        date.addMonths(-1);
        return date;
    }

    /** The week of the month of a day: days 1-7 give 1 ... days 29-31 give 5. */
    public static int dateToInt(int year, int month, int day) {
        return (day - 1) / 7 + 1;
    }

    /** The week of the month (1 to 6) of the day; months run from 0 to 11. */
    public static int getWeekIndex(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /** The app's short date format (the device's one). */
    public static SimpleDateFormat getDateFormat(Context context) {
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        return format instanceof SimpleDateFormat ? (SimpleDateFormat) format : new SimpleDateFormat();
    }

    public static String getMonthName(Context context, int month) {
        return new DateFormatSymbols(locale(context)).getMonths()[month];
    }

    public static String monthName(Context context, int month) {
        return getMonthName(context, month);
    }

    /** "April 2024". */
    public static String formatMonthYear(int month, int year, Context context) {
        return new DateValue(year, month, 1).formatMonth(context, false);
    }

    public static String formatMonth(int month, int year, Context context) {
        return formatMonthYear(month, year, context);
    }

    public static String getMonthYear(int month, int year, Context context) {
        return formatMonthYear(month, year, context);
    }

    /** The date in the app's short format; with longFormat the month is written out. */
    public static String formatDate(Context context, DateValue date, boolean longFormat) {
        return longFormat ? DateFormat.getDateInstance(DateFormat.LONG, locale(context)).format(date.toCalendar().getTime())
                : date.format(context);
    }

    /** The month and year of the date ("Apr 2024" when short). */
    public static String formatMonth(Context context, DateValue date, boolean shortName) {
        return date.formatMonth(context, shortName);
    }

    /** "start - end" in the short date format. */
    public static String formatDateRange(Context context, DateValue start, DateValue end) {
        return context.getString(R.string.range_format, start.format(context), end.format(context));
    }

    /** "Jan 2024 - Jun 2024". */
    public static String formatPeriodRange(Context context, DateValue start, DateValue end) {
        return context.getString(R.string.range_format, start.formatMonth(context, true), end.formatMonth(context, true));
    }

    /** The title of the period of the given type that holds the date. */
    public static String formatPeriod(Context context, DateValue date, int periodType) {
        return date.formatPeriod(context, periodType);
    }

    /** The subtitle of the attendance list: the service year for the year filter, else the month. */
    public static String formatMonthTitle(Context context, DateValue date, int filterType) {
        return formatPeriod(context, date, filterType == 5 ? 5 : 1);
    }

    /** The range's first and last day, as a date range. */
    public static String formatFullPeriod(Context context, MarkupWriter range) {
        return formatDateRange(context, getPeriodStart(range), getPeriodEnd(range));
    }

    /** The month of the range's date. */
    public static String formatMonthPeriod(Context context, MarkupWriter range) {
        return formatMonth(context, getPeriodStart(range), false);
    }

    /** The first day of a range (a MarkupWriter made from a period type and a date, or from two dates). */
    public static DateValue getPeriodStart(MarkupWriter range) {
        if (range.depth == 101 || range.depth == 102) {
            return ((DateValue) range.target).copy();
        }
        return ((DateValue) range.target).getPeriodStart(range.depth);
    }

    public static DateValue getStartDate(MarkupWriter range) {
        return getPeriodStart(range);
    }

    /** The last day of a range. */
    public static DateValue getPeriodEnd(MarkupWriter range) {
        if (range.depth == 101 || range.depth == 102) {
            return ((DateValue) range.state).copy();
        }
        return ((DateValue) range.target).getPeriodEnd(range.depth);
    }

    /** Moves the date one period on: a service year for type 5, else a month. */
    public static void shiftPeriodForward(int periodType, DateValue date) {
        date.shiftPeriod(periodType, 1);
    }

    public static void shiftPeriodBack(int periodType, DateValue date) {
        date.shiftPeriod(periodType, -1);
    }

    /**
     * The attendance list's step back: the date moves to the previous period of the selected
     * filter (5 a service year, else a month).
     */
    public static void clearAttendance(int filterId, DateValue date) {
        shiftPeriodBack(filterId, date);
    }

    /** The attendance list's step on: the date moves to the next period of the selected filter. */
    public static void fillAttendance(int filterId, DateValue date) {
        shiftPeriodForward(filterId, date);
    }

    /** The export file name of a report period, such as "S-10_2024". */
    public static String getExportFileName(Context context, DateValue period) {
        return join(context.getString(R.string.export_file_prefix), "_", period.getFileSuffix());
    }

    // ---------------------------------------------------------------- list modes

    /** A stored list mode (0-based) as the mode number that the lists use (1-based). */
    public static int toListMode(int value) {
        return value + 1;
    }

    public static int fromValue(int value) {
        return toListMode(value);
    }

    // ---------------------------------------------------------------- cursors and documents

    /**
     * The type code that cursorToBundle and the sheet export switch on: 1 int, 2 float, 3 text,
     * 8 long (ids and time stamps, or a value beyond int), 9 double; 0 when the value is null.
     */
    public static int getColumnType(Cursor cursor, int index, String column) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER: {
                long value = cursor.getLong(index);
                String name = column.toLowerCase(Locale.ROOT);
                boolean isLong = name.equals("_id") || name.startsWith("id") || name.endsWith("time")
                        || value != (int) value;
                return isLong ? 8 : 1;
            }
            case Cursor.FIELD_TYPE_FLOAT: {
                double value = cursor.getDouble(index);
                return value == (float) value ? 2 : 9;
            }
            case Cursor.FIELD_TYPE_STRING:
                return 3;
            default:
                return 0;
        }
    }

    /** One text column of a content uri's row, or null. */
    public static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
            // an unreadable uri has no value
        }
        return null;
    }

    /** One number column of a content uri's row, or the default. */
    public static long queryLong(Context context, Uri uri, String column, long defaultValue) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
            // an unreadable uri has no value
        }
        return defaultValue;
    }

    /** True when the content uri answers a query with a row. */
    public static boolean exists(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }


    /**
     * Runs the callable on the executor; its listeners get the result (app.tasks.BackgroundTask).
     */
    public static app.tasks.BackgroundTask runTask(java.util.concurrent.Executor executor, java.util.concurrent.Callable<?> callable) {
        return app.tasks.BackgroundTask.run(executor, callable);
    }

    /**
     * The template with its %1$s ... arguments filled in.
     */
    public static String format(String template, Object... args) {
        return String.format(template, args);
    }
}
