/* Stand-in for iText 5's PdfArray over a PDFBox COSArray. */
package com.itextpdf.text.pdf;

import org.apache.pdfbox.cos.COSArray;

public class PdfArray extends PdfObject {
    public final COSArray array;

    public PdfArray(COSArray array) {
        super(array);
        this.array = array;
    }

    public PdfArray() {
        this(new COSArray());
    }

    public int size() {
        return array.size();
    }

    /** The entry as stored (a reference stays a reference). */
    public PdfIndirectReference getAsIndirectObject(int index) {
        return new PdfIndirectReference(array.get(index));
    }

    public boolean add(PdfObject object) {
        array.add(object.base);
        return true;
    }
}
