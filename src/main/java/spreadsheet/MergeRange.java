package spreadsheet;

/**
 * Cells merged into one. The callers give the first column and row, then the last column and row
 * (0-based columns, 1-based rows): (0, 1, 3, 1) gives "A1:D1".
 */
public final class MergeRange {
    public final String ref;

    public MergeRange(int firstColumn, int firstRow, int lastColumn, int lastRow) {
        this.ref = Worksheet.cellAddress(firstColumn, firstRow) + ":" + Worksheet.cellAddress(lastColumn, lastRow);
    }
}
