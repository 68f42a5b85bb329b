/*
 * Holds the cells of one worksheet row in ascending column order and writes and reads them through
 * a few shared paths. Every writer first calls blank, which goes through getCell, so a column
 * keeps a single Cell object whose style survives rewrites; the many alias methods only forward to
 * addCell, setNumber, setFormula or blank. Readers use find, which never adds a cell, and textOf,
 * which resolves shared-string cells through the sheet's workbook. Cell.appendText calls textOf
 * with no workbook, so a shared-string cell yields no text there.
 */
package spreadsheet;

import app.ui.CursorRowBinder;

import java.util.ArrayList;
import java.util.Date;

/**
 * A row of a worksheet: its 1-based number (also index, rowIndex) and its cells sorted by column.
 * The set/add methods write a cell, replacing what the column held; getCell gives the cell of a
 * column, made blank when missing. -1 on an int or float field means "not set".
 */
public final class Row {
    /**
     * getString reaches the shared-string table through this sheet's workbook.
     */
    public final Worksheet sheet;
    public int number;
    /**
     * index and rowIndex are copies of number made in the constructor; assigning number later
     * leaves them unchanged.
     */
    public int index;
    public int rowIndex;
    public final ArrayList<Cell> cells = new ArrayList<>();
    public CellStyle style;
    public CellStyle defaultStyle;
    public int customFormat = 1;
    public int hidden = -1, outlineLevel = -1, collapsed = -1, phonetic = -1, customHeight = -1,
            thickBot = -1, thickTop = -1;
    public float height = -1f;
    public String spans;

    public Row(Worksheet sheet, int number) {
        this.sheet = sheet;
        this.number = number;
        this.index = number;
        this.rowIndex = number;
    }

    public int getRowNumber() {
        return number;
    }

    public void setHeight(float height) {
        // The height only counts as custom when customHeight is 1, so both are set together.
        this.height = height;
        this.customHeight = 1;
    }

    /** The cell of a column; a blank one (number type, no value) is added when there is none. */
    public Cell getCell(int column) {
        // The scan stops at the first larger column because cells is kept sorted: with columns 0
        // and 3 present, getCell(2) stops at position 1 and inserts there, giving 0, 2, 3.
        int i = 0;
        for (; i < cells.size(); i++) {
            Cell c = cells.get(i);
            if (c.column == column) return c;
            if (c.column > column) break;
        }
        Cell cell = new Cell(column, number);
        cell.type = Cell.TYPE_NUMBER;
        // defaultStyle applies only to a newly made cell; an existing cell keeps its own style.
        cell.style = defaultStyle;
        cells.add(i, cell);
        return cell;
    }

    public Cell cell(int column) {
        return getCell(column);
    }

    private Cell blank(int column) {
        Cell cell = getCell(column);
        // Refreshing row from number lets a renumbered row's cells carry the new number once
        // rewritten.
        cell.row = number;
        cell.value = null;
        cell.formula = null;
        return cell;
    }

    // --- text ---

    public Cell addCell(int column, String text) {
        Cell cell = blank(column);
        cell.setText(text);
        return cell;
    }

    public Cell addText(int column, String text) {
        return addCell(column, text);
    }

    public Cell addTextCell(int column, String text) {
        return addCell(column, text);
    }

    public Cell setText(int column, String text) {
        return addCell(column, text);
    }

    public Cell setCell(int column, String text) {
        return addCell(column, text);
    }

    // --- numbers ---

    public Cell setNumber(int column, double number) {
        Cell cell = blank(column);
        // Whole numbers that fit an int are stored as Integer: 3.0 becomes 3, while 2.5 and 3e10
        // stay Double; NaN fails the rint test and stays Double.
        if (number == Math.rint(number) && Math.abs(number) < Integer.MAX_VALUE) {
            cell.setNumber((int) number);
        } else {
            cell.setNumber(number);
        }
        return cell;
    }

    public Cell addNumber(int column, double number) {
        return setNumber(column, number);
    }

    public Cell addNumberCell(int column, double number) {
        return setNumber(column, number);
    }

    public Cell setInt(int column, int number) {
        return setNumber(column, number);
    }

    public Cell setIntCell(int column, int number) {
        return setNumber(column, number);
    }

    public Cell setDecimal(int column, double number) {
        return setNumber(column, number);
    }

    /** Writes a number, boolean, date or text by its class; null leaves the cell blank. */
    public Cell setValue(int column, Object value) {
        // Any Number goes through doubleValue, so an Integer 5 ends up as Integer 5 via setNumber.
        if (value instanceof Number) return setNumber(column, ((Number) value).doubleValue());
        Cell cell = blank(column);
        if (value instanceof Boolean) {
            cell.type = Cell.TYPE_BOOLEAN;
            cell.value = value;
        } else if (value instanceof Date) {
            cell.type = Cell.TYPE_DATE;
            cell.value = value;
        } else if (value != null) {
            // Any other object is written as the text of its toString.
            cell.setText(value.toString());
        }
        return cell;
    }

    // --- blanks and formulas ---

    public Cell addBlank(int column) {
        return blank(column);
    }

    public Cell addBlankCell(int column) {
        return blank(column);
    }

    public Cell addEmptyCell(int column) {
        return blank(column);
    }

    public Cell setFormula(int column, String formula) {
        Cell cell = blank(column);
        cell.setFormula(formula);
        return cell;
    }

    public Cell addFormula(int column, String formula) {
        return setFormula(column, formula);
    }

    /** A SUM of this column from firstRow to lastRow: (1, 4, 9) gives "SUM(B4:B9)". */
    public Cell setSumFormula(int column, int firstRow, int lastRow) {
        String col = CellRef.columnName(column);
        return setFormula(column, "SUM(" + col + firstRow + ":" + col + lastRow + ")");
    }

    // --- reading ---

    private Cell find(int column) {
        for (Cell c : cells) {
            if (c.column == column) return c;
        }
        return null;
    }

    /** The formula of a formula cell, else its text as getString gives it. */
    public String getValue(int column) {
        Cell cell = find(column);
        // The formula is checked first because a formula cell has a null value, which textOf would
        // report as no text.
        if (cell != null && cell.formula != null) return cell.formula.text;
        return getString(column);
    }

    /** The text a cell shows, or null for a missing or empty cell. */
    public String getString(int column) {
        Cell cell = find(column);
        return cell == null ? null : textOf(cell, sheet.workbook);
    }

    static String textOf(Cell cell, Workbook workbook) {
        Object v = cell.value;
        if (v == null) return null;
        switch (cell.type) {
            case Cell.TYPE_SHARED:
                // For a shared cell the value is the index into the shared-string table, not the
                // text.
                return workbook == null ? null : CursorRowBinder.findText(workbook.sharedStringTable, (Integer) v);
            case Cell.TYPE_NUMBER:
                if (v instanceof Double) {
                    double d = (Double) v;
                    // A whole Double prints without a fraction, so 4.0 gives "4".
                    if (d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE) return String.valueOf((long) d);
                }
                return v.toString();
            case Cell.TYPE_BOOLEAN:
                return ((Boolean) v) ? "TRUE" : "FALSE";
            case Cell.TYPE_DATE:
                // The date is formatted in the default time zone.
                return new java.text.SimpleDateFormat("yyyy-MM-dd").format((Date) v);
            default:
                return v.toString();
        }
    }

    public int getInt(int column, int defaultValue) {
        Cell cell = find(column);
        if (cell == null || cell.value == null) return defaultValue;
        // Shared cells are skipped here because their Integer value is a table index; Math.round
        // takes 2.5 to 3 and -2.5 to -2.
        if (cell.type != Cell.TYPE_SHARED && cell.value instanceof Number) return (int) Math.round(((Number) cell.value).doubleValue());
        if (cell.value instanceof Boolean) return ((Boolean) cell.value) ? 1 : 0;
        String s = getString(column);
        try {
            // Text is trimmed and parsed, so " 7.6 " gives 8 and "abc" gives defaultValue.
            return s == null ? defaultValue : (int) Math.round(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int getIntOrDefault(int column, int defaultValue) {
        return getInt(column, defaultValue);
    }

    /** A date cell's date, or a number read as a spreadsheet day count from 1899-12-30. */
    public Date getDate(int column) {
        Cell cell = find(column);
        // A missing or empty cell gives the epoch date, never null.
        if (cell == null || cell.value == null) return new Date(0);
        if (cell.value instanceof Date) return (Date) cell.value;
        if (cell.type != Cell.TYPE_SHARED && cell.value instanceof Number) {
            double days = ((Number) cell.value).doubleValue();
            java.util.Calendar c = java.util.Calendar.getInstance();
            // Clearing first zeroes the time fields that getInstance filled from the current
            // moment.
            c.clear();
            // Calendar months are 0-based, so 11 is December.
            c.set(1899, 11, 30);
            // The whole days and the fraction are added separately: 1.5 gives 1899-12-31 12:00
            // local time.
            c.add(java.util.Calendar.DAY_OF_MONTH, (int) days);
            // For negative values the cast truncates toward zero while floor rounds down, so -0.5
            // adds no days and 720 minutes.
            c.add(java.util.Calendar.MINUTE, (int) Math.round((days - Math.floor(days)) * 1440));
            return c.getTime();
        }
        return new Date(0);
    }
}
