/* Stand-in for iText 5's PdfIndirectReference: an array entry kept as PDFBox holds it. */
package com.itextpdf.text.pdf;

import org.apache.pdfbox.cos.COSBase;

public class PdfIndirectReference extends PdfObject {
    public PdfIndirectReference(COSBase base) {
        super(base);
    }
}
