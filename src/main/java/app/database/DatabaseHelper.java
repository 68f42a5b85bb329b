/*
 * Opens the app's SQLite database at schema version 5011 and builds or migrates its tables. A new
 * database gets two Password/Salt tables plus the tables from AttendanceDatabase.createTables. An
 * upgrade from below 5000 renames the old tables, creates the new schema, copies rows across,
 * builds monthly reports and applications from the old service, goals, notes and returnvisits
 * data, and then drops the old tables. Later versions are migrated one version at a time through
 * the adapter's upgradeToVersion, and a downgrade is refused with an exception.
 */
package app.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.error.AppUtils;
import app.report.AttendanceDatabase;

/**
 * SQLiteOpenHelper calls onCreate, onUpgrade or onDowngrade when the database is opened, depending
 * on how the stored version compares with 5011.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public final Context context;
    /**
     * Supplies both the context and the per-version upgrade steps used in onUpgrade.
     */
    public final AttendanceDatabase adapter;

    public DatabaseHelper(AttendanceDatabase adapter, String name) {
        // Passing 5011 as the version is what triggers the callbacks below; raising it makes
        // onUpgrade call upgradeToVersion for each new number.
        super(adapter.context, name, null, 5011);
        this.context = adapter.context;
        this.adapter = adapter;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The two credential tables are created before the shared tables; if a statement
            // fails, the rest of this block is skipped and the error is logged.
            db.execSQL("create table security(Password text not null, Salt text not null)");
            db.execSQL("create table datareset(Password text not null, Salt text not null)");

            AttendanceDatabase.createTables(db);
        } catch (SQLException e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Versions below 5000 take the bulk migration, and everything from 5000 up goes through
        // the stepwise loop instead; the bulk path runs no upgradeToVersion step.
        if (oldVersion < 5000) {
            try {

                // Renaming keeps the old rows while createTables reuses the original table names.
                // A failure stops the remaining renames but is only logged, so the copy below
                // still runs.
                db.execSQL(" ALTER TABLE publishers RENAME TO publishers_old" );
                db.execSQL(" ALTER TABLE publishers_groups RENAME TO publishers_groups_old" );
                db.execSQL(" ALTER TABLE attendance RENAME TO attendance_old" );
                db.execSQL(" ALTER TABLE months_locked RENAME TO months_locked_old" );
                db.execSQL(" ALTER TABLE adjustments RENAME TO adjustments_old" );

            } catch (Exception e) {
                AppUtils.logException(e);
            }

            try {

                // Creates the new tables under the original names, alongside the renamed ones.
                AttendanceDatabase.createTables(db);

                // Update the id of any publisher with _id = 0
                final long maxId = BaseDatabase.firstLong(BaseDatabase.rawQuery(db, "SELECT Max(_id)  From publishers_old", null), 0L);
                // The new id is one past the largest old id, so a largest _id of 42 moves
                // publisher 0 to 43. The same value is written into the idPublisher columns of
                // service, goals, returnvisits and notes so their rows still match.
                final String whereReplaceVal = String.valueOf(maxId + 1L);
                db.execSQL("UPDATE publishers_old Set _id = ? Where _id = ?", new String[]{whereReplaceVal, "0"});
                db.execSQL("UPDATE service  Set idPublisher = ? Where idPublisher = ?", new String[]{whereReplaceVal, "0"});
                db.execSQL("UPDATE goals  Set idPublisher = ? Where idPublisher = ?", new String[]{whereReplaceVal, "0"});
                db.execSQL("UPDATE returnvisits  Set idPublisher = ? Where idPublisher = ?", new String[]{whereReplaceVal, "0"});
                db.execSQL("UPDATE notes  Set idPublisher = ? Where idPublisher = ?", new String[]{whereReplaceVal, "0"});


                db.execSQL("INSERT INTO publishers_groups (_id, Name) " +
                        " SELECT _id, Name FROM publishers_groups_old");

                db.execSQL("INSERT INTO attendance (_id, idGroup, Day, Month, Year, Meeting, Attendance, Attendance2, Notes) " +
                        " SELECT _id, idGroup, Day, Month, Year, Meeting, Attendance, Attendance2, Notes FROM attendance_old");

                db.execSQL("INSERT INTO months_locked ( Year, Month) " +
                        " SELECT  Year, Month FROM months_locked_old");

                db.execSQL("INSERT INTO adjustments ( Year, Month, HasData, ReportCount, Placements, Video, Hours, Minutes, ReturnVisits, BibleStudies," +
                        " ReportCountPA, PlacementsPA, VideoPA, HoursPA, ReturnVisitsPA, BibleStudiesPA," +
                        " ReportCountPR, PlacementsPR, VideoPR, HoursPR, ReturnVisitsPR, BibleStudiesPR, Notes) " +
                        " SELECT  Year, Month, HasData, ReportCount, Placements, Video, Hours, Minutes, ReturnVisits, BibleStudies," +
                        " ReportCountPA, PlacementsPA, VideoPA, HoursPA, ReturnVisitsPA, BibleStudiesPA," +
                        " ReportCountPR, PlacementsPR, VideoPR, HoursPR, ReturnVisitsPR, BibleStudiesPR, Notes" +
                        " FROM adjustments_old");

                // Both column lists must stay in the same order; the old Numero column is copied
                // into the new Number column.
                db.execSQL("INSERT INTO publishers (_id, FirstName, MiddleName, LastName, Street, City," +
                        "dbl_NE_Latitude,dbl_NE_Longitude,dbl_SW_Latitude,dbl_SW_Longitude," +
                        "idGroup, Pioneer, Servant, Elder, Irregular, Favorite," +
                        " DayBirth, MonthBirth, YearBirth, SexMF, Deaf, Blind," +
                        "DayBapt, MonthBapt, YearBapt, TurnedOffNotif, Anointed, disfellowshipped, DayLast, MonthLast, YearLast, Disabled," +
                        "IdContact, thumbnailUri, PhoneMobile, PhoneHome, PhoneWork, Email, Report15Increments, Notes, Number) " +

                        " SELECT _id, FirstName, MiddleName, LastName, Street, City," +
                        "dbl_NE_Latitude,dbl_NE_Longitude,dbl_SW_Latitude,dbl_SW_Longitude," +
                        "idGroup, Pioneer, Servant, Elder, Irregular, Favorite," +
                        " DayBirth, MonthBirth, YearBirth, SexMF, Deaf, Blind," +
                        "DayBapt, MonthBapt, YearBapt, TurnedOffNotif, Anointed, disfellowshipped, DayLast, MonthLast, YearLast, Disabled," +
                        "IdContact, thumbnailUri, PhoneMobile, PhoneHome, PhoneWork, Email, Report15Increments, Notes, Numero" +
                        " FROM publishers_old");

                // Old rows with no Pioneer value get 0. The reports insert below groups service
                // rows per publisher, year and month. With integer sums, minutes over 60 carry
                // into hours, so 10 hours and 130 minutes become 12 hours and 10 minutes.
                // Placements add four columns with nulls as 0. Bible studies are summed for
                // monthly entries; otherwise they are counted as distinct interested people marked
                // BibleStudy=1 in that month's return visits. Rows with IsNew set are left out.
                db.execSQL("Update publishers Set Pioneer=0 Where Pioneer Is Null ");

                // Build the monthly reports from the old service entries
                db.execSQL("INSERT INTO reports(idPublisher,Year,Month,Hours,Minutes,HoursLDC,Placements,Video,ReturnVisits,BibleStudies,Miles,OtherCongregation,PioneerReport,Notes)" +
                        " Select  service.idPublisher, service.Year, service.Month," +
                        "Sum(service.Hours) + IFNULL(Sum(service.Minutes), 0) / 60," +
                        "Sum(service.Minutes) % 60," +
                        "Sum(HoursLDC) + IFNULL(Sum(MinutesLDC), 0) / 60," +
                        "Sum(IFNULL(Placements,0) + IFNULL(Books,0)  + IFNULL(Brochures,0)  + IFNULL(Magazines,0) )," +
                        "Sum(Video),Sum(ReturnVisits)," +
                        "Case When service.IsMonthly=1  Then SUM(service.BibleStudies) Else " +
                        "\t(Select Count(DISTINCT idInterested)  " +
                        "\t From returnvisits   " +
                        "\t Where returnvisits.idPublisher=service.idPublisher" +
                        "      And returnvisits.Month=service.Month" +
                        "      And returnvisits.Year=service.Year" +
                        "      And BibleStudy=1) END," +
                        " Sum(Miles),0,IFNULL(goals.Pioneer, 0),notes.Notes" +
                        " FROM service " +
                        " LEFT OUTER JOIN notes ON     service.idPublisher=notes.idPublisher AND     service.Month=notes.Month AND     service.Year=notes.Year" +
                        " LEFT OUTER JOIN goals ON     service.idPublisher=goals.idPublisher AND     service.Month=goals.Month AND     service.Year=goals.Year" +
                        " WHERE IsNew Is Null " +
                        " GROUP BY     service.idPublisher,    service.Year,    service.Month,    service.IsMonthly,    notes.Notes,    goals.Pioneer");

                // Only goals marked Pioneer=1 with a Month of 0 or more become applications.
                db.execSQL("INSERT INTO applications(idPublisher,Year,Month,Hours,Pioneer,Notes)" +
                        " Select idPublisher,Year,Month,Hours,Pioneer,Notes" +
                        " FROM goals " +
                        " WHERE Pioneer=1   AND Month>=0");

                // We have saved the data from old table to the new database, we can remove the old tables
                BaseDatabase.dropTable(db, "publishers_old");
                // The drops run only after every copy above has succeeded. Notes, returnvisits,
                // goals and service are removed too, once reports and applications have been built
                // from them.
                BaseDatabase.dropTable(db, "publishers_groups_old");
                BaseDatabase.dropTable(db, "attendance_old");
                BaseDatabase.dropTable(db, "months_locked_old");
                BaseDatabase.dropTable(db, "adjustments_old");
                BaseDatabase.dropTable(db, "notes");
                BaseDatabase.dropTable(db, "returnvisits");
                BaseDatabase.dropTable(db, "interested");
                BaseDatabase.dropTable(db, "interested_groups");
                BaseDatabase.dropTable(db, "goals");
                BaseDatabase.dropTable(db, "service");
            } catch (Exception e) {
                // Errors here are logged and rethrown, so the upgrade is rolled back and runs
                // again on a later open.
                AppUtils.logException(e);
                throw new SQLiteException("Upgrade from " + oldVersion + " failed", e);
            }
        } else {

            Log.w("DbAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will ???");

                // Runs each version after the stored one up to the target, so going from 5009 to
                // 5011 runs steps 5010 and 5011. A failing step is reported through
                // AppUtils.handleException and the loop goes on to the next version, so the
                // upgrade still completes and the file is stamped with newVersion.
                for (int xVer = oldVersion + 1; xVer <= newVersion; xVer++) {
                    try {
                        adapter.upgradeToVersion(db, xVer);
                    } catch (Exception x) {
                        // Exception got thrown - Report the error
                        AppUtils.handleException(x, context);
                    }
                }

        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Opening a file whose stored version is above 5011 ends here with
        // DatabaseDowngradeException, and its data is left unchanged.
        throw new DatabaseDowngradeException("Can't downgrade database from version " +
                oldVersion + " to " + newVersion);
    }


}
