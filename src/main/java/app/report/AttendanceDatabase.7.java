package app.report;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import com.service.secretary.preferences.GeneralPreference;

import app.attendance.SwitchingDelegate;
import app.compat.SecretaryUtils;
import app.database.BaseDatabase;
import app.error.AppUtils;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.attendance.StringUtils;

import java.util.ArrayList;

/**
 * Report queries for one publisher, including the service-year view where each year gets a header
 * row ahead of its months.
 */
public final class AttendanceDatabase extends BaseDatabase
{
	// Alias of the computed service-year column
	public static final String YearService = "Year".concat("Service");
	
	/**
	 * Returns the report cursor for type 10. When that cursor is empty or does not reach the
	 * expected period, it is replaced by one starting from a shifted date. Returns null if the
	 * query fails.
	 */
	public final Cursor queryAdjustedCursor(long idPublisher, DateValue firstDate, int type, boolean addSubtotalNumber,
	boolean isAscending, boolean adjustWeeks)
	{
		Cursor cursor;
		int count;
		DateValue lastWeekReportDate;
		
		cursor = queryReports(idPublisher, firstDate, type, addSubtotalNumber, isAscending);
		if (adjustWeeks && cursor != null && type == 10)
		{
			boolean shouldAdjust = false;
			count = SecretaryUtils.getPeriodType(firstDate);
			if (cursor.getCount() == 0)
			{
				shouldAdjust = true;
			}
			else
			{
				if (count != 6)
				{
					// Keeps the caller's cursor position so it can be put back when no re-query
					// happens.
					int cursorPosition = cursor.getPosition();
					if (isAscending)
					{
						cursor.moveToFirst();
					}
					else
					{
						cursor.moveToLast();
					}
					int lastReportYear = cursor.getInt(cursor.getColumnIndex("Year"));
					int lastReportMonth = cursor.getInt(cursor.getColumnIndex("Month"));
					// The edge row read here must be firstDate's own month. Any other month
					// triggers a re-query.
					if (firstDate.month == lastReportMonth && firstDate.year == lastReportYear)
					{
						cursor.moveToPosition(cursorPosition);
					}
					else
					{
						shouldAdjust = true;
					}
				} 
				else if (cursor.getCount() < count)
				{
					shouldAdjust = true;
				}
			}
			
			// Re-query from the last loaded report, or from the latest stored one when nothing was loaded
			if (shouldAdjust)
			{
				if (cursor.getCount() == 0)
				{
					Cursor tempCursor = null;
					String[] args = { String.valueOf(idPublisher) };
					try
					{
						tempCursor = queryTable("reports", new String[] { "Year", "Month" },
							"reports.idPublisher=?", args, 
							"Year DESC, Month DESC", "1");
						// The Year and Month values are read only when the cursor already sits on
						// its first row. Otherwise the default DateValue is used.
						if (tempCursor != null && tempCursor.isFirst())
						{
							int dbReportYear = tempCursor.getInt(tempCursor.getColumnIndex("Year"));
							int dbReportMonth = tempCursor.getInt(tempCursor.getColumnIndex("Month"));
							lastWeekReportDate = new DateValue(dbReportYear, dbReportMonth, 1);
						}
						else
						{
							lastWeekReportDate = new DateValue();
						}
					}
					catch (Exception e)
					{
						AppUtils.handleException(e, context);
						lastWeekReportDate = new DateValue();
					}
					finally
					{
						if (tempCursor != null)
						{
							tempCursor.close();
						}
					}
				}
				else
				{
					if (isAscending)
					{
						cursor.moveToLast();
					}
					else
					{
						cursor.moveToFirst();
					}
					
					int lastWeekReportYear = cursor.getInt(cursor.getColumnIndex("Year"));
					int lastWeekReportMonth = cursor.getInt(cursor.getColumnIndex("Month"));
					lastWeekReportDate = new DateValue(lastWeekReportYear, lastWeekReportMonth, 1);
				}
				
				lastWeekReportDate = SecretaryUtils.shiftMonth(count, lastWeekReportDate);
				// The old cursor is closed before the reference is replaced, so it is not leaked.
				cursor.close();
				cursor = queryReports(idPublisher, lastWeekReportDate, type, addSubtotalNumber, isAscending);
			}
		}
		
		return cursor;
	}
	
	/**
	 * Kinds 0 to 2 are always loaded. Kinds 3, 4 and 6 are loaded and flagged only when refresh is
	 * false.
	 */
	public final ReportSet buildReportGroups(int type, long idPublisher, DateValue firstDate, boolean refresh)
	{
		ReportSet reports = new ReportSet();
		PublisherFilter filter = new PublisherFilter(idPublisher);
		reports.kind0Report = getMonthReport(firstDate, type, 0, filter, refresh);
		reports.kind1Report = getMonthReport(firstDate, type, 1, filter, refresh);
		reports.kind2Report = getMonthReport(firstDate, type, 2, filter, refresh);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int maxDistance = GeneralPreference.getPrefDistance(prefs);
		boolean hasBibleStudy2 = GeneralPreference.getBibleStudy2Enabled(prefs);
		
		if (!refresh)
		{
			reports.kind3Report = getMonthReport(firstDate, type, 3, filter, refresh);
			reports.kind4Report = getMonthReport(firstDate, type, 4, filter, refresh);
			reports.kind6Report = getMonthReport(firstDate, type, 6, filter, refresh);
			// flagD is set when the kind has any total or the second Bible-study setting is on.
			reports.kind3Report.flagD = (reports.kind3Report.total > 0 || hasBibleStudy2);
			reports.kind4Report.flagD = (reports.kind4Report.total > 0 || hasBibleStudy2);
			reports.kind6Report.flagD = (reports.kind6Report.total > 0 || hasBibleStudy2);
			boolean distFlag = (maxDistance != 0);
			reports.kind3Report.flagE = distFlag;
			reports.kind4Report.flagE = distFlag;
			reports.kind6Report.flagE = distFlag;
			reports.kind2Report.flagF = !reports.kind2Report.secondCounter.isZero();
			reports.kind6Report.flagF = !reports.kind6Report.secondCounter.isZero();
			reports.kind2Report.flagG = !reports.kind2Report.thirdCounter.isZero();
			reports.kind6Report.flagG = !reports.kind6Report.thirdCounter.isZero();
			reports.kind2Report.pending = false;
			reports.kind6Report.pending = false;
		}
		
		reports.kind0Report.flagD = (reports.kind0Report.total > 0 || hasBibleStudy2);
		reports.kind1Report.flagD = (reports.kind1Report.total > 0 || hasBibleStudy2);
		reports.kind2Report.flagD = (reports.kind2Report.total > 0 || hasBibleStudy2);
		boolean distFlag = (maxDistance != 0);
		reports.kind0Report.flagE = distFlag;
		reports.kind1Report.flagE = distFlag;
		reports.kind2Report.flagE = distFlag;
		reports.kind0Report.flagF = !reports.kind0Report.secondCounter.isZero();
		reports.kind1Report.flagF = !reports.kind1Report.secondCounter.isZero();
		reports.kind2Report.flagF = !reports.kind2Report.secondCounter.isZero();
		reports.kind0Report.flagG = !reports.kind0Report.thirdCounter.isZero();
		reports.kind1Report.flagG = !reports.kind1Report.thirdCounter.isZero();
		reports.kind2Report.flagG = !reports.kind2Report.thirdCounter.isZero();
		reports.kind0Report.pending = false;
		reports.kind1Report.pending = false;
		// This runs after the non-refresh block, so kind 2's pending value always comes from
		// fourthCounter and overrides the earlier false.
		reports.kind2Report.pending = !reports.kind2Report.fourthCounter.isZero();
		return reports;
	}
	
	public final Cursor queryReports(long idPublisher, DateValue value, int type,
								boolean excludePublisherName, boolean isAsc)
	{
		StringBuilder whereClause = new StringBuilder(
				publisherSelection("reports", value, type));
		ArrayList args = buildReportArgs(value, type, idPublisher);
		String orderSuffix = isAsc ? "" : " DESC";
		SwitchingDelegate baseUnion = new SwitchingDelegate("reports");
		baseUnion.addColumn("_id", "_id");
		baseUnion.addColumn("Month", "Month");
		baseUnion.addColumn("Year", "Year");
		baseUnion.addColumn("idPublisher", "idPublisher");
		baseUnion.addColumnPair(" 1 ", "Header");
		appendOrderColumn(baseUnion, "reports");
		baseUnion.addColumn("Hours", "Hours");
		baseUnion.addColumn("Minutes", "Minutes");
		baseUnion.addColumn("Placements", "Placements");
		baseUnion.addColumn("Video", "Video");
		baseUnion.addColumn("ReturnVisits", "ReturnVisits");
		baseUnion.addColumn("BibleStudies", "BibleStudies");
		baseUnion.addColumn("BibleStudies2", "BibleStudies2");
		baseUnion.addColumn("Miles", "Miles");
		baseUnion.addColumn("PioneerReport", "PioneerReport");
		baseUnion.addColumn("HoursLDC", "HoursLDC");
		baseUnion.addColumn("AANotes", "AANotes");
		baseUnion.addColumn("TSHours", "TSHours");
		baseUnion.addColumn("TSNotes", "TSNotes");
		baseUnion.addColumn("ConstructionServant", "ConstructionServant");
		baseUnion.addColumn("OtherCongregation", "OtherCongregation");
		baseUnion.addColumn("Notes", "Notes");
		StringBuilder query = new StringBuilder(" SELECT ");
		query.append(baseUnion);
		query.append(" FROM reports WHERE ");
		query.append(whereClause);
		String yearCol = YearService;
		// Service year is Year plus one from month 8 on. For example, 2023-09 and 2024-03 both
		// fall in service year 2024.
		if ((type == 10) && (!excludePublisherName))
		{
			// Adds one header row per service year
			SwitchingDelegate summarySelect = new SwitchingDelegate((String) null);
			summarySelect.addNullColumn("idPublisher");
			summarySelect.addColumnPair(" 0 ", "Header");
			// The columns here must stay in the same order and number as baseUnion's after Year,
			// or UNION ALL fails.
			summarySelect.addColumnPair("Year".concat(" + Case When ").concat("Month").concat(" <8 ")
					.concat("    Then 0 Else 1 End "), yearCol);
			summarySelect.addNullColumn("Hours");
			summarySelect.addNullColumn("Minutes");
			summarySelect.addNullColumn("Placements");
			summarySelect.addNullColumn("Video");
			summarySelect.addNullColumn("ReturnVisits");
			summarySelect.addNullColumn("BibleStudies");
			summarySelect.addNullColumn("BibleStudies2");
			summarySelect.addNullColumn("Miles");
			summarySelect.addNullColumn("PioneerReport");
			summarySelect.addNullColumn("HoursLDC");
			summarySelect.addNullColumn("AANotes");
			summarySelect.addNullColumn("TSHours");
			summarySelect.addNullColumn("TSNotes");
			summarySelect.addNullColumn("ConstructionServant");
			summarySelect.addNullColumn("OtherCongregation");
			summarySelect.addNullColumn("Notes");
			// The header row gets Month 7 and a Year that sorts before every month of its service
			// year. Ascending, 2024-03 gives header 2023-07, ahead of 2023-09. Descending, it
			// gives 2024-07, and Header 0 sorts before the real 2024-07 row.
			query.append(" UNION ALL  SELECT DISTINCT   0,   7 AS Month,");
			if (isAsc)
			{
				query.append("Year - Case When Month <8     Then 1 Else 0   End ");
			}
			else
			{
				query.append("Year + Case When Month <8     Then 0 Else 1   End ");
			}
			query.append(" AS Year,");
			query.append(summarySelect);
			// The inner DISTINCT keeps one row per month. The outer DISTINCT then merges those
			// months into a single header per service year.
			query.append(" FROM ( SELECT DISTINCT   0, Month,Year,");
			query.append(summarySelect);
			query.append(" FROM reports WHERE ");
			query.append(whereClause);
			query.append(" ORDER BY Year DESC,Month DESC) ");
			// The where clause appears twice, so its arguments are repeated
			int count = args.size();
			int j = 0;
			while (j < count)
			{
				args.add((String) args.get(j));
				j++;
			}
		}
		
		StringUtils.appendAll(query, " ORDER BY ", yearCol, orderSuffix, ",Year");
		// Header has no direction suffix, so header rows (0) come before report rows (1) in either
		// order.
		StringUtils.appendAll(query, orderSuffix, ",Month", orderSuffix, ",Header");
		try
		{
			return rawQueryList(query.toString(), args);
		} catch (Exception e)
		{
			AppUtils.handleException(e, context);
			return null;
		}
	}
	
	public final Cursor queryTempReports()
	{
		SwitchingDelegate baseSelect = reportProjection("reports_temp");
		appendOrderColumn(baseSelect, "reports_temp");
		baseSelect.addColumnPair(BaseDatabase.sortNameSql(context), "FullName");
		StringBuilder query = new StringBuilder();
		// The left outer join keeps temporary reports whose publisher row is missing. Their
		// FullName is then null.
		query.append(" SELECT ").append(baseSelect)
				.append(" FROM reports_temp LEFT OUTER JOIN publishers ON publishers._id=reports_temp.idPublisher ORDER BY Year,Month");
		return BaseDatabase.rawQuery(database, query.toString(), 
				new String[0]);
	}
}
