/*
 * Formats the rows of the per-meeting attendance sheet as a CellFormatter that the spreadsheet
 * export calls cell by cell. formatHeader builds the two cell styles when the DayofWeek header is
 * formatted, so headers must be formatted before any data row. formatCustom treats a row whose _id
 * is 0 as the start of a midweek or weekend section. At that row it writes the details for the
 * section just ended, resets the running totals and writes a merged, shaded title row, while other
 * rows add their attendance to those totals. formatTotal writes the same details for the section
 * still open.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.attendance.StringUtils;
import com.service.secretary.R;
import spreadsheet.Cell;
import spreadsheet.CellFormatter;
import spreadsheet.CellStyle;
import spreadsheet.Row;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;

	public final class MeetingRowHandler implements CellFormatter {

		public final boolean attendance2Enabled;
		public final Context context;
		public final ReportLoadTask owner;
		/**
		 * Running totals for the current section, reset by formatCustom at each _id 0 row; details
		 * are written only when weeksAttended is above 1.
		 */
		public int attendanceTotal;
		public int attendance2Total;
		public int weeksAttended;
		/**
		 * One flag per slot, indexed by the DayofWeek value minus one, so that value has to be 1
		 * to 5. A second row with the same value adds attendance but not a week: values 2, 2, 4
		 * give weeksAttended 2.
		 */
		public boolean[] weekAttended;
		public CellStyle meetingStyle;
		public CellStyle attendanceStyle;
		
		public MeetingRowHandler(ReportLoadTask reportTask, boolean enabledAttendance2, Context c) {
			owner = reportTask;
			attendance2Enabled = enabledAttendance2;
			context = c;
			attendanceTotal = 0;
			attendance2Total = 0;
			weeksAttended = 0;
			weekAttended = new boolean[] { false, false, false, false, false };
		}
		
		@Override
		public final void formatTotal(Worksheet sheet, Cursor cursor, int iColumn,
				int iCell, Row row) {
			if (weeksAttended > 1 && iColumn == cursor.getColumnIndex("Meeting")) {
				GroupReportFragment.addDetailRows(sheet, iCell,
					row, owner.activity, meetingStyle, attendance2Enabled, attendanceTotal, attendance2Total, weeksAttended);
			}
		}

		@Override
		public final boolean formatCustom(Worksheet worksheet, Cursor cursor, int iColumn,
			int iCell, Row row) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			if (id == 0) {
				if (iColumn == cursor.getColumnIndex("Meeting")) {
						// totals
					if (weeksAttended > 1)	{
						GroupReportFragment.addDetailRows(worksheet, iCell,
								row, owner.activity, meetingStyle, attendance2Enabled, attendanceTotal, attendance2Total, weeksAttended);
						// The new title then goes into a row inserted two rows below the current
						// one rather than into the current row.
						row = worksheet.insertRow(row.rowIndex + 2);
					}
					attendanceTotal = 0;
					attendance2Total = 0;
					weeksAttended = 0;
					weekAttended = new boolean[] { false, false, false, false, false };
					boolean midweek = cursor.getInt(iColumn) == 0;
						// row header
					String sTitle = owner.activity.getString(midweek ? R.string.tabTitle_MidWeek : R.string.tabTitle_WeekEnd);
					// The merge spans column 0 through this index, covering DayofWeek, Meeting,
					// Attendance, Day and Notes, plus Attendance2 when it is enabled.
					int columnCount = attendance2Enabled ? 5 : 4;
					Cell cell = row.addCell(0, sTitle);
					cell.style = attendanceStyle;
					for (int i = 1; i <= columnCount; i++) {
						cell = row.getCell(i);
						cell.style = attendanceStyle;
					}
					row.setHeight(15);
					worksheet.addMergeRange(0, row.rowIndex, columnCount, row.rowIndex);
				}
				return true;
			}
			if (iColumn == cursor.getColumnIndex("DayofWeek")) {
				int date = GroupReportFragment.dateFromCursor(cursor);
				row.setIntCell(iCell, date);
				return true;
			}
			// Returning true leaves the Meeting cell of ordinary rows empty.
			if (iColumn == cursor.getColumnIndex("Meeting")) {
				return true;
			}
			if (iColumn == cursor.getColumnIndex("Attendance"))
			{
				attendanceTotal += cursor.getInt(iColumn);
				int day = GroupReportFragment.dateFromCursor(cursor) - 1;
				if (!weekAttended[day]) {
					weeksAttended += 1;
					weekAttended[day] = true;
				}
			}
			else if (iColumn == cursor.getColumnIndex("Attendance2")) {
				attendance2Total += cursor.getInt(iColumn);
			}
			else if (iColumn == cursor.getColumnIndex("Notes")) {
				if (owner.reportConfig.groupId == 0) {
					String sGroup = cursor.getString(cursor.getColumnIndexOrThrow("GroupDesc"));
					String sCart = cursor.getString(iColumn);
					String sCell = StringUtils.formatLabeledValue(context, sGroup, sCart);
					row.addCell(iCell, sCell);
					return true;
				}
			}
			// Returning false lets the default writer fill the cell, which is how the Attendance
			// and Attendance2 numbers still appear after being summed.
			return false;
		}

		@Override
		public final void formatHeader(Worksheet sheet, Cursor cursor, int iColumn,
				Cell cell, Row row) {
			if (iColumn == cursor.getColumnIndex("DayofWeek")) {
				Workbook wb = sheet.workbook;
				meetingStyle = wb.createStyle();
				meetingStyle.fontId = wb
						.getDefaultFontId();
				attendanceStyle = wb.createStyle();
				attendanceStyle.fontId = meetingStyle.fontId;
				attendanceStyle.fillId = wb.createSolidFill("#e4dfef");
			}
		}
		
	}
