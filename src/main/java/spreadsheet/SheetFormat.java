package spreadsheet;

/** The "sheetFormatPr" element; -1 means the attribute is left out. */
public final class SheetFormat {
    public int baseColWidth = -1, customHeight = -1, outlineLevelCol = -1, outlineLevelRow = -1,
            thickBottom = -1, thickTop = -1, zeroHeight = -1;
    public float defaultColWidth = -1f;
    public float defaultRowHeight = 15f;
}
