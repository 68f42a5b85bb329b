package app.report;

import android.Manifest;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.provider.BaseColumns;
import com.service.common.widgets.ButtonContact;
import com.service.placepicker.EditTextPlace;
import com.service.secretary.PublisherDetailActivity;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.PublisherSaveActivity;
import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.database.BaseDatabase;
import logging.ErrorLog;
import map.MapBounds;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.attendance.StringUtils;
import app.error.AppUtils;

import java.util.ArrayList;

/**
 * Report, attendance and publisher tables are read and written here. Every query pairs each "?"
 * with one entry of an argument list, so appends and argument adds must stay in the same order.
 */
public final class AttendanceDatabase extends BaseDatabase {
    public static final String YearBirth = "Year" + "Birth";
    public static final String YearBapt = "Year" + "Bapt";

    /**
     * A missing row reads as 0. Only HasData exactly 1 counts as having data.
     */
    public final boolean hasAdjustmentData(DateValue date) {
        String[] args = getFilterArgs(1, date);
        return findInt("adjustments", "HasData", "Year=? AND Month=?", args, 0) == 1;
    }

    /**
     * The lookup binds year, month and day, then idGroup, in the order attendanceDayClause() and
     * the appended idGroup placeholder expect. findId reports a missing row as 0.
     */
    public final boolean saveAttendance(long idGroup, DateValue date, int type, Integer count, String notes) {
        StringBuilder where = new StringBuilder();
        where.append(attendanceDayClause());
        where.append(" AND ");
        where.append("idGroup");
        where.append("=?");
        ArrayList<String> params = new ArrayList<>();
        addAllTo(params, String.valueOf(date.year), String.valueOf(date.month), String.valueOf(date.day));
        params.add(String.valueOf(idGroup));
        int dayOfWeek = isWeekend(date);
        long id = findId("attendance", where.toString(), toStringArray(params));
        if (id == 0L) {
            ContentValues values = buildAttendanceValues(date, dayOfWeek, type, count, notes);
            values.put("idGroup", idGroup);
            long newId = insertRow(values, "attendance");
            if (newId == -1L) return false;
            else return true;
        } else {
            // The found row already matches idGroup, so only the day values are rewritten.
            ContentValues values = buildAttendanceValues(date, dayOfWeek, type, count, notes);
            return updateById("attendance", values, id);
        }
    }

    /**
     * An existing publisher is found by the formatted full name, so a matching name updates that
     * row instead of adding a duplicate. Blank optional fields are left out, so an update keeps
     * their stored values. Deaf, Blind and Incarcerated are always reset to 0.
     */
    public final boolean savePublisher(Integer number, String firstName, String middleName, String lastName, String idContact, String thumbnailUri, Long idGroup, Integer isPioneer, Integer isServant, Integer isElder, DateValue birthDate, Integer sex, DateValue bapDate, Integer isAnointed, Integer isDfp, int isDisabled, String phoneMobile, String phoneHome, String phoneWork, String email, String emergencyName, String emergencyContact, String street, String city, String notes) {
        ContentValues values = new ContentValues();
        if (number != null) values.put("Number", number);
        values.put("FirstName", trimOrNull(firstName));
        values.put("MiddleName", trimOrNull(middleName));
        values.put("LastName", trimOrNull(lastName));

        if (!StringUtils.isBlank(idContact)) values.put("IdContact", idContact);
        if (!StringUtils.isBlank(thumbnailUri)) values.put("thumbnailUri", thumbnailUri);

        Long idGroupToUse = idGroup;
        // A group id of 0 means no group, and the column is then left unchanged.
        if (idGroup == 0) idGroupToUse = null;
        if (idGroupToUse != null) values.put("idGroup", idGroupToUse);

        values.put("Pioneer", isPioneer);
        values.put("Servant", isServant);
        values.put("Elder", isElder);
        values.put("Anointed", isAnointed);
        values.put("disfellowshipped", isDfp);
        values.put("Disabled", isDisabled);
        values.put("Deaf", 0);
        values.put("Blind", 0);
        values.put("Incarcerated", 0);

        if (!birthDate.isUnset()) birthDate.putDate(values, "Birth");
        if (!bapDate.isUnset()) bapDate.putDate(values, "Bapt");

        Integer sexMf = sex;
        // Servants and elders are always saved as male (SexMF 1), whatever sex was passed.
        if (isServant == 1 || isElder == 1) sexMf = 1;
        if (sexMf != null) values.put("SexMF", sexMf);

        if (!StringUtils.isBlank(phoneMobile)) values.put("PhoneMobile", phoneMobile);
        if (!StringUtils.isBlank(phoneHome)) values.put("PhoneHome", phoneHome);
        if (!StringUtils.isBlank(phoneWork)) values.put("PhoneWork", phoneWork);
        if (!StringUtils.isBlank(email)) values.put("Email", email);
        if (!StringUtils.isBlank(emergencyName)) values.put("EmergencyName", emergencyName);
        if (!StringUtils.isBlank(emergencyContact)) values.put("EmergencyContact", emergencyContact);
        if (!StringUtils.isBlank(street)) values.put("Street", street);
        if (!StringUtils.isBlank(city)) values.put("City", city);
        if (!StringUtils.isBlank(notes)) values.put("Notes", notes);

        ArrayList<String> where = new ArrayList<>();
        Context context = this.context;
        String fullNameColumn = fullNameSql(context);
        String fullName = AppUtils.formatFullName(context, firstName, middleName, lastName);
        where.add(fullName);
        long existingId = findIdOrDefault("publishers", fullNameColumn + "=?", toStringArray(where), -1L);

        if (existingId == -1L) {
            // Favorite is set only on insert, so an update keeps the user's favorite flag.
            values.put("Favorite", 0);
            long newId = insertRow(values, "publishers");
            PublisherSaveActivity.scheduleAlarm(context, newId, bapDate, false);
            if (newId == -1L) return false;
            else return true;
        } else {
            boolean updated = updateById("publishers", values, existingId);
            if (!updated) return false;
            PublisherSaveActivity.scheduleAlarm(context, existingId, bapDate, false);
            return true;
        }
    }

    /**
     * A report is rejected when the name is blank, the year is 1900 or earlier, the month is
     * outside 0..11, or no publisher matches the name. It is also rejected when shared is -1, when
     * a pioneer shared but gave 0 hours, or when a non-pioneer (pioneerType 0) reports any hours.
     * An existing report for the same publisher and month is overwritten.
     */
    public final boolean importReport(String fullName, DateValue date, int shared, int bibleStudies, int bibleStudies2, int pioneerType, int hours, int hoursLdc, int tsHours, String notes, int otherCongregation) {
        if (StringUtils.isBlank(fullName)) {
            return false;
        }
        if (!date.isUnset() && date.year > 1900) {
            int month = date.month;
            if (month >= 0 && month <= 11) {
                String name = fullName.trim();
                Context context = this.context;
                long idPublisher = findIdOrDefault("publishers", fullNameSql(context).concat("=?"), new String[]{name}, -1L);
                if (idPublisher == -1L) {
                    // The name is tried in both "first last" and "last first" order, so an import
                    // may list names either way.
                    idPublisher = findIdOrDefault("publishers", fullNameReversedSql(context).concat("=?"), new String[]{name}, -1L);
                }
                if (idPublisher == -1L || idPublisher == 0L) {
                    return false;
                }
                if (shared == -1) {
                    return false;
                }
                if (shared == 1 && pioneerType >= 1 && hours == 0) {
                    return false;
                }
                if (pioneerType == 0 && (hours > 0 || hoursLdc > 0 || tsHours > 0)) {
                    return false;
                }
                // A month without activity is stored with PioneerReport = -1
                ContentValues values = buildReportValues(date, hours, 0, 0, 0, 0, bibleStudies, bibleStudies2, 0,
                        shared == 0 ? -1 : pioneerType, hoursLdc, null, tsHours, null, 0, otherCongregation, notes);
                long idReport = findIdOrDefault("reports", buildPublisherMonthWhere("reports", date, 1),
                        toStringArray(buildReportArgs(date, 1, idPublisher)), -1L);
                if (idReport == -1L) {
                    values.put("idPublisher", idPublisher);
                    values.put("Month", date.month);
                    values.put("Year", date.year);
                    if (insertRow(values, "reports") == -1L) {
                        return false;
                    }
                } else if (!updateById("reports", values, idReport)) {
                    return false;
                }
                // By this point the report is already saved. A failure here is only logged and the
                // import still counts as successful.
                try {
                    updatePublisherStatus(database, idPublisher, false, context);
                } catch (Exception ex) {
                    ErrorLog.reportException(ex, context);
                }
                return true;
            }
        }
        return false;
    }

    public final boolean isMonthLocked(DateValue date) {
        String[] args = getFilterArgs(1, date);
        // A default of -1 means no lock row exists for that month.
        int month = findInt("months_locked", "Month", "Year=? AND Month=?", args, -1);
        return month != -1;
    }

    public static ShortcutInfo createShortcut(Context context, long id, String title, String subtitle, String photoUri) {
        Intent baseIntent = new Intent(context, PublisherDetailActivity.class);
        baseIntent.setAction(Intent.ACTION_VIEW);
        baseIntent.putExtra(BaseColumns._ID, id);
        baseIntent.putExtra("FullName", title);
        baseIntent.putExtra("Favorite", 1);

        Icon icon = null;
        try {
            if (!StringUtils.isBlank(photoUri)) {
                Bitmap bitmap = null;
                // The contact photo is read only with READ_CONTACTS permission. Without it, or on
                // any load failure, the icon falls back to the bundled resource.
                if (AppUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
                    bitmap = ButtonContact.loadCircularBitmap(context, photoUri);
                }
                if (bitmap != null) {
                    icon = Icon.createWithBitmap(bitmap);
                }
            }
        } catch (Exception ex) {
            ErrorLog.logException(ex);
        }
        if (icon == null) {
            icon = Icon.createWithResource(context, 2131230913);
        }

        Intent targetIntent = baseIntent;
        // The parent stack makes Back from the detail screen return to the publisher list.
        Intent[] parentIntents = TaskStackBuilder.create(context).addParentStack(PublisherListActivity.class).addNextIntent(targetIntent).getIntents();

        // The shortcut id is the publisher id, so building it again for the same publisher
        // replaces the existing shortcut instead of adding one.
        return new ShortcutInfo.Builder(context, String.valueOf(id)).setShortLabel(title).setLongLabel(subtitle).setIcon(icon).setIntents(parentIntents).build();
    }

    public final boolean hasActivePublishers() {
        String[] args = zeroCountArgs();
        StringBuilder where = buildActiveWhereClause();
        String sql = new StringBuilder("SELECT Count(_id) FROM publishers WHERE ").append(where).toString();
        int count = firstInt(rawQuery(database, sql, args), 0);
        return count > 0;
    }

    public final boolean hasMultipleDeafActivePublishers() {
        ArrayList<String> params = new ArrayList<>();
        params.add("1");
        params.add("0");
        params.add("0");
        String[] args = toStringArray(params);
        // Arguments bind Deaf=1, Disabled=0 and disfellowshipped=0. The result is true only when
        // at least two publishers match.
        int count = firstInt(rawQuery(database, "Select Count(_id) From publishers Where Deaf=? And Disabled=? And disfellowshipped=?", args), 0);
        return count > 1;
    }

    public static String nameColumnSql(Context context, boolean firstNameFirst) {
        if (firstNameFirst) {
            return fullNameSql(context);
        }
        return fullNameReversedSql(context);
    }

    public static ContentValues buildAttendanceValues(DateValue date, int dayType, int attended, Integer total, String notes) {
        ContentValues values = new ContentValues();
        date.putDate(values, "");
        values.put("Meeting", dayType);
        values.put("Attendance", attended);
        // total may be null, in which case Attendance2 is stored as NULL.
        values.put("Attendance2", total);
        values.put("Notes", trimOrNull(notes));
        return values;
    }

    /**
     * The caller supplies arguments for the baptism clause first, then Disabled, then
     * disfellowshipped. The TurnedOffNotif test takes no argument.
     */
    public static StringBuilder buildActiveWhereClause() {
        StringBuilder sb = baptismClause();
        sb.append(" AND ");
        sb.append("Disabled");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("disfellowshipped");
        StringUtils.appendClauses(sb, "=?", " AND ", "TurnedOffNotif", " Is Null ");
        return sb;
    }

    public final StringBuilder buildGroupFilter(int queryMode, StringBuilder baseWhere, boolean includeGroupColumn, int groupId, boolean everyoneGroup, boolean includeInactive) {
        String column;
        String value;
        if (includeGroupColumn) {
            String tableName = "publishers".concat(".");
            column = tableName.concat("idGroup");
            value = baseWhere.toString();
        } else {
            column = String.valueOf(-queryMode);
            value = "'" + getEscapedString(groupId) + "'";
        }
        return buildUnionSelect(true, 0, "Null", queryMode, 0, column, value, includeInactive);
    }

    /**
     * Placeholders in order: date(3), OtherCongregation, date(3), Disabled, disfellowshipped,
     * OtherCongregation, date(1), then the status arguments. Each addAllTo below fills them in
     * that same order, even where it sits between the appends.
     */
    public static StringBuilder buildReportFilter(DateValue date, PublisherFilter publisherFilter, ArrayList<String> filterParams) {
        // PioneerReport <> -1 leaves out months stored without activity.
        StringBuilder sb = StringUtils.newBuilder("publishers._id IN ( Select idPublisher From reports WHERE reports.PioneerReport <> -1");
        sb.append(buildClause("reports", date, 3));
        sb.append(") AND publishers._id IN ( Select idPublisher From reports WHERE reports.OtherCongregation=? ");
        addAllTo(filterParams, getFilterArgs(3, date));
        sb.append(buildClause("reports", date, 3));
        sb.append(")  AND ((publishers.Disabled=? And publishers.disfellowshipped=?) Or publishers._id IN ( Select idPublisher From reports WHERE reports.OtherCongregation=? ");
        addAllTo(filterParams, "0");
        addAllTo(filterParams, getFilterArgs(3, date));
        sb.append(buildClause("reports", date, 1));
        sb.append("))");
        addAllTo(filterParams, "0", "0");
        addAllTo(filterParams, "0");
        addAllTo(filterParams, getFilterArgs(1, date));
        appendPublisherFilter(sb, publisherFilter);
        addStatusArgs(filterParams, publisherFilter);
        return sb;
    }

    /**
     * idPublisher comes first, so the WHERE clause used with these arguments must put the
     * idPublisher placeholder before the date placeholders.
     */
    public static ArrayList buildReportArgs(DateValue date, int partMode, long idPublisher) {
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(idPublisher));
        addAllTo(args, getFilterArgs(partMode, date));
        return args;
    }

    /**
     * Unlike savePublisher, this writes every column, using NULL for empty ones, so an update
     * replaces the whole record.
     */
    public static ContentValues buildPublisherValues(String firstName, String middleName, String lastName, String idContact, String thumbnailUri, long idGroup, int isFavorite, int isPioneer, int isServant, int isElder, DateValue birthDate, boolean isMale, boolean isFemale, int isDeaf, int isBlind, int isIncarcerated, DateValue baptism, int isAnointed, int isDisfellowshipped, int isDisabled, int isNoHelper, String mobilePhone, String homePhone, String workPhone, String email, String emergencyName, String emergencyPhone, EditTextPlace locationEdit, String nfcToken, String notes) {
        ContentValues values = new ContentValues();
        values.put("FirstName", trimOrNull(firstName));
        values.put("MiddleName", trimOrNull(middleName));
        values.put("LastName", trimOrNull(lastName));
        values.put("IdContact", idContact);
        values.put("thumbnailUri", thumbnailUri);

        if (idGroup == 0L) values.putNull("idGroup");
        else values.put("idGroup", idGroup);

        values.put("Favorite", isFavorite);
        values.put("Pioneer", isPioneer);
        values.put("Servant", isServant);
        values.put("Elder", isElder);
        values.put("Anointed", isAnointed);
        values.put("disfellowshipped", isDisfellowshipped);
        birthDate.putDate(values, "Birth");
        baptism.putDate(values, "Bapt");

        // Male wins if both flags are set. Neither flag stores NULL.
        if (isMale) values.put("SexMF", 1);
        else if (isFemale) values.put("SexMF", 0);
        else values.putNull("SexMF");

        values.put("Deaf", isDeaf);
        values.put("Blind", isBlind);
        values.put("Incarcerated", isIncarcerated);
        // A blank token clears Number instead of storing an empty string.
        if (StringUtils.isBlank(nfcToken)) values.putNull("Number");
        else values.put("Number", nfcToken);
        values.put("Disabled", isDisabled);
        values.put("ConstructionServant", isNoHelper);
        values.put("PhoneMobile", trimOrNull(mobilePhone));
        values.put("PhoneHome", trimOrNull(homePhone));
        values.put("PhoneWork", trimOrNull(workPhone));
        values.put("Email", trimOrNull(email));
        values.put("EmergencyName", trimOrNull(emergencyName));
        values.put("EmergencyContact", trimOrNull(emergencyPhone));
        values.put("Street", locationEdit.streetText.getText().toString());
        values.put("City", locationEdit.cityText.getText().toString());

        MapBounds bounds = locationEdit.place;
        // Without a picked place, all four bounds are cleared together, so a partial box is never
        // stored.
        if (bounds != null) {
            values.put("dbl_NE_Latitude", bounds.northEast.latitude);
            values.put("dbl_NE_Longitude", locationEdit.place.northEast.longitude);
            values.put("dbl_SW_Latitude", locationEdit.place.southWest.latitude);
            values.put("dbl_SW_Longitude", locationEdit.place.southWest.longitude);
        } else {
            values.put("dbl_NE_Latitude", (Double) null);
            values.put("dbl_NE_Longitude", (Double) null);
            values.put("dbl_SW_Latitude", (Double) null);
            values.put("dbl_SW_Longitude", (Double) null);
        }

        values.put("Notes", trimOrNull(notes));
        return values;
    }

    public static ContentValues buildReportValues(DateValue date, int hours, int minutes, int placements, int video, int returnVisits, int bibleStudies, int bibleStudies2, int miles, int pioneerReport, int hoursLdc, String aaNotes, int tsHours, String tsNotes, int constructionServant, int otherCongregation,
                                                  String notes) {
        ContentValues values = new ContentValues();
        values.put("Year", date.year);
        values.put("Month", date.month);
        values.put("Hours", hours);
        values.put("Minutes", minutes);
        values.put("Placements", placements);
        values.put("Video", video);
        values.put("ReturnVisits", returnVisits);
        values.put("BibleStudies", bibleStudies);
        values.put("BibleStudies2", bibleStudies2);
        values.put("Miles", miles);
        values.put("PioneerReport", pioneerReport);

        // A zero is stored as NULL, not 0. Queries here test "Is Null" rather than "= 0", as the
        // ConstructionServant filter does.
        if (hoursLdc == 0) values.putNull("HoursLDC");
        else values.put("HoursLDC", hoursLdc);

        values.put("AANotes", trimOrNull(aaNotes));

        if (tsHours == 0) values.putNull("TSHours");
        else values.put("TSHours", tsHours);

        values.put("TSNotes", trimOrNull(tsNotes));

        if (constructionServant == 0) values.putNull("ConstructionServant");
        else values.put("ConstructionServant", constructionServant);

        values.put("OtherCongregation", otherCongregation);
        values.put("Notes", trimOrNull(notes));
        return values;
    }

    /**
     * Arguments are appended to filterArgs in placeholder order: any publisher filter value from
     * the join, then OtherCongregation "0", then the status values, then the date values. Changing
     * the order of the appends below shifts every binding.
     */
    public static String buildReportSummaryQuery(DateValue date, int partType, int mode, PublisherFilter publisherFilter, ArrayList<String> filterArgs, boolean excludeConstruction) {
        SwitchingDelegate delegate = new SwitchingDelegate("reports");
        delegate.addColumn("Year", "Year");
        delegate.addColumn("Month", "Month");
        delegate.addSumOf("Hours");
        delegate.addSumOf("Minutes");
        delegate.addSumOf("HoursLDC");
        delegate.addSumOf("TSHours");
        delegate.addSumOf("Miles");
        delegate.addSumOf("Placements");
        delegate.addSumOf("Video");
        delegate.addSumOf("ReturnVisits");
        delegate.addSumOf("BibleStudies");
        delegate.addSumOf("BibleStudies2");

        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(delegate);

        StringBuilder notesColumn = new StringBuilder();
        if (mode == 10) {
            notesColumn.append(", Case When reports.PioneerReport = -1 Then 0 Else reports.PioneerReport End ");
            sql.append(notesColumn);
            sql.append(" AS PioneerReport");
        } else {
            sql.append(", '' AS Notes");
        }

        if (mode == 0) {
            sql.append(", 0 AS PioneerReport");
        } else if (mode == 1) {
            sql.append(", 1 AS PioneerReport");
        } else if (mode == 5) {
            sql.append(", 2 AS PioneerReport");
        } else if (mode == 10) {
            notesColumn.append(", Case When reports.PioneerReport = -1 Then 0 Else reports.PioneerReport End ");
            sql.append(notesColumn);
            sql.append(" AS PioneerReport");
        }

        // ReportCount counts only months with activity. Irregular counts the rows stored with
        // PioneerReport = -1.
        sql.append(", Sum(Case When reports.PioneerReport = -1 ");
        sql.append("    Then 0 Else 1 End) AS ReportCount, ");

        sql.append("Sum(Case When reports.PioneerReport = -1 ");
        sql.append("    Then 1 Else 0 End) AS Irregular");

        sql.append(" FROM reports");

        // Mode 6 filters on publishers.Deaf, so it needs the publishers join even when no
        // publisher filter is set.
        boolean searchAllReports = mode == 6;
        StringBuilder join = new StringBuilder();

        if (publisherFilter != null) {
            if (publisherFilter.isNoGroup()) {
                join.append(" AND publishers.idGroup Is Null");
            } else if (publisherFilter.isDisabledOnly()) {
                join.append(" AND ");
                join.append("publishers");
                join.append(".Disabled=?");
                addAllTo(filterArgs, "1");
            } else if (!publisherFilter.isAll()) {
                join.append(" AND ");
                join.append("publishers");
                join.append(".");
                join.append("idGroup");
                join.append("=?");
                addAllTo(filterArgs, String.valueOf(publisherFilter.groupId));
            }
        }

        StringBuilder joinClause = new StringBuilder();
        if (searchAllReports || join.length() > 0) {
            joinClause.append(" INNER JOIN publishers ON publishers._id=reports.idPublisher");
            joinClause.append(join);
        }

        sql.append(joinClause);
        sql.append(" WHERE reports.OtherCongregation=?");
        filterArgs.add("0");

        StringBuilder status = new StringBuilder();

        // Mode 0 takes regular reports together with no-activity months (-1). Mode 10 excludes
        // PioneerReport 3 and 4. Mode 5 takes 2 and above. Mode 6 takes PioneerReport 0 for deaf
        // publishers. Any other mode matches PioneerReport exactly.
        if (mode == 0) {
            status.append(" And (reports.PioneerReport=?  Or reports.PioneerReport=?) ");
            filterArgs.add(String.valueOf(0));
            filterArgs.add(String.valueOf(-1));
        } else if (mode == 10) {
            status.append(" And reports.PioneerReport!=?  And reports.PioneerReport!=? ");
            filterArgs.add(String.valueOf(3));
            filterArgs.add(String.valueOf(4));
        } else if (mode == 5) {
            status.append(" And reports.PioneerReport>=? ");
            filterArgs.add(String.valueOf(2));
        } else if (mode == 6) {
            status.append(" And reports.PioneerReport=?  And publishers.Deaf=? ");
            filterArgs.add(String.valueOf(0));
            filterArgs.add("1");
        } else {
            status.append(" And reports.PioneerReport=? ");
            filterArgs.add(String.valueOf(mode));
        }

        if (excludeConstruction) {
            // This catches rows saved with ConstructionServant 0, because buildReportValues stores
            // 0 as NULL.
            status.append(" And reports.ConstructionServant Is Null ");
        }

        sql.append(status);
        sql.append(buildClause("reports", date, partType));
        addAllTo(filterArgs, getFilterArgs(partType, date));

        sql.append(" GROUP BY reports.Year,reports.Month");
        if (mode == 10) sql.append(notesColumn);
        sql.append(" ORDER BY reports.Year,reports.Month");
        return sql.toString();
    }

    /**
     * Argument order is idPublisher, then the start date, then the end date. This matches the
     * three placeholder groups in the WHERE clause below.
     */
    public static String buildReportTotalsQuery(long idPublisher, DateValue start, DateValue end, ArrayList<String> args) {
        SwitchingDelegate delegate = new SwitchingDelegate("reports");
        delegate.addColumn("Hours", "Hours");
        delegate.addColumn("Minutes", "Minutes");
        delegate.addColumn("Miles", "Miles");
        delegate.addColumn("Placements", "Placements");
        delegate.addColumn("Video", "Video");
        delegate.addColumn("ReturnVisits", "ReturnVisits");
        delegate.addColumn("BibleStudies", "BibleStudies");
        delegate.addColumn("BibleStudies2", "BibleStudies2");
        delegate.addColumn("PioneerReport", "PioneerReport");
        delegate.addColumn("HoursLDC", "HoursLDC");
        delegate.addColumn("TSHours", "TSHours");
        delegate.addColumn("Year", "Year");
        delegate.addColumn("Month", "Month");

        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(delegate);
        sql.append(" FROM reports");

        StringBuilder where = new StringBuilder(" WHERE ");
        where.append("reports");
        where.append(".");
        where.append("idPublisher");
        where.append("=?  ");
        where.append(" AND ");
        where.append(buildDateCompare("reports", "", ">", true));
        where.append("  ");
        where.append(" AND ");
        where.append(buildDateCompare("reports", "", "<", false));

        args.add(String.valueOf(idPublisher));
        addAllTo(args, toDateArgs(start));
        addAllTo(args, toDateArgs(end));

        where.append(" ORDER BY reports.Year,reports.Month");
        sql.append(where);
        return sql.toString();
    }

}
