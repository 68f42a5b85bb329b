/*
 * Stand-in for iText 5's BaseFont: the bytes of a font file, found as a class-path resource or as a
 * file. AcroFields.addSubstitutionFont embeds it with PDFBox when the form's own font lacks a
 * character.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseFont {
    public static final String IDENTITY_H = "Identity-H";

    public final String name;
    public final byte[] data;

    private BaseFont(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException {
        InputStream in = BaseFont.class.getClassLoader() != null ? BaseFont.class.getClassLoader().getResourceAsStream(name) : null;
        if (in == null) in = new FileInputStream(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new BaseFont(name, out.toByteArray());
        } finally {
            in.close();
        }
    }
}
