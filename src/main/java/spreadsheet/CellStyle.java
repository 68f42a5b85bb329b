package spreadsheet;

/**
 * A cell format of the workbook ("xf" of cellXfs), numbered by index. The callers set its parts
 * under several names; Workbook.write reads them in this order: font, else rowStyle, else fontId;
 * fill, else fillColor, else fillId, else the rowStyle fill; border, else borderStyle; numberFormat,
 * else numFormat.
 */
public final class CellStyle {
    public final int index;
    public Font font;
    public RowStyle rowStyle;
    public int fontId = -1;
    public Fill fill;
    public Color fillColor;
    public int fillId = -1;
    public Border border;
    public Border borderStyle;
    public SharedString numberFormat;
    public SharedString numFormat;
    public CellFormat format;

    public CellStyle(int index) {
        this.index = index;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
