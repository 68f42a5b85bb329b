package spreadsheet;

/**
 * The alignment of a style. horizontal: 1 general, 2 left, 3 center, 4 right, 5 fill, 6 justify;
 * vertical: "top", "center", "bottom" or null; wrapText 1 wraps (-1 = not set).
 */
public final class CellFormat {
    public static final String[] HORIZONTAL = {null, "general", "left", "center", "right", "fill", "justify"};
    public int horizontal = -1;
    public String vertical;
    public int wrapText = -1;

    public CellFormat() {
    }

    public CellFormat(int horizontal, String vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
