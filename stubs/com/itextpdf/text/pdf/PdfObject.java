/*
 * Stand-in for iText 5's PdfObject, holding the PDFBox object it stands for (iText is not used;
 * Apache PDFBox does the work).
 */
package com.itextpdf.text.pdf;

import org.apache.pdfbox.cos.COSBase;

public class PdfObject {
    public final COSBase base;

    public PdfObject(COSBase base) {
        this.base = base;
    }
}
