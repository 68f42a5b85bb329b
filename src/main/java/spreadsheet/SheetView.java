package spreadsheet;

import java.util.ArrayList;

/** A "sheetView" element of a worksheet; -1 or null means the attribute is left out. */
public final class SheetView {
    public int colorId = -1, defaultGridColor = -1, rightToLeft = -1, showGridLines = -1,
            showRowColHeaders = -1, showRuler = -1, showFormulas = -1, showOutlineSymbols = -1,
            showWhiteSpace = -1, showZeros = -1, tabSelected = -1, workbookViewId = -1,
            windowProtection = -1, zoomScale = -1, zoomScaleNormal = -1, zoomScalePageLayoutView = -1,
            zoomScaleSheetLayoutView = -1;
    public String topLeftCell;
    public String view;
    public Object pane;
    public ArrayList<XmlNode> children;
}
