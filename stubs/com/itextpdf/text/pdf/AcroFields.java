/*
 * Stand-in for iText 5's AcroFields (iText is AGPL and not used): the form fields of a PDFBox
 * document, by fully qualified name. Text values, check boxes, choices, font size and renaming are
 * done with PDFBox, which also draws each field's appearance when its value is set.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDVariableText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AcroFields {
    public static final int FIELD_TYPE_NONE = 0, FIELD_TYPE_PUSHBUTTON = 1, FIELD_TYPE_CHECKBOX = 2,
            FIELD_TYPE_RADIOBUTTON = 3, FIELD_TYPE_TEXT = 4, FIELD_TYPE_LIST = 5, FIELD_TYPE_COMBO = 6,
            FIELD_TYPE_SIGNATURE = 7;

    private final PdfReader reader;
    private BaseFont substitution;
    private COSName substitutionName;
    private boolean generateAppearances = true;

    AcroFields(PdfReader reader) {
        this.reader = reader;
    }

    private PDAcroForm form() {
        return reader.document.getDocumentCatalog().getAcroForm(null);
    }

    /** The terminal fields by fully qualified name, read afresh from the document each time. */
    public Map<String, PDField> getFields() {
        Map<String, PDField> map = new LinkedHashMap<>();
        PDAcroForm form = form();
        if (form != null) {
            for (PDField f : form.getFieldTree()) {
                if (f instanceof PDTerminalField && f.getFullyQualifiedName() != null) {
                    map.put(f.getFullyQualifiedName(), f);
                }
            }
        }
        return map;
    }

    private PDField field(String name) {
        return name == null ? null : getFields().get(name);
    }

    public int getFieldType(String name) {
        PDField f = field(name);
        if (f instanceof PDCheckBox) return FIELD_TYPE_CHECKBOX;
        if (f instanceof PDRadioButton) return FIELD_TYPE_RADIOBUTTON;
        if (f instanceof PDPushButton) return FIELD_TYPE_PUSHBUTTON;
        if (f instanceof PDComboBox) return FIELD_TYPE_COMBO;
        if (f instanceof PDChoice) return FIELD_TYPE_LIST;
        if (f instanceof PDVariableText) return FIELD_TYPE_TEXT;
        if (f instanceof PDSignatureField) return FIELD_TYPE_SIGNATURE;
        return FIELD_TYPE_NONE;
    }

    /** The value as text ("Yes" / "Off" for a check box), or null for an unknown field. */
    public String getField(String name) {
        PDField f = field(name);
        return f == null ? null : f.getValueAsString();
    }

    /** A button's "on" states and "Off"; a choice's options; none for other fields. */
    public String[] getAppearanceStates(String name) {
        PDField f = field(name);
        if (f == null) return null;
        List<String> states = new ArrayList<>();
        if (f instanceof PDButton && !(f instanceof PDPushButton)) {
            states.addAll(((PDButton) f).getOnValues());
            states.add("Off");
        } else if (f instanceof PDChoice) {
            states.addAll(((PDChoice) f).getOptionsExportValues());
        }
        return states.toArray(new String[0]);
    }

    public boolean setField(String name, String value) throws IOException, DocumentException {
        return setField(name, value, true);
    }

    public boolean setField(String name, String value, boolean display) throws IOException, DocumentException {
        PDField f = field(name);
        if (f == null) return false;
        if (value == null) value = "";
        try {
            if (f instanceof PDButton) {
                if (f instanceof PDPushButton) return false;
                ((PDButton) f).setValue(value.isEmpty() ? "Off" : value);
            } else if (f instanceof PDChoice) {
                ((PDChoice) f).setValue(value);
            } else {
                setText(f, value);
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Sets a text value; when the field's font lacks a character, the substitution font is used. */
    private void setText(PDField f, String value) throws IOException {
        try {
            f.setValue(value);
        } catch (IllegalArgumentException missingGlyph) {
            if (substitution == null || !(f instanceof PDVariableText)) throw missingGlyph;
            PDVariableText text = (PDVariableText) f;
            String da = text.getDefaultAppearance();
            text.setDefaultAppearance(da.replaceAll("/\\S+\\s+([-\\d.]+)\\s+Tf", "/" + substitutionName().getName() + " $1 Tf"));
            for (PDAnnotationWidget widget : f.getWidgets()) widget.getCOSObject().removeItem(COSName.DA);
            f.setValue(value);
        }
    }

    private COSName substitutionName() throws IOException {
        if (substitutionName == null) {
            PDAcroForm form = form();
            PDResources resources = form.getDefaultResources();
            if (resources == null) {
                resources = new PDResources();
                form.setDefaultResources(resources);
            }
            // The whole font is embedded, since appearances drawn later may need any glyph.
            PDType0Font font = PDType0Font.load(reader.document, new ByteArrayInputStream(substitution.data), false);
            substitutionName = resources.add(font);
        }
        return substitutionName;
    }

    /** Only "textsize" is known: the font size of the field's default appearance. */
    public boolean setFieldProperty(String name, String property, Object value, int[] inst) throws DocumentException {
        PDField f = field(name);
        if (!"textsize".equals(property) || !(f instanceof PDVariableText) || !(value instanceof Number)) return false;
        PDVariableText text = (PDVariableText) f;
        String size = String.valueOf(((Number) value).floatValue());
        String da = text.getDefaultAppearance();
        if (da == null) da = "/Helv 0 Tf 0 g";
        text.setDefaultAppearance(withSize(da, size));
        for (PDAnnotationWidget widget : f.getWidgets()) {
            COSDictionary w = widget.getCOSObject();
            String wda = w.getString(COSName.DA);
            if (wda != null) w.setString(COSName.DA, withSize(wda, size));
        }
        return true;
    }

    private static String withSize(String da, String size) {
        return da.replaceAll("(/\\S+)\\s+[-\\d.]+\\s+Tf", "$1 " + size + " Tf");
    }

    /** PDFBox draws appearances whenever a value is set; the flag is kept for the caller. */
    public void setGenerateAppearances(boolean generate) {
        this.generateAppearances = generate;
    }

    public boolean isGenerateAppearances() {
        return generateAppearances;
    }

    public void addSubstitutionFont(BaseFont font) {
        this.substitution = font;
        this.substitutionName = null;
    }

    /** Gives a field a new name; only the last part of a dotted name changes. */
    public boolean renameField(String oldName, String newName) {
        PDField f = field(oldName);
        if (f == null) return false;
        int dot = newName.lastIndexOf('.');
        f.setPartialName(dot >= 0 ? newName.substring(dot + 1) : newName);
        return true;
    }
}
