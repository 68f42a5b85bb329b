/*
 * Formats cells of cursor-backed spreadsheet exports, and also serves as a holder for a workbook's
 * shared string list. With an activity as data, formatCustom rewrites two cursor columns: the
 * Pioneer column becomes a comma-joined summary built from the pioneer, servant, elder, anointed
 * and irregular columns, and the EmergencyName column becomes a label joining name and contact.
 * formatHeader writes a circuit overseer line two rows above the header for two list modes, and
 * formatTotal adds nothing. Which methods can run depends on what data holds, since each one casts
 * it to the type it expects.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import app.attendance.StringUtils;

import com.service.secretary.R;
import com.service.secretary.preferences.GeneralPreference;

import java.util.ArrayList;

import spreadsheet.Cell;
import spreadsheet.CellFormatter;
import spreadsheet.CellStyle;
import spreadsheet.InlineString;
import spreadsheet.SharedStringItem;
import spreadsheet.Row;
import spreadsheet.Worksheet;

public final class CursorRowBinder implements CellFormatter {

    /**
     * Either an ArrayList of SharedStringItem, read by findText, or a FragmentActivity, read by
     * the formatting methods; casting to the other type fails.
     */
    public final Object data;
    /**
     * Menu id of the exported list; formatHeader adds its extra line only for two of these ids.
     */
    public int mode;

    /**
     * Requires binder.data to be a list of SharedStringItem and position to be non-negative.
     * Returns the joined parts when present, else the label text, else null. Also returns null
     * when no item carries that position.
     */
    public static String findText(CursorRowBinder binder, int position)
    {
        ArrayList<SharedStringItem> items = (ArrayList<SharedStringItem>) binder.data;

        // Fast path: the item usually sits at its own position
        if (position < items.size()) {
            SharedStringItem item = items.get(position);
            if (item.position == position) {
                if (item.parts != null) return InlineString.joinParts(item.parts);
                return item.label != null ? item.label.text : null;
            }
        }

        // Returns the first item in list order that carries this position.
        for (SharedStringItem item : items) {
            if (item.position == position) {
                if (item.parts != null) return InlineString.joinParts(item.parts);
                return item.label != null ? item.label.text : null;
            }
        }

        return null;
    }

    /**
     * Total rows get nothing added for these exports.
     */
    @Override
    public void formatTotal(Worksheet worksheet, Cursor cursor, int cursorIndex, int rowPos, Row row) {
    }

    /**
     * Returns true for the Pioneer and EmergencyName columns, so their raw values are never
     * written, and false for every other column.
     */
    @Override
    public boolean formatCustom(Worksheet worksheet, Cursor cursor, int cursorIndex, int cellIndex, Row row) {
        Context context = (FragmentActivity) data;
        int pioneerIndex = cursor.getColumnIndex("Pioneer");

        if (cursorIndex == pioneerIndex) {
            StringBuilder sb = new StringBuilder();
            // Pioneer values 1 to 4 each add one label; any other value adds none.
            switch (cursor.getInt(cursorIndex)) {
                case 1:
                    sb.append(", ")
                        .append(context.getString(2131755721));
                    break;
                case 2:
                    sb.append(", ")
                        .append(context.getString(2131755723));
                    break;
                case 3:
                    sb.append(", ")
                        .append(context.getString(2131755725));
                    break;
                case 4:
                    sb.append(", ")
                        .append(context.getString(2131755591));
                    break;
            }

            // Servant is checked before Elder, so a row with both flags gets only the servant
            // label.
            if (cursor.getInt(cursor.getColumnIndex("Servant")) == 1) {
                sb.append(", ")
                    .append(context.getString(2131755509));
            } else if (cursor.getInt(cursor.getColumnIndex("Elder")) == 1) {
                sb.append(", ")
                    .append(context.getString(2131755465));
            }

            if (cursor.getInt(cursor.getColumnIndex("Anointed")) == 1) {
                sb.append(", ")
                    .append(context.getString(2131755448));
            }

            // An Irregular value of 6 or more adds a label, followed by the month and year of the
            // last date when that date is set.
            if (cursor.getInt(cursor.getColumnIndex("Irregular")) >= 6) {
                sb.append(", ")
                    .append(context.getString(2131755564));
                int yearLast = cursor.getInt(cursor.getColumnIndex("Year" + "Last"));
                int monthLast = cursor.getInt(cursor.getColumnIndex("Month" + "Last"));
                int dayLast = cursor.getInt(cursor.getColumnIndex("Day" + "Last"));
                // 1870 marks an unset last date
                boolean zeroDate = ((dayLast == 0 && 1870 < yearLast ? 1 : dayLast) == 1 && monthLast == 0 && yearLast == 1870) || yearLast <= 1870;
                // The first clause also requires yearLast to be 1870, so the date is hidden
                // exactly when yearLast is 1870 or less; any later year appends a space and the
                // lowercased resource text built from "month year".
                if (!zeroDate) {
                    sb.append(" ")
                        .append(context.getString(2131755380,
                            StringUtils.monthName(context, monthLast).concat(" ").concat(String.valueOf(yearLast)))
                            .toLowerCase());
                }
            }

            // Every piece starts with ", " except the date text, which only follows the irregular
            // label, so substring(2) drops just the leading separator: pioneer value 1 plus
            // Anointed gives ", A, B", written as "A, B". With nothing appended the cell is left
            // as it was.
            if (sb.length() > 0) {
                row.setText(cellIndex, sb.substring(2));
            }
            return true;
        } else if (cursorIndex == cursor.getColumnIndex("EmergencyName")) {
            String emergency = StringUtils.formatLabel(context,
                cursor.getString(cursorIndex), cursor.getString(cursor.getColumnIndex("EmergencyContact")));
            // A blank label leaves the cell untouched, yet the column still counts as handled.
            if (!StringUtils.isBlank(emergency)) {
                row.setText(cellIndex, emergency);
            }
            return true;
        }
        return false;
    }

    @Override
    public void formatHeader(Worksheet worksheet, Cursor cursor, int cursorIndex, Cell cell, Row row) {
        // Acts only on the header cell at index 1, and only for the two list ids.
        if (cell.index == 1 && (mode == R.id.text_my_house_name || mode == R.id.text_my_index_number)) {
            FragmentActivity context = (FragmentActivity) data;
            String circuitOverseer = GeneralPreference.GetCircuitOverseer(context);
            if (!StringUtils.isBlank(circuitOverseer)) {
                CellStyle style = worksheet.workbook.createStyle();
                // The text goes two rows above the header row and is appended to any text already
                // in that cell; the cell then takes a new style created from the workbook.
                Row row2 = worksheet.getOrCreateRow(row.index - 2);
                String text = StringUtils.formatWithResource(
                    2131755543, circuitOverseer, context);
                int cellIdx = cell.index;
                Cell c = row2.getCell(cellIdx);
                if (c == null) {
                    c = row2.setText(cellIdx, text);
                } else {
                    c.appendText(text);
                }
                c.style = style;
            }
        }
    }

    /**
     * Mode 0 with an empty list, the shape findText reads: a workbook's shared string table.
     */
    public CursorRowBinder(int i) {
        this.mode = 0;
        this.data = new ArrayList();
    }

    /**
     * The cell formatter of a publisher list export: mode is the menu id of the list, data the
     * activity its texts come from.
     */
    public CursorRowBinder(int menuId, FragmentActivity activity) {
        this.mode = menuId;
        this.data = activity;
    }
}
