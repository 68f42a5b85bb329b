package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A calendar day as the database keeps it: year, month from 0 (January) to 11 and day of month.
 * A year of 1870 or earlier means "no date" (the database stores 1870, 0, 1 for it). A date may
 * also stand for a report period: periodType then tells which period holds it (1 month, 2 three
 * months, 3 six months, 4 calendar year, 5 service year, 8 two months, 9 two service years, 10/11
 * from the date until today). The service year runs from September (month 8) to August; it is
 * named by the year it starts in.
 */
public class DateValue {

    public static final int EMPTY_YEAR = 1870;

    public int year;
    public int month;
    public int day;
    public int periodType;

    /** No date. */
    public DateValue() {
        this(EMPTY_YEAR, 0, 1);
    }

    public DateValue(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public DateValue(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        setFrom(calendar);
    }

    public DateValue(Date date) {
        this(date.getTime());
    }

    /** The date kept in a bundle under "Year", "Month" and "Day". */
    public DateValue(Bundle bundle) {
        this("", bundle);
    }

    /** The date kept in a bundle under "Year" + name, "Month" + name and "Day" + name; no date when absent. */
    public DateValue(String name, Bundle bundle) {
        this();
        if (bundle != null && bundle.containsKey("Year" + name)) {
            year = bundle.getInt("Year" + name);
            month = bundle.getInt("Month" + name);
            day = bundle.getInt("Day" + name, 1);
            periodType = bundle.getInt("Period" + name);
        }
    }

    /** The date in the row's columns "Year" + name, "Month" + name and "Day" + name; no date when null. */
    public DateValue(Cursor cursor, String name) {
        this();
        int yearColumn = cursor.getColumnIndex("Year" + name);
        if (yearColumn >= 0 && !cursor.isNull(yearColumn)) {
            year = cursor.getInt(yearColumn);
            int monthColumn = cursor.getColumnIndex("Month" + name);
            month = monthColumn >= 0 ? cursor.getInt(monthColumn) : 0;
            int dayColumn = cursor.getColumnIndex("Day" + name);
            day = dayColumn >= 0 ? cursor.getInt(dayColumn) : 1;
            // a month-only value has day 0: it stands for the first of the month
            if (day == 0 && year > EMPTY_YEAR) {
                day = 1;
            }
        }
    }

    /** The text as typed in the app's date format; no date when it is blank or does not parse. */
    public DateValue(Context context, String text) {
        this();
        if (text != null && text.trim().length() > 0) {
            DateFormat format = android.text.format.DateFormat.getDateFormat(context);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text.trim(), position);
            if (date != null && position.getIndex() == text.trim().length()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setFrom(calendar);
            }
        }
    }

    private void setFrom(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** Makes the date stand for the period of the given type that holds it. */
    public void setType(int type) {
        periodType = type;
    }

    public DateValue copy() {
        DateValue copy = new DateValue(year, month, day);
        copy.periodType = periodType;
        return copy;
    }

    // ---------------------------------------------------------------- state

    public boolean isEmpty() {
        return year <= EMPTY_YEAR;
    }

    public boolean isUnset() {
        return isEmpty();
    }

    public boolean isInvalid() {
        return isEmpty();
    }

    /** The year the service year of this date starts in: each caller reads the year this way. */
    public int getYear() {
        return getServiceYear();
    }

    /** The year the service year of this date starts in (September to August). */
    public int getServiceYear() {
        return month >= 8 ? year : year - 1;
    }

    public int serviceYear() {
        return getServiceYear();
    }

    /** The running service year of this date (reports and pioneer state are kept by it). */
    public int currentYear() {
        return getServiceYear();
    }

    /** A number for the month: 2024, April gives 202403. */
    public int getKey() {
        return year * 100 + month;
    }

    public int toKey() {
        return getKey();
    }

    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    private int compareTo(DateValue other) {
        if (year != other.year) return Integer.compare(year, other.year);
        if (month != other.month) return Integer.compare(month, other.month);
        return Integer.compare(day, other.day);
    }

    public boolean isSame(DateValue other) {
        return other != null && compareTo(other) == 0;
    }

    public boolean isSameDay(DateValue other) {
        return isSame(other);
    }

    public boolean isSameDate(DateValue other) {
        return isSame(other);
    }

    public boolean matches(DateValue other) {
        return isSame(other);
    }

    public boolean sameAs(DateValue other) {
        return isSame(other);
    }

    /** Whole months from this date's month to the other's: August to October gives 2. */
    public int monthsBetween(DateValue other) {
        return (other.year - year) * 12 + other.month - month;
    }

    public int monthsUntil(DateValue other) {
        return monthsBetween(other);
    }

    public boolean isDifferentFrom(DateValue other) {
        return !isSame(other);
    }

    public boolean isAfter(DateValue other) {
        return compareTo(other) > 0;
    }

    public boolean isBefore(DateValue other) {
        return compareTo(other) < 0;
    }

    // ---------------------------------------------------------------- arithmetic

    private void add(int field, int amount) {
        Calendar calendar = toCalendar();
        calendar.add(field, amount);
        setFrom(calendar);
    }

    public void addDays(int days) {
        add(Calendar.DAY_OF_MONTH, days);
    }

    public void addMonths(int months) {
        add(Calendar.MONTH, months);
    }

    public void addYears(int years) {
        add(Calendar.YEAR, years);
    }

    /** Moves the date on by the given number of months (a chart's x value, a period's length). */
    public void add(int months) {
        addMonths(months);
    }

    public void addPeriod(int months) {
        addMonths(months);
    }

    /** Moves the date by whole periods of its own type. */
    public void shift(int count) {
        shiftPeriod(periodType, count);
    }

    /** Moves the date by whole periods: years for the year types, else the period's months. */
    public void shiftPeriod(int type, int count) {
        switch (type) {
            case 4:
            case 5:
                addYears(count);
                break;
            case 9:
                addYears(2 * count);
                break;
            default:
                addMonths(count * periodMonths(type));
                break;
        }
    }

    private static int periodMonths(int type) {
        switch (type) {
            case 2:
                return 3;
            case 3:
                return 6;
            case 8:
                return 2;
            default:
                return 1;
        }
    }

    /** The first day of the period of the given type that holds this date. */
    public DateValue getPeriodStart(int type) {
        DateValue start = new DateValue(year, month, 1);
        switch (type) {
            case 4:
                start.month = 0;
                break;
            case 5:
                start = new DateValue(getServiceYear(), 8, 1);
                break;
            case 9:
                start = new DateValue(getServiceYear() - 1, 8, 1);
                break;
            case 10:
            case 11:
                start = new DateValue(year, month, day);
                break;
            default:
                start.addMonths(1 - periodMonths(type));
                break;
        }
        start.periodType = type;
        return start;
    }

    /** The last day of the period of the given type that holds this date (today for the types up to today). */
    public DateValue getPeriodEnd(int type) {
        DateValue end;
        switch (type) {
            case 4:
                end = new DateValue(year, 11, 31);
                break;
            case 5:
            case 9:
                end = new DateValue(getServiceYear() + 1, 7, 31);
                break;
            case 10:
            case 11:
                end = new DateValue(System.currentTimeMillis());
                break;
            default:
                end = new DateValue(year, month, 1);
                end.day = end.toCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
        }
        end.periodType = type;
        return end;
    }

    // ---------------------------------------------------------------- texts

    private static Locale locale(Context context) {
        return context == null ? Locale.getDefault() : context.getResources().getConfiguration().getLocales().get(0);
    }

    /** The date in the app's short format, empty for no date. */
    public String format(Context context) {
        if (isEmpty()) return "";
        DateFormat format = context == null ? DateFormat.getDateInstance(DateFormat.SHORT)
                : android.text.format.DateFormat.getDateFormat(context);
        return format.format(toCalendar().getTime());
    }

    /** The text a screen shows: the day for a plain date, the period's title for a report period (a month: "April 2024"). */
    public String toDisplayString(Context context) {
        return periodType == 0 ? format(context) : formatPeriod(context, periodType);
    }

    public String formatDate(Context context) {
        return format(context);
    }

    public String toDisplayString() {
        return format((Context) null);
    }

    public String getFormattedDate(Context context) {
        return format(context);
    }

    /** Year and month for file names, with the separator between: "2024-04". */
    public String format(String separator) {
        return String.format(Locale.ROOT, "%d%s%02d", year, separator, month + 1);
    }

    /** The month's name and the year: "April 2024" ("Apr 2024" when short). */
    public String formatMonth(Context context, boolean shortName) {
        DateFormatSymbols symbols = new DateFormatSymbols(locale(context));
        String[] names = shortName ? symbols.getShortMonths() : symbols.getMonths();
        return names[month] + " " + year;
    }

    /** The service year: "2023-2024". */
    public String formatYear() {
        int start = getServiceYear();
        return start + "-" + (start + 1);
    }

    public String toText() {
        return formatYear();
    }

    /** The title of the period of the given type that holds this date. */
    public String formatPeriod(Context context, int type) {
        switch (type) {
            case 4:
                return String.valueOf(year);
            case 5:
                return formatYear();
            case 9:
                return (getServiceYear() - 1) + "-" + (getServiceYear() + 1);
            case 2:
            case 3:
            case 8:
                return getPeriodStart(type).formatMonth(context, true) + " - " + formatMonth(context, true);
            case 10:
            case 11:
                return format(context) + " - " + getPeriodEnd(type).format(context);
            default:
                return formatMonth(context, false);
        }
    }

    /** The title of this date's own period. */
    public String getTitle() {
        return formatPeriod(null, periodType);
    }

    public String formatPeriod() {
        return getTitle();
    }

    public String formatPeriodName(Context context) {
        return formatPeriod(context, periodType);
    }

    public String getPeriodTitle(Context context) {
        return formatPeriod(context, periodType);
    }

    public String getDescription(Context context) {
        return formatPeriod(context, periodType);
    }

    /** First and last day of this date's period. */
    public String formatRange() {
        return getPeriodStart(periodType).format((Context) null) + " - " + getPeriodEnd(periodType).format((Context) null);
    }

    /** The part of an export file name that names the period: "2023-2024" for a service year, else "2024-04". */
    public String getFileSuffix() {
        return periodType == 5 ? formatYear() : format("-");
    }

    @Override
    public String toString() {
        return format((Context) null);
    }

    // ---------------------------------------------------------------- bundles and intents

    /** Keeps the date in the bundle under "Year" + name, "Month" + name and "Day" + name. */
    public void saveTo(String name, Bundle bundle) {
        bundle.putInt("Year" + name, year);
        bundle.putInt("Month" + name, month);
        bundle.putInt("Day" + name, day);
        bundle.putInt("Period" + name, periodType);
    }

    public void saveTo(Bundle bundle) {
        saveTo("", bundle);
    }

    public void save(String name, Bundle bundle) {
        saveTo(name, bundle);
    }

    public void saveToBundle(String name, Bundle bundle) {
        saveTo(name, bundle);
    }

    public void saveToBundle(Bundle bundle) {
        saveTo("", bundle);
    }

    public void putToBundle(String name, Bundle bundle) {
        saveTo(name, bundle);
    }

    public void writeTo(Bundle bundle) {
        saveTo("", bundle);
    }

    public void saveState(Bundle bundle) {
        saveTo("", bundle);
    }

    public void writeToBundle(String name, Bundle bundle) {
        saveTo(name, bundle);
    }

    /** Puts the date into a database row's columns "Year" + name, "Month" + name and "Day" + name. */
    public void putDate(ContentValues values, String name) {
        values.put("Year" + name, year);
        values.put("Month" + name, month);
        values.put("Day" + name, day);
    }

    /** As putDate, but no date leaves the three columns NULL (the end of an open range). */
    public void putDateOrNull(ContentValues values, String name) {
        if (!isEmpty()) putDate(values, name);
        else for (String part : new String[]{"Year", "Month", "Day"}) values.putNull(part + name);
    }

    public void putInto(ContentValues values, String name) {
        putDate(values, name);
    }

    /** The same keys as saveTo, as intent extras. */
    public void putExtra(Intent intent, String name) {
        intent.putExtra("Year" + name, year);
        intent.putExtra("Month" + name, month);
        intent.putExtra("Day" + name, day);
        intent.putExtra("Period" + name, periodType);
    }

    public void putExtras(Intent intent, String name) {
        putExtra(intent, name);
    }

    public void putIntoIntent(Intent intent, String name) {
        putExtra(intent, name);
    }

    public void writeToIntent(Intent intent, String name) {
        putExtra(intent, name);
    }

    public void addToIntent(Intent intent, String name) {
        putExtra(intent, name);
    }
}
