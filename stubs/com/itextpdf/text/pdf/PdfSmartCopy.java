/* Stand-in for iText 5's PdfSmartCopy: the same merge as PdfCopy. */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfSmartCopy extends PdfCopy {
    public PdfSmartCopy(Document document, OutputStream out) throws DocumentException {
        super(document, out);
    }
}
