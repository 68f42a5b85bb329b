package spreadsheet;

/** The "printOptions" element of a worksheet; -1 means the attribute is left out. */
public final class PrintOptions {
    public int gridLines = -1, gridLinesSet = -1, draft = -1, horizontalCentered = -1, verticalCentered = -1;
}
