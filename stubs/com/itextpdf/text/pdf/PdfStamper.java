/*
 * Stand-in for iText 5's PdfStamper: the form is changed in the reader's PDFBox document, and
 * close() writes the whole document to the output and closes it.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {
    private final PdfReader reader;
    private final OutputStream out;

    public PdfStamper(PdfReader reader, OutputStream out) throws DocumentException, IOException {
        this.reader = reader;
        this.out = out;
    }

    public AcroFields getAcroFields() {
        return reader.getAcroFields();
    }

    public void close() throws DocumentException, IOException {
        try {
            reader.document.save(out);
        } finally {
            out.close();
        }
    }
}
