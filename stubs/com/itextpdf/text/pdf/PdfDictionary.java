/* Stand-in for iText 5's PdfDictionary over a PDFBox COSDictionary. */
package com.itextpdf.text.pdf;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;

public class PdfDictionary extends PdfObject {
    public final COSDictionary dictionary;

    public PdfDictionary(COSDictionary dictionary) {
        super(dictionary);
        this.dictionary = dictionary;
    }

    /** The dictionary under a key, or null when there is none. */
    public PdfDictionary getAsDict(PdfName key) {
        COSDictionary d = dictionary.getCOSDictionary(key.name);
        return d == null ? null : new PdfDictionary(d);
    }

    public void put(PdfName key, PdfObject value) {
        dictionary.setItem(key.name, value.base);
    }

    /** The array under a key, or null when there is none. */
    public PdfArray getAsArray(PdfName key) {
        COSArray a = dictionary.getCOSArray(key.name);
        return a == null ? null : new PdfArray(a);
    }
}
