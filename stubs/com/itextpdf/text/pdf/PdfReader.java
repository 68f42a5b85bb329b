/*
 * Stand-in for iText 5's PdfReader (iText is AGPL and not used): the PDF is loaded with Apache
 * PDFBox, and a stamper or copy built on this reader works on the same loaded document.
 */
package com.itextpdf.text.pdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PdfReader {
    public final PDDocument document;
    /** Set by PdfCopy, which closes the document itself once the merged file is written. */
    boolean keptByCopy;
    private AcroFields acroFields;

    public PdfReader(byte[] pdf) throws IOException {
        document = Loader.loadPDF(pdf);
    }

    public PdfReader(InputStream in) throws IOException {
        this(readAll(in));
    }

    public PdfReader(String path) throws IOException {
        document = Loader.loadPDF(new File(path));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public PdfDictionary getCatalog() {
        return new PdfDictionary(document.getDocumentCatalog().getCOSObject());
    }

    public AcroFields getAcroFields() {
        if (acroFields == null) acroFields = new AcroFields(this);
        return acroFields;
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    /** Page n, counted from 1, or null when there is no such page. */
    public PdfDictionary getPageN(int n) {
        if (n < 1 || n > document.getNumberOfPages()) return null;
        return new PdfDictionary(document.getPage(n - 1).getCOSObject());
    }

    public void close() {
        if (keptByCopy) return;
        try {
            document.close();
        } catch (IOException ignored) {
            // nothing is left to release
        }
    }

    void closeDocument() {
        keptByCopy = false;
        close();
    }
}
