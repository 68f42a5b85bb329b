/*
 * Shared database layer for the app's SQLite store. Static helpers build SQL fragments and their
 * matching argument arrays, name expressions and joins, while instance methods run queries,
 * inserts, updates and deletes against the open database handle. Every successful write goes
 * through notifyChanged, which signals the backup manager and schedules a delayed automatic backup
 * task, or marks one pending when no main-thread handler exists; close runs any pending backup
 * before releasing the handles. Static routines also copy a database file in from a stream or
 * buffer, copy it out to a backup file or Uri, and move stored passwords into shared preferences.
 */
package app.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.attendance.StringUtils;
import app.backup.DriveBackupManager;
import error.AppUtils;
import app.markup.MarkupWriter;
import app.model.AuthLoadTask;
import app.model.BackupHelper;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.report.AttendanceDatabase;
import app.tasks.TaskDispatcher;

import com.service.common.preferences.LocalBDPreference;
import com.service.common.security.AuthenticationActivity;
import com.service.secretary.MainActivity;
import com.service.secretary.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import tasks.StringBuilderUtils;
import permissions.PermissionUtils;

/**
 * Subclasses must implement refreshShortcuts, and the instance query and write methods expect
 * database to hold an open handle.
 */
public abstract class BaseDatabase {
	public final Context context;
	/**
	 * When true, the constructor skips all backup setup, so backupHelper, backupTask and handler
	 * stay null and notifyChanged schedules nothing.
	 */
	public final boolean viewOnly;
	public SQLiteDatabase database;
	// the same handle as database, under the name some callers read
	public SQLiteDatabase sqlDatabase;
	public BackupHelper backupHelper = null;
	/**
	 * backupPending is set only by notifyChanged when there is no handler; close and flushAndClose
	 * check it and run the backup synchronously.
	 */
	public boolean localBackupEnabled = false, onlineBackupEnabled = false, backupPending = false;
	public DriveBackupManager onlineBackup;
	/**
	 * Non-null only when the object was built on the main thread; notifyChanged picks the delayed
	 * or the pending path from it.
	 */
	public Handler handler = null;
	public TaskDispatcher backupTask;
	public DatabaseHelper sqliteHelper = null;

	/**
	 * Backup state is read once from default shared preferences here, so later preference changes
	 * do not reach an existing instance.
	 */
	public BaseDatabase(Context context, boolean viewOnly) {
		this.context = context;
		this.viewOnly = viewOnly;
		if (!viewOnly) {
			try {
				// Any failure building the helper is swallowed and leaves backupHelper null, which
				// notifyChanged tests before use.
				backupHelper = new BackupHelper(context);
			} catch (Throwable ignored) {
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			localBackupEnabled = prefs.getBoolean("prefDBLocalBackupAuto", context.getResources().getBoolean(2131034112));
			// Online backup needs both preferences true; otherwise onlineBackup stays null.
			onlineBackupEnabled = prefs.getBoolean("prefDBOnlineAccountDefault", false) && prefs.getBoolean("prefDBOnlineBackupAuto", false);
			if (onlineBackupEnabled)
				onlineBackup = new DriveBackupManager(this.context, DriveBackupManager.loadAccountName(this.context));

			if (localBackupEnabled || onlineBackupEnabled) {
				// A Handler is tied to the current thread's looper, so one is made only on the
				// main thread; on any other thread backups wait for close.
				if (Looper.myLooper() == Looper.getMainLooper())
					handler = new Handler();
				// The cast means backup-enabled instances must be AttendanceDatabase objects, or
				// construction throws ClassCastException.
				backupTask = new TaskDispatcher(13, (AttendanceDatabase) this);
			}
		}
	}

	/**
	 * Wraps the mode and date in a MarkupWriter so callers can use getRangeArgs without building
	 * one.
	 */
	public static String[] getFilterArgs(int mode, DateValue stateObj) {
		return getRangeArgs(new MarkupWriter(mode, stateObj));
	}

	/**
	 * Produces the bind arguments for the clause buildFilterClause writes for the same mode, in
	 * the same order as its placeholders. An unknown mode returns null, matching the empty clause.
	 */
	public static String[] getRangeArgs(MarkupWriter state) {
		int mode = state.depth;
		DateValue dt = (DateValue) state.target;
		switch (mode) {
		// Year and month, for the "Year=? AND Month=?" clause.
		case 1:
			return new String[]{String.valueOf(dt.year),
				String.valueOf(dt.month)
			};
		// The current month plus the two before it; mode 3 spans six months and mode 8 two.
		case 2:
			return getShiftedArgs(-2, dt);
		case 3:
			return getShiftedArgs(-5, dt);
		case 4:
			return new String[]{String.valueOf(dt.year)};
		case 5: {
			// Service-year window: months from 8 in year sy, and months before 8 in year sy+1,
			// e.g. sy 5 gives "5", "6".
			int sy = dt.getServiceYear();
			return new String[]{String.valueOf(sy), String.valueOf(sy + 1)};
		}
		case 8:
			return getShiftedArgs(-1, dt);
		case 9: {
			int sy = dt.getServiceYear();
			// Order matches the clause: sy-1 with months from 8, sy+1 with months before 8, then
			// every month of sy.
			return new String[]{String.valueOf(sy - 1), String.valueOf(sy + 1), String.valueOf(sy)};
		}
		case 10:
		case 11:
			return toDateArgs(dt);
		case 101:
		// Start bound from target and end bound from state, each added only when its date is not
		// empty, so either, both or neither set of three args may appear.
		case 102: {
			ArrayList<String> alArgs = new ArrayList<String>();
			if (!dt.isEmpty())
				addAllTo(alArgs, toDateArgs(dt));
			DateValue dt2 = (DateValue) state.state;
			if (!dt2.isEmpty())
				addAllTo(alArgs, toDateArgs(dt2));
			String[] args = toStringArray(alArgs);
			return args;
		}
		default:
			return null;
		}
	}

	public static String[] toStringArray(ArrayList<String> alArgs) {
		return alArgs.toArray(new String[0]);
	}

	public static String[] toArray(ArrayList<String> alArgs) {
		return toStringArray(alArgs);
	}

	public static String[] toArgs(ArrayList<String> alArgs) {
		return toStringArray(alArgs);
	}

	public static void addArgs(ArrayList<String> al, String... strArr) {
		addAllTo(al, strArr);
	}

	/**
	 * A null array adds nothing instead of throwing.
	 */
	public static void addAllTo(ArrayList<String> al, String... strArr) {
		if (strArr != null) for (String arg : strArr) al.add(arg);
	}

	/**
	 * Six values in the order baptismClause reads them: year for ">", year and month for the month
	 * test, then year, month and day for the day test.
	 */
	public static String[] toFullDateArgs(DateValue date) {
		return new String[]{
			String.valueOf(date.year),
			String.valueOf(date.year),
			String.valueOf(date.month),
			String.valueOf(date.year),
			String.valueOf(date.month),
			String.valueOf(date.day)
		};
	}

	public static String[] getDateArgs(DateValue date) {
		return toFullDateArgs(date);
	}

	/**
	 * Year, year, month: the order buildDateCompare's three placeholders need.
	 */
	public static String[] toDateArgs(DateValue date) {
		return new String[]{
			String.valueOf(date.year),
			String.valueOf(date.year),
			String.valueOf(date.month)
		};
	}

	/**
	 * The offset is negative, counting back from date. Month 5 of year Y with offset -2 gives
	 * three args Y, 3, 5; month 2 with offset -2, if addMonths carries into year Y-1 at month 12,
	 * gives six args Y-1, 12, Y-1, Y, 2, Y.
	 */
	public static String[] getShiftedArgs(int sYearOffset, DateValue date) {
		// start of the range: date shifted by the given number of months
		DateValue dt1 = date.copy();
		dt1.addMonths(sYearOffset);
		String yr1 = String.valueOf(dt1.year);
		// Same year: one Year test plus a month window, three placeholders; otherwise the
		// six-placeholder cross-year form of buildMonthRangeClause.
		if (dt1.year == date.year) return new String[]{
			yr1,
			String.valueOf(dt1.month),
			String.valueOf(date.month)
		};
		else
			return new String[]{
				String.valueOf(dt1.year),
				String.valueOf(dt1.month),
				String.valueOf(dt1.year),
				String.valueOf(date.year),
				String.valueOf(date.month),
				String.valueOf(date.year)
			};
	}

	/**
	 * Falls back to "datas" when the resource string is empty, so import, export and backup still
	 * find a file.
	 */
	public static String getDatabaseFileName(Context context) {
		String propDB = context.getString(2131755423);
		if (StringUtils.isEmpty(propDB)) return "datas";
		else return propDB;
	}

	/**
	 * Builds the " AND ..." WHERE fragment for a filter mode, with columns named table.Year or
	 * table.Month followed by the alias suffix. Placeholders line up with getRangeArgs for the
	 * same mode; unknown modes give an empty string.
	 */
	public static String buildFilterClause(String tableName, String otherTableAlias, MarkupWriter state) {
		StringBuilder sb = new StringBuilder();
		int mode = state.depth;
		// Mode 1 returns before state.target is cast, so it needs only the mode.
		if (mode == 1) {
			StringBuilderUtils.appendAll(sb, " AND ", tableName, ".Year", otherTableAlias);
			StringBuilderUtils.appendAll(sb, "=? AND ", tableName, ".Month", otherTableAlias);
			sb.append("=?");
			return sb.toString();
		}
		DateValue dt = (DateValue) state.target;
		switch (mode) {
		case 2:
			sb.append(buildMonthRangeClause(tableName, otherTableAlias, -2, dt));
			break;
		case 3:
			sb.append(buildMonthRangeClause(tableName, otherTableAlias, -5, dt));
			break;
		case 4:
			StringBuilderUtils.appendAll(sb, " AND ", tableName, ".Year", otherTableAlias);
			sb.append("=?");
			break;
		case 5:
			// Two placeholders: service year with months from 8 on, or the next year with months
			// before 8.
			StringBuilderUtils.appendAll(sb, " AND ((", tableName, ".Year", otherTableAlias);
			StringBuilderUtils.appendAll(sb, "=? AND ", tableName, ".Month", otherTableAlias);
			StringBuilderUtils.appendAll(sb, ">=8  ) OR (", tableName, ".Year", otherTableAlias);
			StringBuilderUtils.appendAll(sb, "=? AND ", tableName, ".Month", otherTableAlias);
			sb.append("<8       ))");
			break;
		case 8:
			sb.append(buildMonthRangeClause(tableName, otherTableAlias, -1, dt));
			break;
		case 9:
			// Three placeholders: previous year from month 8, next year before month 8, or any
			// month of the middle year.
			StringBuilderUtils.appendAll(sb, " AND ((", tableName, ".Year", otherTableAlias);
			StringBuilderUtils.appendAll(sb, "=? AND ", tableName, ".Month", otherTableAlias);
			StringBuilderUtils.appendAll(sb, ">=8  ) OR (", tableName, ".Year", otherTableAlias);
			StringBuilderUtils.appendAll(sb, "=? AND ", tableName, ".Month", otherTableAlias);
			StringBuilderUtils.appendAll(sb, "<8  ) OR (", tableName, ".Year", otherTableAlias);
			sb.append("=?       ))");
			break;
		case 10:
		case 11:
			// Lower bound with the month compare allowing equality.
			sb.append(" AND ");
			sb.append(buildDateCompare(tableName, otherTableAlias, ">", true));
			break;
		case 101:
		case 102:
			// Each bound is written only when its date is set, matching the arguments getRangeArgs
			// adds for the same dates.
			DateValue dt2 = dt;
			if (!dt2.isEmpty()) {
				sb.append(" AND ");
				sb.append(buildDateCompare(tableName, otherTableAlias, ">", true));
			}
			dt2 = (DateValue) state.state;
			if (!dt2.isEmpty()) {
				sb.append(" AND ");
				sb.append(buildDateCompare(tableName, otherTableAlias, "<", true));
			}
			break;
		default:
			break;
		}
		return sb.toString();
	}

	/**
	 * Same-year ranges give "Year=? AND Month>=? AND Month<=?". Otherwise the range is split into
	 * "on or after the start month" and "on or before the end month", each as a same-year test OR
	 * a strict year test, six placeholders.
	 */
	public static String buildMonthRangeClause(String tb1, String baTarget, int sYearOffset, DateValue toDate) {
		// sYearOffset: months from toDate back to the start of the range
		DateValue fromDate = toDate.copy();
		fromDate.addMonths(sYearOffset);
		StringBuilder sb = new StringBuilder();
		if (fromDate.year == toDate.year) {
			StringBuilderUtils.appendAll(sb, " AND ", tb1, ".Year", baTarget);
			StringBuilderUtils.appendAll(sb, "=? AND ", tb1, ".Month", baTarget);
			StringBuilderUtils.appendAll(sb, ">=? AND ", tb1, ".Month", baTarget);
			sb.append("<=?");
		} else {
			StringBuilderUtils.appendAll(sb, " AND ((", tb1, ".Year", baTarget);
			StringBuilderUtils.appendAll(sb, "=? AND ", tb1, ".Month", baTarget);
			StringBuilderUtils.appendAll(sb, ">=?) OR ", tb1, ".Year", baTarget);
			StringBuilderUtils.appendAll(sb, ">?) AND ((", tb1, ".Year", baTarget);
			StringBuilderUtils.appendAll(sb, "=? AND ", tb1, ".Month", baTarget);
			StringBuilderUtils.appendAll(sb, "<=?) OR ", tb1, ".Year", baTarget);
			sb.append("<?)");
		}
		return sb.toString();
	}

	/**
	 * Gives " (Y>? Or (Y=? And M>=?))" for compare ">" with equals true, so it needs year, year,
	 * month; "<" gives the mirrored upper bound.
	 */
	public static StringBuilder buildDateCompare(String tb1, String baTarget, String compare, boolean equals) {
		String sqlYear = tb1.concat(".").concat("Year").concat(baTarget);
		String sqlMonth = tb1.concat(".").concat("Month").concat(baTarget);
		return new StringBuilder()
			.append(" (").append(sqlYear).append(compare).append("? Or (")
			.append(sqlYear).append("=? And ")
			.append(sqlMonth).append(compare).append(equals ? "=" : "").append("?))");
	}

	public static String buildClause(String tb1, DateValue dt, int mode) {
		return buildFilterClause(tb1, "", new MarkupWriter(mode, dt));
	}

	/**
	 * Matches baptism dates strictly after a given day: a later year, a later month in the same
	 * year, or a later day in the same month, six placeholders fed by toFullDateArgs.
	 */
	public static StringBuilder baptismClause() {
		String sqlYearBaptism = "publishers".concat(".").concat("Year").concat("Bapt");
		String sqlMonthBaptism = "publishers".concat(".").concat("Month").concat("Bapt");
		String sqlDayBaptism = "publishers".concat(".").concat("Day").concat("Bapt");
		StringBuilder sb = new StringBuilder();
		sb.append(" (").append(sqlYearBaptism).append(">? Or (")
			.append(sqlYearBaptism).append("=? And ").append(sqlMonthBaptism).append(">?) Or (")
			.append(sqlYearBaptism).append("=? And ").append(sqlMonthBaptism).append("=? And ").append(sqlDayBaptism).append(">?))");
		return sb;
	}

	public static StringBuilder getDateSelection() {
		return attendanceDayClause();
	}

	/**
	 * Three placeholders: year, month and day of an attendance row.
	 */
	public static StringBuilder attendanceDayClause() {
		StringBuilder sb = StringBuilderUtils.newBuilder(" (attendance.Year=? AND attendance.Month=? AND attendance.Day=?)");
		return sb;
	}

	/**
	 * Closes the cursor in every case, so the caller must not reuse it; null or empty cursors
	 * yield df.
	 */
	public static int firstInt(Cursor c, int df) {
		try {
			return c != null && c.moveToFirst() ? c.getInt(0) : df;
		} finally {
			if (c != null) c.close();
		}
	}

	public static long firstLong(Cursor c, long df) {
		try {
			return c != null && c.moveToFirst() ? c.getLong(0) : df;
		} finally {
			if (c != null) c.close();
		}
	}

	public static StringBuilder buildJoin(String joinType, String src, String dst, String srcCol, String dstCol, String... extraCols) {
		StringBuilder sb = new StringBuilder();
		sb.append(joinType)
			.append(dst)
			.append(" ON ")
			.append(src)
			.append(".");
		StringBuilderUtils.appendAll(sb, srcCol, "=", dst, ".");
		sb.append(dstCol);
		// extraCols are read in pairs (source column, destination column) and their length must be
		// even, or the last read runs past the end. With joinType " LEFT JOIN ", src a, dst b,
		// cols x and y, the result is " LEFT JOIN b ON a.x=b.y".
		for (int i = 0; i < extraCols.length; i += 2) {
			String srcExtra = extraCols[i];
			String dstExtra = extraCols[i + 1];
			sb.append(" AND ")
				.append(src)
				.append(".")
				.append(srcExtra)
				.append("=")
				.append(dst)
				.append(".")
				.append(dstExtra);
		}
		return sb;
	}

	/**
	 * Null arr1 returns arr2 as is; otherwise a new array, e.g. {"1","2"} and "3" give
	 * {"1","2","3"}.
	 */
	public static String[] concatArrays(String[] arr1, String... arr2) {
		if (arr1 != null) {
			String[] newArr = new String[arr1.length + arr2.length];
			int i = 0;
			for (String obj : arr1) newArr[i++] = obj;
			i = 0;
			for (String obj : arr2) newArr[arr1.length + i++] = obj;
			arr2 = newArr;
		}
		return arr2;
	}

	/**
	 * Copies the password and salt rows of the security and datareset tables into the
	 * PREF_SECURITY and PREF_DATARESET preferences, with needFirstPin set for the security entry
	 * only. AuthLoadTask then runs even if an SQLException was shown, and a non-null mtc must be a
	 * MainActivity for the cast.
	 */
	public static void migratePasswords(Activity ctx, RestoreListener mtc) {
		AppUtils.showLongToastRes(ctx, 2131755092);
		MyApplication app = (MyApplication) ctx.getApplicationContext();
		Cursor c = null;
		AttendanceDatabase db = null;
		try {
			db = MyApplication.openDatabase(ctx, true);
			c = db.getSecurityCursor();
			// queryTable already moved to the first row, so isFirst is true only when the table
			// has a row.
			if (c != null && c.isFirst()) {
				String salt = c.getString(c.getColumnIndex("Salt"));
				String pwd = c.getString(c.getColumnIndex("Password"));
				SharedPreferences.Editor e = ctx.getSharedPreferences("PREF_SECURITY", 0).edit();
				e.putString("password", pwd);
				e.putString("salt", salt);
				e.putBoolean("needFirstPin", true);
				e.commit();
			}
			if (c != null) c.close();
			// The first cursor was closed just before, so reassigning c leaves only this one for
			// the finally block.
			c = db.getDataResetCursor();
			if (c != null && c.isFirst()) {
				String salt = c.getString(c.getColumnIndex("Salt"));
				String pwd = c.getString(c.getColumnIndex("Password"));
				SharedPreferences.Editor e = ctx.getSharedPreferences("PREF_DATARESET", 0).edit();
				e.putString("password", pwd);
				e.putString("salt", salt);
				e.commit();
			}
		} catch (SQLException e) {
			AppUtils.showActivityError(e, ctx);
		} finally {
			if (c != null) c.close();
			if (db != null) db.close();
		}
		new AuthLoadTask(app, ctx, mtc).execute();
		if (mtc != null)
			((MainActivity) mtc).refreshAllLoaders();
	}

	/**
	 * Leaves the cursor on the first row; callers such as migratePasswords and clearAllData test
	 * isFirst() rather than moving again.
	 */
	public final Cursor queryTable(String tableName, String[] projection, String selection, String[] selectionArgs, String order, String limit) {
		Cursor c = database.query(false, tableName, projection, selection, selectionArgs, null, null, order, limit);
		if (c != null) c.moveToFirst();
		return c;
	}

	public static Cursor query(SQLiteDatabase db, String tableName, String[] projection, String selection, String[] selectionArgs, String order, String limit) {
		return (db == null || !db.isOpen()) ? null : db.query(false, tableName, projection, selection, selectionArgs, null, null, order, limit);
	}

	/**
	 * Appends a WHERE on table._id to the caller's builder, so that builder is changed; passing it
	 * again would add a second WHERE.
	 */
	public final Cursor getById(String tableName, StringBuilder sql, long id) {
		String idStr = String.valueOf(id);
		sql.append(" WHERE ").append(tableName).append(".").append("_id").append("=?");
		String query = sql.toString();
		String[] args = new String[]{idStr};
		Cursor c = rawQuery(database, query, args);
		if (c != null) c.moveToFirst();
		return c;
	}

	/**
	 * Returns "" for an empty term, else " AND (lower(name) GLOB '...' ...)" on the full-name
	 * expression. Single quotes are doubled for the SQL literal, and * and ? become [*] and [?] so
	 * GLOB matches them literally.
	 */
	public final String buildSearchClause(String searchTerm) {
		String[] nameSql = new String[]{fullNameSql(context)};
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(searchTerm)) {
			String pattern;
			if (searchTerm == null) {
				pattern = "";
			} else {
				// lower-case and let every letter match its accented variants in GLOB
				pattern = searchTerm.trim().toLowerCase()
					.replaceAll("[a\u00e1\u00e0\u00e4\u00e2\u00e3\u0103]", "\\[a\u00e1\u00e0\u00e4\u00e2\u00e3\u0103\\]")
					.replaceAll("[e\u00e9\u00e8\u00eb\u00ea\u011b]", "\\[e\u00e9\u00e8\u00eb\u00ea\u011b\\]")
					.replaceAll("[i\u00ed\u00ec\u00ef\u00ee]", "\\[i\u00ed\u00ec\u00ef\u00ee\\]")
					.replaceAll("[o\u00f3\u00f2\u00f6\u00f4\u00f5]", "\\[o\u00f3\u00f2\u00f6\u00f4\u00f5\\]")
					.replaceAll("[u\u00fa\u00f9\u00fc\u00fb\u016f]", "\\[u\u00fa\u00f9\u00fc\u00fb\u016f\\]")
					.replaceAll("[s\u0161\u0219]", "\\[s\u0161\u0219\\]").replaceAll("[z\u017e]", "\\[z\u017e\\]")
					.replaceAll("[c\u010d]", "\\[c\u010d\\]").replaceAll("[y\u00fd]", "\\[y\u00fd\\]")
					.replaceAll("[r\u0159]", "\\[r\u0159\\]").replaceAll("[n\u0148]", "\\[n\u0148\\]")
					.replaceAll("[d\u010f]", "\\[d\u010f\\]").replaceAll("[t\u0165\u021b]", "\\[t\u0165\u021b\\]")
					.replace("'", "''").replace("*", "[*]").replace("?", "[?]");
			}
			ArrayList<String> ands = new ArrayList<>();
			// Length is that of the raw term. Under three characters only a prefix match is used,
			// e.g. "al" gives the pattern "[a...]l*" with the accented class for a.
			if (searchTerm.length() < 3) {
				ands.add(pattern.concat("*"));
			} else if (searchTerm.endsWith(" ")) {
				// A term ending in a space gets no trailing wildcard, so the name must end where
				// the pattern ends; each inner space becomes " *" so words may have anything
				// between them.
				ands.add("*".concat(pattern.replace(" ", " ".concat("*"))));
				ands.add("*".concat(pattern.trim().replace(" ", " ".concat("*"))));
			} else ands.add("*".concat(pattern.replace(" ", " ".concat("*"))).concat("*"));
			String nm = nameSql[0];
			for (String line : ands) {
				StringBuilderUtils.appendAll(sb, " Or lower(", nm, ") GLOB '", line);
				sb.append("'");
			}
			// Deletes the leading " Or" of the first alternative and wraps them all in " AND
			// (...)".
			if (sb.length() > 0) sb.delete(0, 3).insert(0, " AND (").append(")");
		}
		return sb.toString();
	}

	public final int findInt(String tb, String col, String selection, String[] selectionArgs, int defInt) {
		return firstInt(query(database, tb, new String[]{col}, selection, selectionArgs, null, null), defInt);
	}

	/**
	 * Returns 0 when no row matches or the database is closed; findIdOrDefault lets the caller
	 * choose that value.
	 */
	public final long findId(String tb, String selection, String[] selectionArgs) {
		return firstLong(query(database, tb, new String[]{"_id"}, selection, selectionArgs, null, "1"), 0L);
	}

	public final long findIdOrDefault(String tb, String selection, String[] selectionArgs, long useDefault) {
		return firstLong(query(database, tb, new String[]{"_id"}, selection, selectionArgs, null, "1"), useDefault);
	}

	/**
	 * Doubles single quotes so the resource text can be placed inside an SQL string literal.
	 */
	public final String getEscapedString(int resId) {
		String val = context.getString(resId);
		if (val != null) val = val.replace("'", "''");
		return val;
	}

	public final Cursor rawQueryList(String sql, ArrayList<String> lstArgs) {
		String[] args = toStringArray(lstArgs);
		return rawQuery(database, sql, args);
	}

	public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] args) {
		return (db == null || !db.isOpen()) ? null : db.rawQuery(sql, args);
	}

	/**
	 * Any exception is logged and gives false; notifyChanged runs only after the statement
	 * succeeds.
	 */
	public final boolean execRawSql(String sql) {
		try {
			database.execSQL(sql);
			notifyChanged();
			return true;
		} catch (Exception e) {
			AppUtils.logException(e);
			return false;
		}
	}

	/**
	 * "if exists" keeps a missing table from failing, and other errors are logged, not thrown.
	 */
	public static void dropTable(SQLiteDatabase db, String tableName) {
		try {
			db.execSQL("  DROP TABLE if exists ".concat(tableName));
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}

	public static void addColumn(SQLiteDatabase db, String tableName, String columnName, String dataType) {
		db.execSQL("ALTER TABLE " + tableName + " ADD " + columnName + " " + dataType);
	}

	public static void addIntColumn(SQLiteDatabase db, String tableName, String columnName) {
		addColumn(db, tableName, columnName, "integer ".concat("null"));
	}

	public static void addTextColumn(SQLiteDatabase db, String tableName, String columnName) {
		addColumn(db, tableName, columnName, "text ".concat("null"));
	}

	/**
	 * Strings shorter than five characters, and null, come back unchanged; "abcde" gives "e".
	 */
	public static String stripLeadingFour(String s) {
		return s == null || s.length() < 5 ? s : s.substring(4);
	}

	public final long insertRow(ContentValues obj, String tableName) {
		long result = database.insert(tableName, null, obj);
		// insert returns -1 on failure, so a failed insert schedules no backup.
		if (result != -1) notifyChanged();
		return result;
	}

	public final long insert(ContentValues obj, String tableName) {
		return insertRow(obj, tableName);
	}

	public final long insertRecord(ContentValues obj, String tableName) {
		return insertRow(obj, tableName);
	}

	public final boolean updateRecord(String tableName, ContentValues obj, long id) {
		return updateById(tableName, obj, id);
	}

	public final long countRecords(String tableName, String selection, String[] selectionArgs) {
		return DatabaseUtils.queryNumEntries(database, tableName, selection, selectionArgs);
	}

	public final Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String order, String limit) {
		return queryTable(tableName, projection, selection, selectionArgs, order, limit);
	}

	/**
	 * True, and a backup is scheduled, only when at least one row with that _id changed; a missing
	 * id gives false.
	 */
	public final boolean updateById(String tableName, ContentValues obj, long id) {
		boolean result = false;
		String idStr = String.valueOf(id);
		String[] args = new String[]{idStr};
		if (database.update(tableName, obj, "_id=?", args) > 0) result = true;
		if (result) notifyChanged();
		return result;
	}

	public final boolean deleteById(String tableName, long id) {
		String idStr = String.valueOf(id);
		return deleteRows(tableName, "_id=?", new String[]{idStr});
	}

	public final boolean deleteRecord(String tableName, long id) {
		return deleteById(tableName, id);
	}

	public final boolean delete(String tableName, String selection, String[] selectionArgs) {
		return deleteRows(tableName, selection, selectionArgs);
	}

	public final boolean deleteRows(String tableName, String selection, String[] selectionArgs) {
		boolean result = false;
		// A null selection deletes every row; deleting from an empty table returns false and
		// schedules nothing.
		if (database.delete(tableName, selection, selectionArgs) > 0) result = true;
		if (result) notifyChanged();
		return result;
	}

	/**
	 * Default order is first, middle, last name; with last-name-first it is last, first, middle.
	 */
	public static String fullNameSql(Context context) {
		String second = "MiddleName";
		String first = "FirstName";
		String third = "LastName";
		if (isLastNameFirst(context)) {
			third = "MiddleName";
			second = "FirstName";
			first = "LastName";
		}
		// ' ' || NULL is NULL, so IfNull drops the separator for missing parts and Trim removes
		// the space left when the first part is missing, e.g. first "Ana", middle NULL, last
		// "Ruiz" gives "Ana Ruiz".
		return "Trim(IfNull(".concat("publishers").concat(".").concat(first).concat(",'') ")
			.concat("||  IfNull(' ' || ").concat("publishers").concat(".").concat(second).concat(", '') ")
			.concat("||  IfNull(' ' || ").concat("publishers").concat(".").concat(third).concat(", ''))");
	}

	/**
	 * Two parts only, no middle name, in the same order switch as fullNameSql.
	 */
	public static String sortNameSql(Context context) {
		String first = "FirstName";
		String second = "LastName";
		if (isLastNameFirst(context)) {
			second = "FirstName";
			first = "LastName";
		}
		return "Trim(IfNull(".concat("publishers").concat(".").concat(first).concat(",'') || ' ' || ").concat("IfNull(")
			.concat("publishers").concat(".").concat(second).concat(",''))");
	}

	public static boolean isLastNameFirst(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefConfLastNameFirst", context.getResources().getBoolean(2131034113));
	}

	/**
	 * Null or empty input gives null; anything else is trimmed.
	 */
	public static String trimOrNull(String o) {
		return StringUtils.isEmpty(o) ? null : o.trim();
	}

	public static boolean isDatabaseEmpty(Context ctx) {
		MyApplication app = (MyApplication) ctx.getApplicationContext();
		boolean result = false;
		AttendanceDatabase db = null;
		try {
			db = MyApplication.openDatabase(ctx, true);
			// True only when the publishers table has no rows; if the query fails, result stays
			// false.
			result = firstInt(rawQuery(db.database, "SELECT Count(*) FROM publishers", null), 0) == 0;
		} catch (SQLException e) {
			AppUtils.handleException(e, ctx);
		} finally {
			if (db != null) db.close();
		}
		return result;
	}

	public static void reportShortcutUsed2(Context ctx, String id) {
		// shortcut was used
		try {
			// ShortcutManager exists from API 25, so older devices skip the call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				ShortcutManager sm = ctx.getSystemService(ShortcutManager.class);
				sm.reportShortcutUsed(id);
			}
		} catch (Exception e) {
			AppUtils.handleException(e, ctx);
		}
	}

	public final void removeShortcut(long id) {
		Context context = this.context;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				ShortcutManager sm = context.getSystemService(ShortcutManager.class);
				sm.removeDynamicShortcuts(Arrays.asList(new String[]{String.valueOf(id)}));
				int dSize = sm.getDynamicShortcuts().size();
				int mSize = sm.getManifestShortcuts().size();
				int maxSize = sm.getMaxShortcutCountPerActivity();
				// After removing the shortcut whose id is the record id, refreshShortcuts runs
				// when dynamic plus manifest shortcuts equal the per-activity maximum.
				if (dSize + mSize == maxSize) refreshShortcuts();
			}
		} catch (Exception e) {
			AppUtils.handleException(e, context);
		}
	}

	/**
	 * Clears the table before inserting, so it holds a single row, the one getDataResetCursor and
	 * migratePasswords read.
	 */
	public final void saveResetPassword(String password, String salt) {
		deleteRows("datareset", null, null);
		ContentValues values = new ContentValues();
		values.put("Password", password);
		values.put("Salt", salt);
		insertRow(values, "datareset");
	}

	public final void clearAllData() {
		Cursor c = null;
		try {
			// Lists every table name SQLite stores in sqlite_master and deletes all rows from
			// each; the tables themselves remain.
			c = queryTable("sqlite_master", new String[]{"name"}, "type".concat("=?"), new String[]{"table"}, "", "");
			if (c != null && c.isFirst()) {
				do {
					deleteRows(c.getString(0), null, null);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Same single-row pattern as saveResetPassword, for the security table.
	 */
	public final void saveSecurityPassword(String password, String salt) {
		deleteRows("security", null, null);
		ContentValues values = new ContentValues();
		values.put("Password", password);
		values.put("Salt", salt);
		insertRow(values, "security");
	}

	public final Cursor getGroupsCursor(boolean includeAll, boolean includeNone) {
		StringBuilder sb = new StringBuilder("SELECT _id,Name,Name AS Caption, 2 AS idGroup FROM publishers_groups");
		Context context = this.context;
		if (includeNone) {
			// Pseudo-row with id 0 and idGroup 1 so it sorts before the real groups, which all
			// have idGroup 2.
			sb.append(" UNION ALL SELECT 0,  '");
			sb.append(getEscapedString(2131755104));
			sb.append("', '");
			sb.append(getEscapedString(2131755104)).append("', 1 ");
		}
		if (includeAll) {
			// Pseudo-row with id -2 and idGroup 3, sorting after every real group.
			sb.append(" UNION ALL SELECT -2,  '");
			sb.append(getEscapedString(2131755105));
			sb.append("', '");
			sb.append(getEscapedString(2131755105)).append("', 3 ");
		}
		// Sorting by idGroup first keeps the pseudo-rows at the ends while real groups stay in
		// name order.
		String sql = sb.toString().concat(" ORDER BY ").concat("idGroup").concat(",").concat("Name");
		String[] args = new String[0];
		return rawQuery(database, sql, args);
	}

	public abstract void refreshShortcuts();

	public final void notifyChanged() {
		if (backupHelper != null && backupHelper.manager != null)
			backupHelper.manager.dataChanged();

		// The delay is reset on each change, so a burst of writes runs one backup two seconds
		// after the last one.
		if (localBackupEnabled || onlineBackupEnabled) {
			if (handler != null) {
				handler.removeCallbacks(backupTask);
				handler.postDelayed(backupTask, 2000);
			} else backupPending = true;
		}
	}

	/**
	 * Runs a pending backup and closes the helper but leaves database open; close also releases
	 * the handle.
	 */
	public final void flushAndClose() {
		if (backupPending) {
			backupPending = false;
			backupTask.run();
		}
		if (sqliteHelper != null) {
			sqliteHelper.close();
			sqliteHelper = null;
		}
	}

	public final void closeDatabase() {
		close();
	}

	public final void close() {
		// A pending backup runs before the handles are closed, so the backup task must not rely on
		// them staying open afterwards.
		if (backupPending) {
			backupPending = false;
			backupTask.run();
		}
		if (sqliteHelper != null) {
			sqliteHelper.close();
			sqliteHelper = null;
		}
		if (database != null) {
			database.close();
			database = null;
			sqlDatabase = null;
		}
	}

	public final Cursor getDataResetCursor() {
		return queryTable("datareset", new String[]{"Password", "Salt"}, "", new String[]{}, "", "");
	}

	/**
	 * Order of items: the -2 entry, an optional 0 entry, the caller's extras, the groups by name,
	 * then a final -3 entry.
	 */
	public final ArrayList<PublisherFilter> getPublisherList(boolean includeNone, PublisherFilter... extraItems) {
		ArrayList<PublisherFilter> items = new ArrayList<>();
		Context context = this.context;
		String allLabel = context.getString(2131755204);
		items.add(new PublisherFilter(allLabel, allLabel, -2L));
		if (includeNone) {
			String noneLabel = context.getString(2131755104);
			items.add(new PublisherFilter(noneLabel, noneLabel, 0L));
		}
		if (extraItems.length > 0) {
			for (PublisherFilter item : extraItems) items.add(item);
		}
		Cursor c = null;
		try {
			c = queryTable("publishers_groups", new String[]{"_id", "Name"}, "", null, "Name", "");
			if (c != null && c.moveToFirst()) {
				int idIndex = c.getColumnIndex("_id");
				int nameIndex = c.getColumnIndex("Name");
				// only the first group is flagged
				boolean first = true;
				do {
					items.add(new PublisherFilter(c.getLong(idIndex), c.getString(nameIndex), first));
					first = false;
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) c.close();
		}
		items.add(new PublisherFilter(-3L, context.getString(2131755234), true));
		return items;
	}

	public final Cursor getSecurityCursor() {
		return queryTable("security", new String[]{"Password", "Salt"}, "", new String[]{}, "", "");
	}

	public static boolean importDatabase(Activity context, RestoreListener mtc, InputStream in) {
		try {
			MyApplication app = (MyApplication) context.getApplicationContext();
			File dst = context.getDatabasePath(getDatabaseFileName(context));
			// The stream is copied over the database file; migratePasswords runs only after a full
			// copy, and true is returned only then.
			if (AppUtils.checkWritable(dst, context, true)) {
				FileOutputStream fos = null;
				boolean written = false;
				try {
					fos = new FileOutputStream(dst);
					AppUtils.copyStream(in, fos);
					written = true;
				} catch (FileNotFoundException e) {
					AppUtils.showToast(context, context.getString(2131755102), 0);
				} catch (Exception e) {
					AppUtils.handleException(e, context);
				} catch (Error e) {
					AppUtils.showError(e, context);
				} finally {
					AppUtils.closeStream(fos);
				}
				if (written) {
					migratePasswords(context, mtc);
					return true;
				}
			}
		} catch (Exception e) {
			AppUtils.showActivityError(e, context);
		}
		return false;
	}

	public static void exportDatabase(Activity context, MainActivity mtc, ByteArrayOutputStream baos) {
		try {
			MyApplication app = (MyApplication) context.getApplicationContext();
			File dst = context.getDatabasePath(getDatabaseFileName(context));
			if (AppUtils.checkWritable(dst, context, true)) {
				FileOutputStream fos = null;
				boolean written = false;
				try {
					fos = new FileOutputStream(dst);
					// Writes the buffer's bytes over the database file; passwords are migrated
					// only when the write completes.
					baos.writeTo(fos);
					written = true;
				} catch (FileNotFoundException e) {
					AppUtils.showToast(context, context.getString(2131755102), 0);
				} catch (Exception e) {
					AppUtils.handleException(e, context);
				} catch (Error e) {
					AppUtils.showError(e, context);
				} finally {
					AppUtils.closeStream(fos);
				}
				if (written)
					migratePasswords(context, mtc);
			}
		} catch (Exception e) {
			AppUtils.showActivityError(e, context);
		}
	}

	public static boolean backupDatabase(Context context, boolean automatic, boolean showResult, LocalBDPreference.BackupResult backup) {
		try {
			// An empty database is not backed up; only a manual request shows a message, and false
			// is returned either way.
			if (isDatabaseEmpty(context)) {
				if (!automatic)
					AppUtils.showToast(context, context.getString(2131755145), 0);
			} else {
				try {
					File databaseFile = context.getDatabasePath(getDatabaseFileName(context));
					File backupFile = backup.backupFile;
					if (backupFile != null) {
						if (!AppUtils.copyFile(databaseFile, backupFile, context, !automatic)) {
							// automatic backup without storage permission: switch it off
							if (automatic && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
								&& !PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
							) {
								// Before Android 11, an automatic copy that fails without storage
								// permission turns off the automatic local backup preference, but
								// only if the toast was shown.
								String fmt = StringUtils.format(context, 2131755151, 2131755126);
								if (AppUtils.showToast(context, fmt, 0)) {
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
									SharedPreferences.Editor ed = prefs.edit();
									ed.putBoolean("prefDBLocalBackupAuto", false);
									ed.apply();
								}
							}
							return false;
						}
					} else {
						Uri backupUri = backup.backupUri;
						if (backupUri == null) {
							String sMsg1 = context.getString(2131755098);
							AppUtils.showToast(context, StringUtils.concat(sMsg1, "\n", backup.getPath()), 1);
							return false;
						}
						if (!AppUtils.copyFileToUri(databaseFile, backupUri, context, !automatic)) {
							return false;
						}
						// just created backup: reset MediaStore status
						if (backup.fromMediaStore && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							// date_modified is in seconds, hence the division of milliseconds by
							// 1000; is_favorite is reset to 0 on the new backup entry.
							final ContentValues cv = new ContentValues();
							cv.put("date_modified", System.currentTimeMillis() / 1000);
							cv.put("is_favorite", 0);
							context.getContentResolver().update(backup.backupUri, cv, null, null);
						}
					}
					// True is returned for a file or Uri copy that succeeded; showResult only adds
					// the message with the backup path.
					if (showResult)
						AppUtils.showToast(context, StringUtils.concat(context.getString(2131755095), "\n", backup.getPath()), 1);
					return true;
				} catch (Exception e) {
					AppUtils.handleException(e, context);
					return false;
				}
			}
		} catch (Exception e) {
			AppUtils.handleException(e, context);
		}
		return false;
	}

	/**
	 * Opens the database with flag false, runs relinkContacts, and closes it even when an
	 * SQLException is handled.
	 */
	public static void refreshDatabase(Context context) {
		AttendanceDatabase db = null;
		try {
			MyApplication app = (MyApplication) context.getApplicationContext();
			db = MyApplication.openDatabase(context, false);
			db.relinkContacts();
		} catch (SQLException e) {
			AppUtils.handleException(e, context);
		} finally {
			if (db != null) db.close();
		}
	}
}
