package spreadsheet;

/**
 * A column definition ("col" element) and the column-letter helpers. min and max are 1-based;
 * -1 or null means the attribute is left out.
 */
public final class CellRef {
    public int min, max;
    public float width = -1f;
    public int customWidth = -1, bestFit = -1, hidden = -1, outlineLevel = -1, collapsed = -1, phonetic = -1;
    public CellStyle style;

    public CellRef(int column) {
        this.min = column + 1;
        this.max = column + 1;
    }

    /** Letters of a 0-based column: 0 gives "A", 25 "Z", 26 "AA". */
    public static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        int n = column + 1;
        while (n > 0) {
            int rem = (n - 1) % 26;
            sb.insert(0, (char) ('A' + rem));
            n = (n - 1) / 26;
        }
        return sb.toString();
    }

    public static String column(int column) {
        return columnName(column);
    }

    /** 0-based column of a cell reference such as "AB12". */
    public static int columnIndex(String ref) {
        int n = 0;
        for (int i = 0; i < ref.length(); i++) {
            char c = Character.toUpperCase(ref.charAt(i));
            if (c < 'A' || c > 'Z') break;
            n = n * 26 + (c - 'A' + 1);
        }
        return n - 1;
    }

    /** Makes the definition cover this many columns. */
    public CellRef setSpan(int columns) {
        this.max = this.min + Math.max(columns, 1) - 1;
        return this;
    }

    public CellRef setStyle(CellStyle style) {
        this.style = style;
        return this;
    }
}
