/*
 * Stand-in for iText 5's com.itextpdf.text.DocumentException: the checked exception the form
 * setters declare. The PDFBox-backed stand-ins wrap their failures in it.
 */
package com.itextpdf.text;

public class DocumentException extends Exception {
    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception cause) {
        super(cause);
    }
}
