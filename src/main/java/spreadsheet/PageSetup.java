package spreadsheet;

/**
 * The "pageSetup" element; -1 or null means the attribute is left out. orientation is 1 default,
 * 2 portrait or 3 landscape.
 */
public final class PageSetup {
    public int horizontalDpi = -1, verticalDpi = -1, blackAndWhite = -1, copies = -1, draft = -1,
            firstPageNumber = -1, useFirstPageNumber = -1, fitToHeight = -1, fitToWidth = -1,
            paperSize = -1, scale = -1, usePrinterDefaults = -1;
    public int orientation = 1;
    public String cellComments, errors, pageOrder;
}
