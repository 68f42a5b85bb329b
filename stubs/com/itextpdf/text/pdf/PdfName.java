/* Stand-in for iText 5's PdfName: the PDFBox COSName of the few names PdfFormFiller reads. */
package com.itextpdf.text.pdf;

import org.apache.pdfbox.cos.COSName;

public class PdfName extends PdfObject {
    public static final PdfName ACROFORM = new PdfName(COSName.ACRO_FORM);
    public static final PdfName FIELDS = new PdfName(COSName.FIELDS);
    public static final PdfName ANNOTS = new PdfName(COSName.ANNOTS);

    public final COSName name;

    public PdfName(COSName name) {
        super(name);
        this.name = name;
    }
}
