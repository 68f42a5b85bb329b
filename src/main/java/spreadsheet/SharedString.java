package spreadsheet;

/**
 * A string registered with the workbook. Worksheet.addSharedString makes these; the cell styles
 * use them as custom number formats (numFmt code = value), and the reader fills the shared string
 * table with them.
 */
public final class SharedString extends SharedStringItem {
    public final int index;
    public final String value;

    public SharedString(int index, String value) {
        super(index, value);
        this.index = index;
        this.value = value;
    }
}
