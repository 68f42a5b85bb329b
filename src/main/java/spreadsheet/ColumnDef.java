package spreadsheet;

/** A column of an exported table: the cursor column index, its header text and its width. */
public final class ColumnDef {
    public final int index;
    public final String header;
    public final float width;

    public ColumnDef(int index, String header, float width) {
        this.index = index;
        this.header = header;
        this.width = width;
    }
}
