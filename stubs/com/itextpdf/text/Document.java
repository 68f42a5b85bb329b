/*
 * Stand-in for iText 5's com.itextpdf.text.Document (iText is AGPL and not used): only what
 * PdfFormFiller calls. A PdfCopy writes its own output, so the document only tracks open/closed.
 */
package com.itextpdf.text;

public class Document {
    private boolean open;

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
