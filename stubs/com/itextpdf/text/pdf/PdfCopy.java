/*
 * Stand-in for iText 5's PdfCopy: the pages and form fields of each added document are appended
 * to one new document with PDFBox's PDFMergerUtility; close() writes it to the output.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PdfCopy {
    private final PDDocument merged = new PDDocument();
    private final OutputStream out;
    private final ArrayList<PdfReader> sources = new ArrayList<>();

    public PdfCopy(Document document, OutputStream out) throws DocumentException {
        this.out = out;
    }

    public void addDocument(PdfReader reader) throws DocumentException, IOException {
        new PDFMergerUtility().appendDocument(merged, reader.document);
        // The merged document still points into the source until it is written.
        reader.keptByCopy = true;
        sources.add(reader);
    }

    public void close() {
        try {
            merged.save(out);
            out.close();
            merged.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            for (PdfReader r : sources) r.closeDocument();
        }
    }
}
