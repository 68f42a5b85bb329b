package app.range;

import spreadsheet.CellRef;

/**
 * A rectangle of spreadsheet cells from (firstColumn, firstRow) to (lastColumn, lastRow), rows
 * counted from 1 as in the sheet.
 */
public final class PlaceResult {
	public final int firstColumn;
	public final int firstRow;
	public final int lastColumn;
	public final int lastRow;

	public PlaceResult(int firstColumn, int firstRow, int lastColumn, int lastRow) {
		this.firstColumn = firstColumn;
		this.firstRow = firstRow;
		this.lastColumn = lastColumn;
		this.lastRow = lastRow;
	}

	/** The count of numbers in the range, e.g. "COUNT(B3:F3)"; one cell gives "COUNT(B3)". */
	public String getReference() {
		String first = CellRef.column(firstColumn) + firstRow;
		if (firstColumn == lastColumn && firstRow == lastRow)
			return "COUNT(" + first + ")";
		return "COUNT(" + first + ":" + CellRef.column(lastColumn) + lastRow + ")";
	}
}
