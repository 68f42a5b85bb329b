package app.report;

import android.content.Context;
import android.database.Cursor;
import androidx.appcompat.widget.T_2;
import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.database.BaseDatabase;
import app.markup.MarkupWriter;
import app.model.DateValue;
import app.model.PublisherFilter;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;

import java.util.ArrayList;

/**
 * Builds report cursors from raw SQL made of UNION ALL branches. Every ? placeholder is bound from
 * one ArrayList, filled in the same order as the SQL text is written, so a join, filter or branch
 * must add its args exactly where its text is appended.
 */
public final class AttendanceDatabase extends BaseDatabase {

	// region Report Queries
	public final Cursor buildQuery(String sortOrder, String lastNameSort, PublisherFilter publisherFilter, int reportType,
	                               DateValue monthFilter, boolean groupedByGroups, boolean useLastName,
	                               StringBuilder filterClause, String[] filterArgs) {
		// All branches must yield the same columns in the same order. Result column names come
		// from this first branch, which is why ORDER BY can name GroupSort, ReportCount and
		// GroupDesc.
		final String columns = ", reports.PioneerReport AS PioneerApp, 1 AS GroupSort, 1 AS ReportCount, ";
		final String orderByCount = "ReportCount";
		final String groupDescAlias = "GroupDesc";
		final String groupSortAlias = "GroupSort";

		var query = new SwitchingDelegate("reports");
		query.addColumnEntry("publishers", "_id", "_id");
		query.addColumnPair(getSortKeyColumn(mContext, useLastName), "FullName");
		query.addColumnEntry("publishers", "Number", "Number");
		query.addColumnEntry("publishers", "IdContact", "IdContact");
		query.addColumnEntry("publishers", "thumbnailUri", "thumbnailUri");
		query.addColumnEntry("publishers", "FirstName", "FirstName");
		query.addColumnEntry("publishers", "LastName", "LastName");
		query.addColumnEntry("publishers", "PhoneMobile", "PhoneMobile");
		query.addColumnEntry("publishers", "Email", "Email");
		query.addYearBaptRange("publishers");
		query.addDateParts("publishers", "Birth");
		query.addColumn("_id", "idService");
		query.addColumn("Year", "Year");
		query.addColumn("Month", "Month");
		query.addColumn("Hours", "Hours");
		query.addColumn("Minutes", "Minutes");
		query.addColumn("Placements", "Placements");
		query.addColumn("Video", "Video");
		query.addColumn("ReturnVisits", "ReturnVisits");
		query.addColumn("BibleStudies", "BibleStudies");
		query.addColumn("BibleStudies2", "BibleStudies2");
		query.addColumn("Miles", "Miles");
		query.addColumn("PioneerReport", "PioneerReport");
		query.addColumn("HoursLDC", "HoursLDC");
		query.addColumn("AANotes", "AANotes");
		query.addColumn("TSHours", "TSHours");
		query.addColumn("TSNotes", "TSNotes");
		query.addColumn("ConstructionServant", "ConstructionServant");
		query.addColumn("OtherCongregation", "OtherCongregation");
		query.addColumn("Notes", "Notes");

		var groupDescParts = new StringBuilder();
		var groupIdParts = new StringBuilder();
		if (groupedByGroups) {
			// Publishers without a group fall under the title_none name with id 0. Ungrouped lists
			// share one group with id -1.
			groupDescParts.append("ifnull(publishers_groups.Name, '").append(getEscapedString(R.string.title_none)).append("') ");
			groupIdParts.append("ifnull(publishers_groups._id, 0) ");
		} else {
			groupDescParts.append("'").append(mContext.getString(R.string.default_group)).append("'");
			groupIdParts.append("-1");
		}

		var pioneerGroupTitle = new StringBuilder();
		pioneerGroupTitle.append("'").append(mContext.getString(R.string.label_pioneers)).append("'");

		var baseQuery = new StringBuilder();
		baseQuery.append(" SELECT ").append(query)
						.append(columns)
						.append(groupIdParts).append(" AS ").append("idGroup")
						.append(", ").append(groupDescParts).append(" AS ").append(groupDescAlias);

		var pubFrom = new StringBuilder();
		pubFrom.append(" FROM publishers");
		if (groupedByGroups) {
			appendPublisherGroupJoin(pubFrom);
		}
		baseQuery.append(pubFrom);

		boolean isRegularPioneer = reportType == 11;
		var joinArgs = new ArrayList<String>();
		// Its args go first in joinArgs because this join comes before the WHERE filter in the
		// text.
		appendReportJoin(baseQuery, monthFilter, 1, joinArgs, isRegularPioneer);
		// The header branch below repeats this switch. A change to the case list has to be made in
		// both places so that filterClause refers to the same tables.
		switch (reportType) {
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 50:
			case 51:
				appendApplicationJoin(baseQuery, monthFilter, joinArgs);
				break;
		}
		if (!StringUtils.isEmpty(filterClause.toString())) baseQuery.append(" WHERE ").append(filterClause);
		addAllTo(joinArgs, filterArgs);

		// In this case ReportCount sorts first, putting the pioneer branch (0) before the regular
		// rows (1). Rows then sort by group name, with the header (GroupSort 0) before its members
		// (GroupSort 1).
		boolean isPublisherReport = (reportType == 10) && !isMonthLocked(monthFilter);
		String orderBy = isPublisherReport
						? orderByCount + "," + groupDescAlias + "," + groupSortAlias + "," + sortOrder
						: groupedByGroups
						? groupDescAlias + "," + groupSortAlias + "," + sortOrder
						: sortOrder;

		StringBuilder activeFilter = filterClause;
		String[] activeArgs = filterArgs;

		if (isPublisherReport) {
			final String groupDesc = groupDescAlias;

			// This second branch takes the same publishers, joined with report and application in
			// pioneer mode. COALESCE takes the application's Pioneer value and falls back to the
			// publisher's.
			baseQuery.append(" UNION ALL ");
			baseQuery.append(" SELECT ");
			baseQuery.append(query);
			baseQuery.append(", COALESCE(");
			baseQuery.append("applications").append(".").append("Pioneer").append(", ");
			baseQuery.append("publishers").append(".").append("Pioneer").append(") ");
			baseQuery.append(", 1 AS ").append(groupSortAlias).append(", 0 AS ").append(orderByCount);
			baseQuery.append(", -2 AS ").append("idGroup").append(", ").append(pioneerGroupTitle).append(" AS ").append(groupDesc);
			baseQuery.append(pubFrom);
			appendReportJoin(baseQuery, monthFilter, 1, joinArgs, true);
			appendApplicationJoin(baseQuery, monthFilter, joinArgs);

			StringBuilder pioneerFilter = buildDateFilter(lastNameSort, publisherFilter, 11);
			String[] pioneerStaticArgs = buildStatusArgs(publisherFilter, 11);
			if (!StringUtils.isEmpty(pioneerFilter.toString())) {
				baseQuery.append(" WHERE ").append(pioneerFilter);
			}
			// These args follow this branch's join args, matching the order of the text just
			// appended.
			addAllTo(joinArgs, pioneerStaticArgs);

			// From here on the header branch uses the filter and args built for type 0 and the
			// pioneer form of the report join, not the caller's filterClause.
			activeFilter = buildDateFilter(lastNameSort, publisherFilter, 0);
			activeArgs = buildStatusArgs(publisherFilter, 0);
			isRegularPioneer = true;
		}

		// The Null count must equal the columns produced by query plus the PioneerApp column.
		// Adding a column to query needs one more Null here, or SQLite rejects the UNION.
		if (isPublisherReport || groupedByGroups) {
			// header row of each group, sorted before its members
			baseQuery.append(" UNION ALL ").append(" SELECT DISTINCT ").append("0").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", 0 AS ").append(groupSortAlias);
			// A row without a report becomes the header of the pioneer section (ReportCount 0,
			// idGroup -2, pioneer title, as in the pioneer branch). Any other row becomes its
			// group's header, and DISTINCT leaves one header per group.
			baseQuery.append(", Case When ").append("reports").append(".").append("_id");
			baseQuery.append(" Is Null ").append("\tthen 0 Else 1 End AS ").append(orderByCount).append(", Case When ");
			baseQuery.append("reports").append(".").append("_id").append(" Is Null ");
			baseQuery.append("\tthen -2 ");
			baseQuery.append("\tElse ").append(groupIdParts).append(" End AS ");
			baseQuery.append("idGroup").append(", Case When ").append("reports").append(".");
			baseQuery.append("_id").append(" Is Null ").append("\tthen ").append(pioneerGroupTitle)
							.append("\tElse ").append(groupDescParts).append("\tEnd AS ").append(groupDescAlias);
			baseQuery.append(pubFrom);
			appendReportJoin(baseQuery, monthFilter, 1, joinArgs, isRegularPioneer);
			switch (reportType) {
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 50:
				case 51:
					appendApplicationJoin(baseQuery, monthFilter, joinArgs);
					break;
			}
			if (!StringUtils.isEmpty(activeFilter.toString())) baseQuery.append(" WHERE ").append(activeFilter);
			addAllTo(joinArgs, activeArgs);
		}

		// orderBy uses the aliases of the first branch.
		baseQuery.append(" ORDER BY ").append(orderBy);

		return rawQueryList(baseQuery.toString(), joinArgs);
	}

	/**
	 * Returns the list for the selected month as one UNION ALL of sections, one per report type.
	 * Types 60 and 61 take every section, except that the 72 section is only for 60. When
	 * isIndicatorReport holds, each section is followed by a buildGroupFilter branch over the same
	 * FROM and WHERE, with the same args added again.
	 */
	public final Cursor queryPioneerPublishers(String sortOrder, String lastNameSort, PublisherFilter publisherFilter,
	                                           int reportType, DateValue monthFilter, boolean isPioneerApp, int groupbyBy,
	                                           boolean useLastName) {
		final String groupSortCol = "GroupSort";
		final String groupDescCol = "GroupDesc";

		var dateFilter = buildDateFilter(lastNameSort, publisherFilter, reportType);
		var pubfilterStaticArgs = buildStatusArgs(publisherFilter, reportType);
		var baseArgs = new ArrayList<String>();
		var query = new StringBuilder();
		var args = new ArrayList<String>();
		var whereArgs = new ArrayList<String>();

		int listMode = PublisherListActivity.listMode;
		boolean isBothReport = reportType == 60 || reportType == 61;
		// Types 60 and 61 ignore the caller's isPioneerApp, so they never join groups, yet they
		// still get the second branch of each section.
		if (isBothReport) isPioneerApp = false;
		boolean isIndicatorReport = isBothReport || isPioneerApp;

		final var groupRateDescExpr = new StringBuilder();
		String orderBy;
		if (isPioneerApp) {
			groupRateDescExpr.append("ifnull(publishers_groups.Name, '").append(getEscapedString(R.string.title_none)).append("') ");
			orderBy = groupDescCol + "," + groupSortCol + "," + sortOrder;
		} else {
			groupRateDescExpr.append("''");
			orderBy = "Last" + "," + sortOrder;
		}

		// pubFrom carries the report join, whose args are in baseArgs. Each time pubFrom is
		// appended to query, baseArgs has to be added to args at that point.
		StringBuilder pubFrom = new StringBuilder(" FROM publishers");
		if (isPioneerApp) appendPublisherGroupJoin(pubFrom);
		appendReportJoin(pubFrom, monthFilter, 1, baseArgs, true);

		// This ends with " AND " when dateFilter is set and with " WHERE " otherwise. Each section
		// must append exactly one more condition right after it, without a leading AND of its own.
		StringBuilder pubWhere = new StringBuilder(" WHERE ");
		if (!StringUtils.isEmpty(dateFilter.toString())) {
			pubWhere.append(dateFilter);
			pubWhere.append(" AND ");
			addAllTo(whereArgs, pubfilterStaticArgs);
		}

		final StringBuilder reportPubFilter = new StringBuilder();
		final ArrayList<String> reportPubArgs = new ArrayList<String>();
		// reportPubFilter stays empty for every other type; only the sections listed here read it.
		if (isBothReport || reportType == 72 || reportType == 69 || reportType == 70 || reportType == 71) {
			reportPubArgs.addAll(whereArgs);
			reportPubFilter.append(pubWhere).append(buildReportFilter(monthFilter, null, reportPubArgs));
		}

		if (reportType == 60 || reportType == 72) {
			var dynamicArgs = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(72, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom);
			query.append(reportPubFilter);
			args.addAll(dynamicArgs);
			args.addAll(baseArgs);
			args.addAll(reportPubArgs);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(72,
								groupRateDescExpr, isPioneerApp, R.string.label_report_only,
								false, useLastName));
				query.append(pubFrom);
				query.append(reportPubFilter);
				args.addAll(baseArgs);
				args.addAll(reportPubArgs);
			}
		}

		if (isBothReport || reportType == 69) {
			var dateStaticArgs = new ArrayList<String>();
			final var reportFilter = new StringBuilder(reportPubFilter);
			// The flag placeholder comes after the report filter, so its "1" goes after
			// reportPubArgs.
			reportFilter.append(" AND ").append("publishers.Deaf =?").append(" ");
			dateStaticArgs.addAll(reportPubArgs);
			dateStaticArgs.add("1");

			var dateParams = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(69, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom);
			query.append(reportFilter);
			args.addAll(dateParams);
			args.addAll(baseArgs);
			args.addAll(dateStaticArgs);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(69,
								groupRateDescExpr, isPioneerApp, R.string.label_deaf,
								false, useLastName));
				query.append(pubFrom);
				query.append(reportFilter);
				args.addAll(baseArgs);
				args.addAll(dateStaticArgs);
			}
		}

		if (isBothReport || reportType == 70) {
			var dateStaticArgs = new ArrayList<String>();
			final var reportFilter = new StringBuilder(reportPubFilter);
			reportFilter.append(" AND ").append("publishers.Blind").append(" =? ");
			dateStaticArgs.addAll(reportPubArgs);
			dateStaticArgs.add("1");

			var dateParams = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(70, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom);
			query.append(reportFilter);
			args.addAll(dateParams);
			args.addAll(baseArgs);
			args.addAll(dateStaticArgs);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(70,
								groupRateDescExpr, isPioneerApp, R.string.label_blind,
								false, useLastName));
				query.append(pubFrom);
				query.append(reportFilter);
				args.addAll(baseArgs);
				args.addAll(dateStaticArgs);
			}
		}

		if (isBothReport || reportType == 71) {
			var dateStaticArgs = new ArrayList<String>();
			final var reportFilter = new StringBuilder(reportPubFilter);
			reportFilter.append(" AND ").append("publishers.Incarcerated").append(" =? ");
			dateStaticArgs.addAll(reportPubArgs);
			dateStaticArgs.add("1");

			var dateParams = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(71, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom);
			query.append(reportFilter);
			args.addAll(dateParams);
			args.addAll(baseArgs);
			args.addAll(dateStaticArgs);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(71,
								groupRateDescExpr, isPioneerApp, R.string.label_incarcerated,
								false, useLastName));
				query.append(pubFrom);
				query.append(reportFilter);
				args.addAll(baseArgs);
				args.addAll(dateStaticArgs);
			}
		}

		DateValue prmFromDate;
		MarkupWriter prmRange;
		if (groupbyBy == R.id.rdbGroupByTri) {
			// With GroupByTri the range starts from a fixed date in monthFilter's year. Otherwise
			// it starts 11 months (GroupBySix) or 5 months before monthFilter; for example, five
			// months back from month 7 gives month 2.
			prmFromDate = new DateValue(monthFilter.getYear(), 8, 1);
			prmRange = new MarkupWriter(5, monthFilter);
		} else {
			// copy() keeps monthFilter unchanged by the in-place addMonths, because monthFilter is
			// used again below.
			prmFromDate = monthFilter.copy();
			if (groupbyBy == R.id.rdbGroupBySix) prmFromDate.addMonths(-11);
			else prmFromDate.addMonths(-5);
			prmRange = new MarkupWriter(prmFromDate, monthFilter);
		}

		T_2 pioneerIds = new T_2();
		pioneerIds.c = new StringBuilder();
		pioneerIds.d = new StringBuilder();

		// For other types both builders stay empty, so the 62 and 63 sections are skipped.
		if (isBothReport || reportType == 62 || reportType == 63) {
			collectPublisherIds(pioneerIds, prmRange);
			// an explicitly requested section still gets a (matching nothing) id list
			if (((StringBuilder) pioneerIds.c).length() == 0 && reportType == 62) {
				((StringBuilder) pioneerIds.c).append(",0");
			}
			if (((StringBuilder) pioneerIds.d).length() == 0 && reportType == 63) {
				((StringBuilder) pioneerIds.d).append(",0");
			}
		}

		// The list is written with a leading comma (as the ",0" above shows), so substring(1)
		// drops it and ",0" becomes "0". An empty list leaves this section out.
		if (((StringBuilder) pioneerIds.c).length() > 0) {
			if (isBothReport || reportType == 62) {
				StringBuilder reportPubFilter2 = pubWhere;
				// Copied so the shared pubWhere prefix stays unchanged for the later sections.
				StringBuilder filterReportPubFilter2 = new StringBuilder(reportPubFilter2);
				filterReportPubFilter2.append("publishers._id").append(" IN (");
				filterReportPubFilter2.append(((StringBuilder) pioneerIds.c).substring(1));
				filterReportPubFilter2.append(")");

				var dynamicArgs = new ArrayList<String>();
				query.append(" UNION ALL ");
				query.append(buildGroupSelect(62, true,
								"PioneerReport", groupRateDescExpr, false, "0", useLastName));
				query.append(pubFrom).append(filterReportPubFilter2);
				args.addAll(dynamicArgs);
				args.addAll(baseArgs);
				args.addAll(whereArgs);

				if (isIndicatorReport) {
					query.append(buildGroupFilter(62,
									groupRateDescExpr, isPioneerApp, R.string.label_pioneers_only,
									false, useLastName));
					query.append(pubFrom).append(filterReportPubFilter2);
					args.addAll(baseArgs);
					args.addAll(whereArgs);
				}
			}
		}

		if (((StringBuilder) pioneerIds.d).length() > 0) {
			if (isBothReport || reportType == 63) {
				StringBuilder reportPubFilter2 = pubWhere;
				StringBuilder filterReportPubFilter2 = new StringBuilder(reportPubFilter2);
				filterReportPubFilter2.append("publishers._id").append(" IN (");
				filterReportPubFilter2.append(((StringBuilder) pioneerIds.d).substring(1));
				filterReportPubFilter2.append(")");

				var dynamicArgs = new ArrayList<String>();
				query.append(" UNION ALL ");
				query.append(buildGroupSelect(63, true,
								"PioneerReport", groupRateDescExpr, false, "0", useLastName));
				query.append(pubFrom).append(filterReportPubFilter2);
				args.addAll(dynamicArgs);
				args.addAll(baseArgs);
				args.addAll(whereArgs);

				if (isIndicatorReport) {
					query.append(buildGroupFilter(63,
									groupRateDescExpr, isPioneerApp, R.string.label_publishers,
									false, useLastName));
					query.append(pubFrom).append(filterReportPubFilter2);
					args.addAll(baseArgs);
					args.addAll(whereArgs);
				}
			}
		}

		if (isBothReport || reportType == 64) {
			var reportPubFrom = new StringBuilder(pubFrom);
			reportPubFrom.append(buildJoin("   INNER JOIN ", "publishers", "disfellowshipped", "_id", "idPublisher"));
			var rangeFilter = new StringBuilder(pubWhere);
			rangeFilter.append(stripLeadingFour(buildFilterClause("disfellowshipped", "Ini", prmRange)));

			var reportPubArgs2 = new ArrayList<String>();
			reportPubArgs2.addAll(whereArgs);
			// Range args follow whereArgs because the range clause is appended after the pubWhere
			// conditions.
			addAllTo(reportPubArgs2, getRangeArgs(prmRange));

			var dateStaticArgs = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(64, true,
							"PioneerReport", groupRateDescExpr, true, "1", useLastName));
			query.append(reportPubFrom);
			query.append(rangeFilter);
			args.addAll(dateStaticArgs);
			args.addAll(baseArgs);
			args.addAll(reportPubArgs2);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(64,
								groupRateDescExpr, isPioneerApp, R.string.label_service_resumed,
								true, useLastName));
				query.append(reportPubFrom);
				query.append(rangeFilter);
				args.addAll(baseArgs);
				args.addAll(reportPubArgs2);
			}
		}

		if (isBothReport || reportType == 65) {
			var reportPubFrom = new StringBuilder(pubFrom);
			reportPubFrom.append(buildJoin("   INNER JOIN ", "publishers", "disfellowshipped", "_id", "idPublisher"));
			var rangeFilter = new StringBuilder(pubWhere);
			rangeFilter.append(stripLeadingFour(buildFilterClause("disfellowshipped", "End", prmRange)));

			var reportPubArgs2 = new ArrayList<String>();
			reportPubArgs2.addAll(whereArgs);
			addAllTo(reportPubArgs2, getRangeArgs(prmRange));

			var dateStaticArgs = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(65, true,
							"PioneerReport", groupRateDescExpr, true, "-1", useLastName));
			query.append(reportPubFrom);
			query.append(rangeFilter);
			args.addAll(dateStaticArgs);
			args.addAll(baseArgs);
			args.addAll(reportPubArgs2);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(65,
								groupRateDescExpr, isPioneerApp, R.string.label_service_discontinued,
								true, useLastName));
				query.append(reportPubFrom);
				query.append(rangeFilter);
				args.addAll(baseArgs);
				args.addAll(reportPubArgs2);
			}
		}

		if (isBothReport || reportType == 66) {
			// Keeps publishers with a report inside prmRange and none dated before prmFromDate.
			// The args follow the same order: whereArgs, range args, then the prmFromDate args.
			var dynamicClause = buildFilterClause("reports", "", prmRange);
			var dynamicParams = getRangeArgs(prmRange);

			var rangeFilter = new StringBuilder(pubWhere);
			rangeFilter.append("publishers.").append("_id").append(" IN ( Select idPublisher From ").append("reports")
							.append(" Where ").append(stripLeadingFour(dynamicClause)).append(")");
			rangeFilter.append(" AND NOT publishers.").append("_id")
							.append(" IN ( Select idPublisher From ").append("reports").append(" Where ")
							.append(buildDateCompare("reports", "", "<", false)).append(")");

			var reportPubArgs2 = new ArrayList<String>();
			reportPubArgs2.addAll(whereArgs);
			addAllTo(reportPubArgs2, dynamicParams);
			addAllTo(reportPubArgs2, toDateArgs(prmFromDate));

			var dynamicArgs = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(66, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom).append(rangeFilter);
			args.addAll(dynamicArgs);
			args.addAll(baseArgs);
			args.addAll(reportPubArgs2);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(66,
								groupRateDescExpr, isPioneerApp, R.string.label_no_reports_current_month,
								false, useLastName));
				query.append(pubFrom).append(rangeFilter);
				args.addAll(baseArgs);
				args.addAll(reportPubArgs2);
			}
		}

		if (isBothReport || reportType == 67) {
			int prmBackSix = 0;
			if (groupbyBy == R.id.rdbGroupByTri) {
				int prmFromYear = monthFilter.getYear();
				DateValue serviceYearStart = new DateValue(prmFromYear, 8, 1);
				// Counts the months from that start date up to monthFilter; a monthFilter three
				// months later gives 3. A monthFilter that is not after the start leaves 0.
				while (monthFilter.isAfter(serviceYearStart)) {
					prmBackSix++;
					serviceYearStart.addMonths(1);
				}
			} else if (groupbyBy == R.id.rdbGroupBySix) {
				prmBackSix = 11;
			} else {
				prmBackSix = 5;
			}

			final StringBuilder rangeFilter = new StringBuilder(pubWhere);
			// The first subquery matches OtherCongregation "1" over the range shifted by
			// -prmBackSix - 1. The second matches OtherCongregation "0" over the range shifted by
			// -prmBackSix; prmBackSix 5 gives shifts of -6 and -5. dynamicParams lists the values
			// in that order.
			rangeFilter.append("publishers.").append("_id").append(" IN ( Select idPublisher From ").append("reports")
							.append(" Where OtherCongregation=? ")
							.append(buildMonthRangeClause("reports", "", -prmBackSix - 1, monthFilter))
							.append(")");
			rangeFilter.append(" AND publishers.").append("_id")
							.append(" IN ( Select idPublisher From ").append("reports").append(" Where OtherCongregation=? ")
							.append(buildMonthRangeClause("reports", "", -prmBackSix, monthFilter)).append(")");

			var dynamicParams = new ArrayList<String>();
			dynamicParams.addAll(whereArgs);
			dynamicParams.add("1");
			addAllTo(dynamicParams, getShiftedArgs(-prmBackSix - 1, monthFilter));
			dynamicParams.add("0");
			addAllTo(dynamicParams, getShiftedArgs(-prmBackSix, monthFilter));

			var reportPubArgs2 = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(67, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom).append(rangeFilter);
			args.addAll(reportPubArgs2);
			args.addAll(baseArgs);
			args.addAll(dynamicParams);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(67,
								groupRateDescExpr, isPioneerApp, R.string.label_report_other_congregation_since,
								false, useLastName));
				query.append(pubFrom).append(rangeFilter);
				args.addAll(baseArgs);
				args.addAll(dynamicParams);
			}
		}

		if (isBothReport || reportType == 68) {
			var reportPubFrom = new StringBuilder(pubFrom);
			// LEFT OUTER so that a publisher without a disfellowshipped row can still match
			// through the Last range.
			reportPubFrom.append(buildJoin("   LEFT OUTER JOIN ", "publishers", "disfellowshipped", "_id", "idPublisher"));
			var rangeFilter = new StringBuilder(pubWhere);
			rangeFilter.append("publishers.").append("Disabled").append("=?  AND (")
							.append("(").append(stripLeadingFour(buildFilterClause("publishers", "Last", prmRange))).append(") OR ")
							.append("(").append(stripLeadingFour(buildFilterClause("disfellowshipped", "End", prmRange))).append(")")
							.append(") ");

			var reportPubArgs2 = new ArrayList<String>();
			reportPubArgs2.addAll(whereArgs);
			reportPubArgs2.add("1");
			addAllTo(reportPubArgs2, getRangeArgs(prmRange));
			// Added twice because prmRange is used by two clauses, Last then End, in that order.
			addAllTo(reportPubArgs2, getRangeArgs(prmRange));

			var dynamicArgs = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(68, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(reportPubFrom);
			query.append(rangeFilter);
			args.addAll(dynamicArgs);
			args.addAll(baseArgs);
			args.addAll(reportPubArgs2);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(68,
								groupRateDescExpr, isPioneerApp, R.string.label_disabled,
								false, useLastName));
				query.append(reportPubFrom);
				query.append(rangeFilter);
				args.addAll(baseArgs);
				args.addAll(reportPubArgs2);
			}
		}

		// At least one section must have been added before this point. Otherwise query starts with
		// " ORDER BY" and substring(11) below cuts into it.
		query.append(" ORDER BY ").append(orderBy);

		// drops the leading " UNION ALL "
		String sql = query.substring(11);
		return rawQueryList(sql, args);
	}
	// endregion

}
