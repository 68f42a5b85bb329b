package spreadsheet;

/**
 * The font part of a style, with wrapping and an optional fill: what newFont / newRowStyle give.
 */
public final class RowStyle extends Font {
    public boolean wrapText;
    public boolean applyFill;
    public Color fill;

    public void setApplyFill(boolean applyFill) {
        this.applyFill = applyFill;
    }

    public void setFill(Color fill) {
        this.fill = fill;
    }
}
